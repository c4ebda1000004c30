/*
 * Tracks a cursor over count items and the range of windowSize indices to show, wrapping the
 * cursor at both ends. advance and retreat move the cursor and slide the window just enough to
 * keep the cursor inside it. seekNext and seekPrev step to the nearest selectable index in either
 * direction. setWindowStart and setWindowEnd keep the window within 0 to count-1 whenever count is
 * at least windowSize.
 */
package game.anim;

public class SlidingWindow {
   private int windowStart;
   private int windowEnd;
   private int cursor;
   private int windowSize;
   private int count;
   private boolean[] selectable;

   public SlidingWindow(int count, int visible) {
      this.count = count;
      // The window is never larger than count: 10 items with 4 visible gives 4, and 3 items with 4
      // visible gives 3.
      this.windowSize = Math.min(this.count, visible);
      this.selectable = new boolean[this.count];

      for(int i = 0; i < this.selectable.length; ++i) {
         this.selectable[i] = true;
      }

      this.reset();
   }

   public void reset() {
      this.setWindowStart(0);
      this.cursor = 0;
   }

   public boolean isSelectable(int index) {
      return index >= 0 && index < this.count?this.selectable[index]:false;
   }

   public void seekNext() {
      // Tries at most count-1 steps, so the cursor's own index is never chosen, and the cursor
      // stays put if nothing else is selectable. Example: with count 5, cursor 4 and index 1
      // selectable, the search finds step 2 and calls advance(2).
      for(int step = 1; step < this.count; ++step) {
         int index = (this.cursor + step) % this.count;
         if(this.isSelectable(index)) {
            this.advance(step);
            return;
         }
      }

   }

   public void seekPrev() {
      for(int step = 1; step < this.count; ++step) {
         // Java's % keeps the sign of the left operand, so cursor 0 with step 1 gives -1, which is
         // corrected to count-1.
         int index = (this.cursor - step) % this.count;
         if(index < 0) {
            index += this.count;
         }

         if(this.isSelectable(index)) {
            this.retreat(step);
            return;
         }
      }

   }

   public void advance(int step) {
      if(step < 0) {
         throw new IllegalArgumentException();
      } else {
         this.cursor += step;
         // Wrapping past the end moves the window to start at the new cursor: with count 10 and
         // window 4, cursor 9 plus 2 becomes 1 and the window becomes 1 to 4. With count 0 the
         // modulo throws ArithmeticException.
         if(this.cursor >= this.count) {
            this.cursor %= this.count;
            this.setWindowStart(this.cursor);
         } else if(this.cursor > this.windowEnd) {
            this.setWindowEnd(this.cursor);
         }

      }
   }

   public void retreat(int step) {
      if(step < 0) {
         throw new IllegalArgumentException();
      } else {
         this.cursor -= step;
         // Wrapping below 0 puts the window's end on the cursor: with count 10 and window 4,
         // cursor 1 minus 2 gives -1, then 9, and the window becomes 6 to 9.
         if(this.cursor < 0) {
            this.cursor %= this.count;
            this.cursor += this.count;
            this.setWindowEnd(this.cursor);
         } else if(this.cursor < this.windowStart) {
            this.setWindowStart(this.cursor);
         }

      }
   }

   private void setWindowStart(int start) {
      this.windowStart = start;
      this.windowEnd = this.windowStart + this.windowSize - 1;
      // Pulls the window back when it would run past the last item: with count 10 and window 4, a
      // start of 8 becomes a window of 6 to 9.
      if(this.windowEnd > this.count - 1) {
         this.windowEnd = this.count - 1;
         this.windowStart = this.windowEnd - this.windowSize + 1;
      }

   }

   public int getWindowStart() {
      return this.windowStart;
   }

   private void setWindowEnd(int end) {
      this.windowEnd = end;
      this.windowStart = this.windowEnd - this.windowSize + 1;
      if(this.windowStart < 0) {
         this.windowStart = 0;
         this.windowEnd = this.windowStart + this.windowSize - 1;
      }

   }

   public int getWindowEnd() {
      return this.windowEnd;
   }

   public int getCursor() {
      return this.cursor;
   }

   public int getCount() {
      return this.count;
   }

   public int getWindowSize() {
      return this.windowSize;
   }
}
