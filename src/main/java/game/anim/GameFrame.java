/*
 * Plays a two-part intro animation from one sprite sheet, then holds a still picture. tick moves
 * phase 1 to 2 when the first sprite reaches its last frame, switching that sprite to slot 2. It
 * moves phase 2 to 3 when the second sprite finishes, which sets finished. paint clears the screen
 * and draws by phase, and it is also what advances the sprite frames, so the animation speed
 * follows the paint rate rather than tick calls.
 */
package game.anim;

import app.core.Draw;
import app.core.PieceSprite;
import app.core.ResourceEntry;
import app.core.ResourceLoader2;
import app.core.SpriteData;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameFrame {
   private PieceSprite firstSprite;
   private PieceSprite secondSprite;
   private byte phase;
   private boolean finished;

   public GameFrame() {
      this.loadSprites();
      this.phase = 1;
   }

   private void loadSprites() {
      // Both sprites share one sheet image and one SpriteData read from the same resource pack;
      // they differ only in slot.
      ResourceLoader2 loader = new ResourceLoader2("/r0", false);
      ResourceEntry[] entries = loader.loadEntries(new String[]{"gf.png", "gf.sprite"});
      Image sheet = entries[0].getImage();
      SpriteData data = new SpriteData(entries[1]);
      this.firstSprite = new PieceSprite(sheet, data);
      this.firstSprite.setSlot(0);
      this.secondSprite = new PieceSprite(sheet, data);
      this.secondSprite.setSlot(1);
   }

   public void tick() {
      switch(this.phase) {
      case 1:
         if(this.firstSprite.isLastFrame()) {
            this.firstSprite.setSlot(2);
            this.phase = 2;
            return;
         }
         break;
      case 2:
         if(this.secondSprite.isLastFrame()) {
            this.phase = 3;
            this.finished = true;
            return;
         }
      }

   }

   public void paint(Graphics g, int x, int y) {
      Draw.fillScreen(g, 16777215);
      int screenY = this.toScreenY(y);
      switch(this.phase) {
      case 1:
         this.paintFirst(g, x, screenY);
         return;
      case 2:
         this.paintFirst(g, x, screenY);
         this.paintSecond(g, x, screenY);
         return;
      case 3:
         this.paintBoth(g, x, screenY);
         return;
      default:
      }
   }

   private int toScreenY(int y) {
      // Draws 24 pixels above the given y.
      return y - 24;
   }

   private void paintFirst(Graphics g, int x, int y) {
      int frame = this.firstSprite.getFrameIndex();
      int frameNumber = frame + 1;
      // frameNumber is one-based, so frame indices 9 to 14 get their cell rect filled with a
      // colour before the sprite is drawn over it.
      if(frameNumber >= 10 && frameNumber <= 15) {
         g.setColor(8702761);
         this.firstSprite.layout.getCellRect(frame, 0).fillAt(g, x, y);
      }

      this.firstSprite.paint(g, x, y);
      this.firstSprite.nextFrame();
   }

   private void paintSecond(Graphics g, int x, int y) {
      this.secondSprite.paint(g, x, y);
      this.secondSprite.nextFrame();
   }

   private void paintBoth(Graphics g, int x, int y) {
      // Phase 3 draws fixed frames 15 and 30 and no longer advances either sprite.
      this.firstSprite.paintFrames(g, 15, 0, x, y);
      this.secondSprite.paintFrames(g, 30, 0, x, y);
   }

   public boolean isFinished() {
      return this.finished;
   }
}
