/*
 * Keeps a movable collision box: a base rectangle transformed by alpha and shifted by an offset,
 * with the result cached until a setter marks it dirty. The edge and neighbour-strip getters
 * derive thin rectangles from that cached box. The sweep, approach and clamp helpers use these
 * strips to shorten a proposed move delta, so the box stops against flagged cells of a ClippedBox
 * or against another ShiftRect. The edge and adjacent getters hand back reused member rectangles,
 * and the static helpers share two static scratch rectangles, so a result must be read before the
 * next call that refills it.
 */
package game.anim;

import app.core.Rect;
import game.ClippedBox;

public final class ShiftRect {
   private Rect bounds = new Rect();
   /**
    * Holds the transformed, offset bounds. It is only up to date when read through getRect, which
    * rebuilds it whenever dirty is set.
    */
   private Rect cachedBounds = new Rect();
   private boolean dirty;
   private int offsetX;
   private int offsetY;
   private int alpha;
   private Rect leftEdge = new Rect();
   private Rect rightEdge = new Rect();
   private Rect topEdge = new Rect();
   private Rect bottomEdge = new Rect();
   private Rect adjacentLeft = new Rect();
   private Rect adjacentRight = new Rect();
   private Rect adjacentAbove = new Rect();
   private Rect adjacentBelow = new Rect();
   /**
    * Shared by every instance and every static helper; each helper refills scratch before reading
    * it.
    */
   private static Rect scratch = new Rect();
   private static Rect scratchOut = new Rect();

   public void setOffsetX(int offsetX) {
      // Skipping an equal value keeps the cached rect from being rebuilt when the offset has not
      // changed.
      if(this.offsetX != offsetX) {
         this.offsetX = offsetX;
         this.markDirty();
      }

   }

   public void setOffsetY(int offsetY) {
      if(this.offsetY != offsetY) {
         this.offsetY = offsetY;
         this.markDirty();
      }

   }

   public void setPosition(int x, int y) {
      this.setOffsetX(x);
      this.setOffsetY(y);
   }

   public int getOffsetY() {
      return this.offsetY;
   }

   public void setAlpha(int alpha) {
      this.alpha = alpha;
      this.markDirty();
   }

   public void setBounds(int x, int y, int width, int height) {
      this.bounds.setRect(x, y, width, height);
      this.markDirty();
   }

   public Rect getBounds() {
      return this.bounds;
   }

   public void setBoundsFrom(Rect rect) {
      this.setBounds(rect.x, rect.y, rect.width, rect.height);
   }

   private void markDirty() {
      this.dirty = true;
   }

   private void refreshBounds() {
      // The order matters: the transform is applied to the unshifted bounds and the offset is
      // added afterwards, so the transform never sees the offset.
      this.cachedBounds.setFrom(this.bounds);
      this.cachedBounds.transform(this.alpha);
      this.cachedBounds.translate(this.offsetX, this.offsetY);
   }

   public int getCenterX() {
      Rect rect = this.getRect();
      // The width is halved with a shift; a box at x 10 with width 7 has its centre at 13.
      return rect.x + (rect.width >> 1);
   }

   public int getCenterY() {
      Rect rect = this.getRect();
      return rect.y + (rect.height >> 1);
   }

   // the bottom edge, where the body stands
   public int getBaseY() {
      Rect rect = this.getRect();
      return rect.y + rect.height;
   }

   // recomputes the transformed bounds lazily
   public Rect getRect() {
      if(this.dirty) {
         this.refreshBounds();
         this.dirty = false;
      }

      return this.cachedBounds;
   }

   public Rect getLeftEdge() {
      // The returned Rect is this object's own leftEdge and is overwritten by the next call. The
      // same holds for the other edge and adjacent getters.
      Rect rect = this.getRect();
      rect.leftEdge(this.leftEdge);
      return this.leftEdge;
   }

   public Rect getRightEdge() {
      Rect rect = this.getRect();
      rect.rightEdge(this.rightEdge);
      return this.rightEdge;
   }

   public Rect getAdjacentRight() {
      Rect rect = this.getRect();
      rect.adjacentRight(this.adjacentRight);
      return this.adjacentRight;
   }

   public Rect getTopEdge() {
      Rect rect = this.getRect();
      rect.topEdge(this.topEdge);
      return this.topEdge;
   }

   public Rect getBottomEdge() {
      Rect rect = this.getRect();
      rect.bottomEdge(this.bottomEdge);
      return this.bottomEdge;
   }

   public Rect getAdjacentLeft() {
      Rect rect = this.getRect();
      rect.adjacentLeft(this.adjacentLeft);
      return this.adjacentLeft;
   }

   public Rect getTopRect() {
      Rect rect = this.getRect();
      // Example: height 20 gives half 10. The top part spans y to y+8 (height 9), and
      // getBottomRect starts at y+11 with height 10, so rows y+9 and y+10 fall in neither part.
      // Both methods allocate a new Rect on each call.
      int half = rect.height >> 1;
      return new Rect(rect.x, rect.y, rect.width, half - 1);
   }

   public Rect getBottomRect() {
      Rect rect = this.getRect();
      int half = rect.height >> 1;
      return new Rect(rect.x, rect.y + half + 1, rect.width, half);
   }

   public Rect getAdjacentAbove() {
      Rect rect = this.getRect();
      rect.adjacentAbove(this.adjacentAbove);
      return this.adjacentAbove;
   }

   public Rect getAdjacentBelow() {
      Rect rect = this.getRect();
      rect.adjacentBelow(this.adjacentBelow);
      return this.adjacentBelow;
   }

   public int leftEdgeFlag(ClippedBox box, int direction) {
      // Returns the first non-zero direction flag under the left edge, or 0 when there is none.
      return firstHit(this.getLeftEdge(), box, direction);
   }

   public int rightEdgeFlag(ClippedBox box, int direction) {
      return firstHit(this.getRightEdge(), box, direction);
   }

   public int flagBelow(ClippedBox box, int direction) {
      return flagBelowRect(this.getRect(), box, direction);
   }

   public int flagInside(ClippedBox box, int direction) {
      return firstHit(this.getRect(), box, direction);
   }

   /**
    * sweepDown sweeps the strip from adjacentBelow and sweepUp the strip from adjacentAbove.
    */
   public int sweepDown(int delta, ClippedBox box, int direction) {
      return scanVertical(this.getAdjacentBelow(), delta, box, direction, true);
   }

   public int sweepUp(int delta, ClippedBox box, int direction) {
      return scanVertical(this.getAdjacentAbove(), delta, box, direction, false);
   }

   /**
    * Returns delta unchanged when no flagged cell lies in the swept strip; otherwise it returns
    * the distance to the nearest flagged cell.
    */
   public int sweepRight(int delta, ClippedBox box, int direction) {
      return scanHorizontal(this.getAdjacentRight(), delta, box, direction, true);
   }

   public int sweepLeft(int delta, ClippedBox box, int direction) {
      return scanHorizontal(this.getAdjacentLeft(), delta, box, direction, false);
   }

   /**
    * Clamps a downward delta so the strip below this box stops at the other box's top edge. The
    * other three approach methods pair each side with the facing edge of the other box.
    */
   public int approachDown(ShiftRect other, int delta) {
      return clampOffsetY(this.getAdjacentBelow(), delta, other.getTopEdge());
   }

   public int approachLeft(ShiftRect other, int delta) {
      return clampOffsetX(this.getAdjacentLeft(), delta, other.getRightEdge());
   }

   public int approachRight(ShiftRect other, int delta) {
      return clampOffsetX(this.getAdjacentRight(), delta, other.getLeftEdge());
   }

   public int approachUp(ShiftRect other, int delta) {
      return clampOffsetY(this.getAdjacentAbove(), delta, other.getBottomEdge());
   }

   public boolean standsOn(ShiftRect other) {
      return this.getAdjacentBelow().intersects(other.getTopEdge());
   }

   public boolean overlapsRect(ShiftRect other) {
      return this.getRect().intersects(other.getRect());
   }

   /**
    * Unlike the approach methods, this compares whole rects, works on the y axis only, and leaves
    * a one-pixel gap.
    */
   public int stepAgainst(ShiftRect other, int delta) {
      return clampAgainst(this.getRect(), delta, other.getRect());
   }

   // sweeps the rect horizontally by delta and clamps the move at the first blocking cell
   private static int scanHorizontal(Rect rect, int delta, ClippedBox box, int direction, boolean toLeftEdge) {
      int result = delta;
      int firstColumn;
      int firstRow;
      int lastColumn;
      int lastRow;
      // For a positive delta the strip grows to the right, and columns are scanned from the left
      // so the nearest blocking column is met first. The cell holding x+width is included in the
      // scan.
      if(delta > 0) {
         scratch.setRect(rect.x, rect.y, rect.width + delta, rect.height);
         firstColumn = box.toColumn(scratch.x);
         firstRow = box.toRow(scratch.y);
         lastColumn = box.toColumn(scratch.x + scratch.width);
         lastRow = box.toRow(scratch.y + scratch.height);

         for(int column = firstColumn; column <= lastColumn; ++column) {
            for(int row = firstRow; row <= lastRow; ++row) {
               if(box.getDirectionFlag(column, row, direction) != 0) {
                  // toLeftEdge picks getCellLeftEdge, otherwise getCellRightEdge.
                  return clampOffsetX(rect, delta, toLeftEdge?box.getCellLeftEdge(column, row):box.getCellRightEdge(column, row));
               }
            }
         }
      } else if(delta < 0) {
         // For a negative delta the strip extends left by -delta and keeps its right side. Columns
         // are scanned from right to left, so again the nearest column wins.
         scratch.setRect(rect.x + delta, rect.y, rect.width - delta, rect.height);
         firstColumn = box.toColumn(scratch.x);
         firstRow = box.toRow(scratch.y);
         lastColumn = box.toColumn(scratch.x + scratch.width);
         lastRow = box.toRow(scratch.y + scratch.height);

         for(int column = lastColumn; column >= firstColumn; --column) {
            for(int row = firstRow; row <= lastRow; ++row) {
               if(box.getDirectionFlag(column, row, direction) != 0) {
                  // clampOffsetX rebuilds scratch from rect itself. Overwriting scratch here does
                  // not disturb the scan, because the loop bounds are already held in locals.
                  return clampOffsetX(rect, delta, toLeftEdge?box.getCellLeftEdge(column, row):box.getCellRightEdge(column, row));
               }
            }
         }
      }

      // A delta of 0 falls through both branches and is returned as 0 without reading the grid.
      return result;
   }

   // sweeps the rect vertically by delta and clamps the move at the first blocking cell
   private static int scanVertical(Rect rect, int delta, ClippedBox box, int direction, boolean toTopEdge) {
      int result = delta;
      int firstColumn;
      int firstRow;
      int lastColumn;
      int lastRow;
      if(delta > 0) {
         scratch.setRect(rect.x, rect.y, rect.width, rect.height + delta);
         firstColumn = box.toColumn(scratch.x);
         firstRow = box.toRow(scratch.y);
         lastColumn = box.toColumn(scratch.x + scratch.width);
         lastRow = box.toRow(scratch.y + scratch.height);

         // Rows are the outer loop here. They are scanned downward for a positive delta and upward
         // for a negative one, so the nearest blocking row decides the clamp.
         for(int row = firstRow; row <= lastRow; ++row) {
            for(int column = firstColumn; column <= lastColumn; ++column) {
               if(box.getDirectionFlag(column, row, direction) != 0) {
                  return clampOffsetY(rect, delta, toTopEdge?box.getCellTopEdge(column, row):box.getCellBottomEdge(column, row));
               }
            }
         }
      } else if(delta < 0) {
         scratch.setRect(rect.x, rect.y + delta, rect.width, rect.height - delta);
         firstColumn = box.toColumn(scratch.x);
         firstRow = box.toRow(scratch.y);
         lastColumn = box.toColumn(scratch.x + scratch.width);
         lastRow = box.toRow(scratch.y + scratch.height);

         for(int row = lastRow; row >= firstRow; --row) {
            for(int column = firstColumn; column <= lastColumn; ++column) {
               if(box.getDirectionFlag(column, row, direction) != 0) {
                  return clampOffsetY(rect, delta, toTopEdge?box.getCellTopEdge(column, row):box.getCellBottomEdge(column, row));
               }
            }
         }
      }

      return result;
   }

   /**
    * Example for delta 8: a rect at x 10 with width 5 sweeps x 10 to 23. If the overlap with the
    * obstacle starts at x 18, the result is 18 - 15 = 3, the gap to the obstacle. A strip that
    * misses the obstacle returns delta unchanged.
    */
   private static int clampOffsetX(Rect rect, int delta, Rect obstacle) {
      int result = delta;
      if(delta > 0) {
         scratch.setRect(rect.x, rect.y, rect.width + delta, rect.height);
         scratch.intersectInto(obstacle, scratchOut);
         if(!scratchOut.hasNegativeSize()) {
            result = scratchOut.x - (scratch.x + rect.width);
         }
      } else if(delta < 0) {
         // Example for delta -6: a rect at x 10 sweeps from x 4. An overlap at x 4 with width 3
         // ends at 7, giving 7 - 10 = -3.
         scratch.setRect(rect.x + delta, rect.y, rect.width - delta, rect.height);
         scratch.intersectInto(obstacle, scratchOut);
         if(!scratchOut.hasNegativeSize()) {
            result = scratchOut.x + scratchOut.width - rect.x;
         }
      }

      return result;
   }

   /**
    * Works like clampOffsetX on the y axis: a positive delta stops at the overlap's top, and a
    * negative delta stops at the overlap's bottom end.
    */
   private static int clampOffsetY(Rect rect, int delta, Rect obstacle) {
      int result = delta;
      if(delta > 0) {
         scratch.setRect(rect.x, rect.y, rect.width, rect.height + delta);
         scratch.intersectInto(obstacle, scratchOut);
         if(!scratchOut.hasNegativeSize()) {
            result = scratchOut.y - (scratch.y + rect.height);
         }
      } else if(delta < 0) {
         scratch.setRect(rect.x, rect.y + delta, rect.width, rect.height - delta);
         scratch.intersectInto(obstacle, scratchOut);
         if(!scratchOut.hasNegativeSize()) {
            result = scratchOut.y + scratchOut.height - rect.y;
         }
      }

      return result;
   }

   /**
    * Checks every cell from toColumn(x) to toColumn(x+width) and from toRow(y) to toRow(y+height),
    * with columns as the outer loop. It returns the flag value itself, not just a hit, and returns
    * 0 when no cell is flagged.
    */
   public static int firstHit(Rect rect, ClippedBox box, int direction) {
      int firstColumn = box.toColumn(rect.x);
      int firstRow = box.toRow(rect.y);
      int lastColumn = box.toColumn(rect.x + rect.width);
      int lastRow = box.toRow(rect.y + rect.height);

      for(int column = firstColumn; column <= lastColumn; ++column) {
         for(int row = firstRow; row <= lastRow; ++row) {
            int flag = box.getDirectionFlag(column, row, direction);
            if(flag != 0) {
               return flag;
            }
         }
      }

      return 0;
   }

   public static int flagBelowRect(Rect rect, ClippedBox box, int direction) {
      // Allocates a new Rect on each call instead of using the shared scratch.
      Rect below = new Rect();
      rect.adjacentBelow(below);
      return firstHit(below, box, direction);
   }

   /**
    * Works like clampOffsetY but stops one pixel sooner in each direction. With rect y 0, height
    * 10, delta 8 and an overlap starting at y 15, clampOffsetY would return 5 and this returns 4.
    * An overlap with negative width or height returns delta unchanged.
    */
   private static int clampAgainst(Rect rect, int delta, Rect obstacle) {
      int result = delta;
      if(delta > 0) {
         scratch.setRect(rect.x, rect.y, rect.width, rect.height + delta);
         scratch.intersectInto(obstacle, scratchOut);
         if(scratchOut.getWidth() < 0 || scratchOut.getHeight() < 0) {
            return result;
         }

         result = scratchOut.y - (scratch.y + rect.height) - 1;
      } else if(delta < 0) {
         scratch.setRect(rect.x, rect.y + delta, rect.width, rect.height - delta);
         scratch.intersectInto(obstacle, scratchOut);
         if(scratchOut.getWidth() < 0 || scratchOut.getHeight() < 0) {
            return result;
         }

         result = scratchOut.y + scratchOut.height - rect.y + 1;
      }

      return result;
   }
}
