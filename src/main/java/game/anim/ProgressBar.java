package game.anim;

import app.core.ImageGrid;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Score display: digit cells drawn from an ImageGrid font, with a comma image between groups of
 * three digits. A change counts the shown value from the old score to the new one, one step per
 * advance().
 */
public class ProgressBar implements PositionListener {
   private int digits;
   private int cellWidth;
   private int commaWidth;
   private int height;
   private int value;
   private int target;
   private int minStep;
   private int stepShift;
   private boolean grouped;
   private boolean padded;

   /**
    * A padded bar always shows digits digits (leading zeros). Each step covers the remaining
    * distance shifted right by stepShift, and at least minStep.
    */
   public ProgressBar(int digits, int cellWidth, int commaWidth, int height, int value, int target, int minStep, int stepShift, boolean grouped, boolean padded) {
      this.digits = digits;
      this.cellWidth = cellWidth;
      this.commaWidth = commaWidth;
      this.height = height;
      this.value = value;
      this.target = target;
      this.minStep = minStep;
      this.stepShift = stepShift;
      this.grouped = grouped;
      this.padded = padded;
   }

   public void onValueChanged(int oldValue, int newValue) {
      this.value = oldValue;
      this.target = newValue;
   }

   public int getValue() {
      return this.value;
   }

   // one counting step toward the target
   public void advance() {
      int distance = this.target - this.value;
      int step = Math.abs(distance) >> this.stepShift;
      if(step < this.minStep) {
         step = this.minStep;
      }

      if(step >= Math.abs(distance)) {
         this.value = this.target;
      } else if(distance > 0) {
         this.value += step;
      } else {
         this.value -= step;
      }

   }

   public void drawDigits(Graphics g, ImageGrid font, int x, int y) {
      int count = this.countDigits(this.value);
      int rest = this.value;
      for(int i = count - 1; i >= 0; --i) {
         font.drawCell(g, rest % 10, 0, this.digitX(x, i, count), y, Graphics.TOP | Graphics.LEFT);
         rest /= 10;
      }

   }

   /**
    * Draws the commas of value's digit row drawn at x, y: each one dx right of the end of its
    * group, anchored at the bottom of the row.
    */
   public void drawCommas(Graphics g, Image comma, int x, int y, int dx, int value, int anchor) {
      if(this.grouped) {
         int count = this.countDigits(value);
         for(int i = 1; i < count; ++i) {
            if((count - i) % 3 == 0) {
               g.drawImage(comma, this.digitX(x, i, count) - this.commaWidth + dx, y + this.height, anchor);
            }
         }
      }

   }

   private int countDigits(int value) {
      if(this.padded) {
         return this.digits;
      }

      int count = 1;
      while(value >= 10) {
         value /= 10;
         ++count;
      }

      return count;
   }

   // x of digit i (0 = leftmost) in a row of count digits
   private int digitX(int x, int i, int count) {
      int x0 = x + i * this.cellWidth;
      if(this.grouped) {
         // one comma before i for each group boundary left of it
         x0 += ((count - 1) / 3 - (count - 1 - i) / 3) * this.commaWidth;
      }

      return x0;
   }
}
