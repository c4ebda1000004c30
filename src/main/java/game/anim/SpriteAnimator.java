/*
 * Plays a short animation for one on-screen item and reports when it ends. The first constructor
 * (state 1) plays the sprite slot given as frameIndex and returns to the baseFrame slot once that
 * slot's last frame is shown. The second constructor (state 5) redraws the base frame with a
 * bobbing y offset. startAction registers the animator with the ActionRunner singleton, sets that
 * runner's busy flag and activates. tick is then called repeatedly, and when the animation ends,
 * deactivate clears active and calls the listener.
 */
package game.anim;

import game.ActionRunner;

import app.core.Draw;
import app.core.ImageGrid;
import app.core.PieceSprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteAnimator {
   private byte state;
   private boolean active;
   private PieceSprite sprite;
   private int baseFrame;
   /**
    * In state 1 this holds the slot to play; in the other states it counts bob steps and indexes
    * bobOffsets.
    */
   private int frameIndex;
   private boolean looping;
   private Image image;
   private ImageGrid spriteSheet;
   private String text;
   // vertical offset applied on each tick while the animation is active
   private static final byte[] bobOffsets = new byte[]{1, 3, -1, 0};
   private AnimationListener listener;
   private ActionNode exitAction;

   public SpriteAnimator(PieceSprite sprite, int baseFrame, int frameIndex, boolean looping) {
      this.state = 1;
      // Draws through its own PieceSprite, built from the one passed in.
      this.sprite = new PieceSprite(sprite);
      this.frameIndex = frameIndex;
      this.baseFrame = baseFrame;

      this.sprite.setSlot(this.baseFrame);
      this.looping = looping;
      if(this.looping) {
         this.sprite.setOrientation(2);
      }

   }

   public SpriteAnimator(PieceSprite sprite, int baseFrame, boolean looping) {
      this.state = 5;
      this.sprite = new PieceSprite(sprite);
      this.baseFrame = baseFrame;
      this.looping = looping;
      if(this.looping) {
         this.sprite.setOrientation(2);
      }

   }

   public void startCode(int code) {
      this.startAction(new ActionNode(code));
   }

   public void startAction(ActionNode action) {
      // A second start while active is ignored along with its action, so exitAction always belongs
      // to the running animation.
      if(!this.active) {
         ActionRunner.getInstance().enqueue(this);
         this.exitAction = action;
         this.activate();
      }

   }

   private void activate() {
      switch(this.state) {
      case 1:
         this.sprite.setSlot(this.frameIndex);
         if(this.looping) {
            this.sprite.setOrientation(2);
         }
         break;
      case 2:
      case 3:
      case 4:
      case 5:
         this.frameIndex = 0;
      }

      // active stays true from activate until deactivate or reset, and the draw methods use it to
      // choose between the rest and bobbing positions.
      this.active = true;
      // Sets the shared runner's busy flag on every start.
      ActionRunner.getInstance().busy = true;
   }

   private void deactivate() {
      switch(this.state) {
      case 1:
         this.sprite.setSlot(this.baseFrame);
         break;
      case 2:
      case 3:
      case 4:
      case 5:
         this.frameIndex = 0;
      }

      this.active = false;
      // The listener is called after active is cleared, so it sees isActive as false. reset
      // performs the same clearing without notifying.
      this.notifyListener();
   }

   public void reset() {
      switch(this.state) {
      case 1:
         this.sprite.setSlot(this.baseFrame);
         break;
      case 2:
      case 3:
      case 4:
      case 5:
         this.frameIndex = 0;
      }

      this.active = false;
   }

   public void draw(Graphics g, int x, int y, int anchor) {
      switch(this.state) {
      case 1:
         this.drawSprite(g, x, y);
         return;
      case 2:
         this.drawSheet(g, x, y, anchor);
         return;
      case 3:
         this.drawText(g, x, y, anchor);
         return;
      case 4:
         this.drawImage(g, x, y, anchor);
         return;
      case 5:
         this.drawBobbing(g, x, y);
      default:
      }
   }

   public void tick() {
      if(this.state == 1) {
         // Ends only when the sprite is still on the played slot and at its last frame. Frames
         // advance in drawSprite, so the animation only progresses if draw is called between
         // ticks.
         if(this.sprite.getSlot() == this.frameIndex && this.sprite.isLastFrame()) {
            this.deactivate();
         }
      } else {
         // Example: frameIndex goes 1, 2, 3 and the animation ends on the fourth tick when it
         // reaches 4, so draws while active only use offsets at indices 0 to 3.
         ++this.frameIndex;
         if(this.frameIndex >= bobOffsets.length) {
            this.deactivate();
            return;
         }
      }

   }

   private void drawSprite(Graphics g, int x, int y) {
      this.sprite.paint(g, x, y);
      this.sprite.nextFrame();
   }

   private void drawBobbing(Graphics g, int x, int y) {
      if(!this.active) {
         this.sprite.paintFrames(g, this.baseFrame, 0, x, y);
      } else {
         byte offset = bobOffsets[this.frameIndex];
         this.sprite.paintFrames(g, this.baseFrame, 0, x, y + offset);
      }

   }

   private void drawSheet(Graphics g, int x, int y, int anchor) {
      if(!this.active) {
         this.spriteSheet.drawCell(g, this.baseFrame, 0, x, y, anchor);
      } else {
         byte offset = bobOffsets[this.frameIndex];
         this.spriteSheet.drawCell(g, this.baseFrame, 0, x, y + offset, anchor);
      }

   }

   private void drawImage(Graphics g, int x, int y, int anchor) {
      if(!this.active) {
         g.drawImage(this.image, x, y, anchor);
      } else {
         byte offset = bobOffsets[this.frameIndex];
         g.drawImage(this.image, x, y + offset, anchor);
      }

   }

   private void drawText(Graphics g, int x, int y, int anchor) {
      if(!this.active) {
         Draw.drawString(g, this.text, x, y, anchor);
      } else {
         byte offset = bobOffsets[this.frameIndex];
         Draw.drawString(g, this.text, x, y + offset, anchor);
      }

   }

   /**
    * Not cleared by deactivate or reset, so this still returns the last started action after the
    * animation ends.
    */
   public ActionNode getResult() {
      return this.exitAction;
   }

   public void setListener(AnimationListener listener) {
      this.listener = listener;
   }

   private void notifyListener() {
      if(this.listener != null) {
         this.listener.onAnimationEnd(this);
      }

   }

   public boolean isActive() {
      return this.active;
   }
}
