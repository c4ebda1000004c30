package game.anim;

/**
 * A value held between 0 and max (a gauge, a counter or hit points). Each change is passed to
 * the display as (old value, new value).
 */
public class Timer {
   private int value;
   // a counter that is never given a max is not bounded above
   private int max = Integer.MAX_VALUE;
   private int style;
   private PositionListener display;

   public void setMax(int max) {
      this.max = max;
   }

   public int getMax() {
      return this.max;
   }

   public void setStyle(int style) {
      this.style = style;
   }

   public void setDisplay(PositionListener display) {
      this.display = display;
   }

   public int getValue() {
      return this.value;
   }

   public void setValue(int value) {
      // clamped to 0..max; the display follows every change
      if(value < 0) {
         value = 0;
      } else if(value > this.max) {
         value = this.max;
      }

      int old = this.value;
      this.value = value;
      if(this.display != null) {
         this.display.onValueChanged(old, value);
      }

   }

   public void add(int amount) {
      this.setValue(this.value + amount);
   }

   public void subtract(int amount) {
      this.setValue(this.value - amount);
   }

   // refills to max
   public void reset() {
      this.setValue(this.max);
   }

   public boolean isFull() {
      return this.value >= this.max;
   }

   // shows the current value on a newly set display
   public void refresh() {
      if(this.display != null) {
         this.display.onValueChanged(this.value, this.value);
      }

   }
}
