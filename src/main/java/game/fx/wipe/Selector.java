package game.fx.wipe;

import javax.microedition.lcdui.Graphics;

/**
 * Block wipe between scenes: the area is cut into cells, and each cell's block grows (close) or
 * shrinks (open) from its centre over the given frames. The blocks start diagonal by diagonal from
 * the top left, stagger frames apart. Drawn in the caller's colour.
 */
public class Selector {
   private int x;
   private int y;
   private int width;
   private int height;
   private byte stagger;
   private int cellWidth;
   private int cellHeight;
   private int frames;
   private int tick;
   private boolean closing;

   public Selector(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   public void setStagger(byte stagger) {
      this.stagger = stagger;
   }

   public void setCellSize(int cellWidth, int cellHeight) {
      this.cellWidth = cellWidth;
      this.cellHeight = cellHeight;
   }

   public void openIn(int frames) {
      this.start(frames, false);
   }

   public void closeIn(int frames) {
      this.start(frames, true);
   }

   private void start(int frames, boolean closing) {
      this.frames = frames;
      this.closing = closing;
      this.tick = 0;
   }

   private int columns() {
      return (this.width + this.cellWidth - 1) / this.cellWidth;
   }

   private int rows() {
      return (this.height + this.cellHeight - 1) / this.cellHeight;
   }

   // the last diagonal's block finishes at this tick
   private int duration() {
      return this.frames + (this.columns() + this.rows() - 2) * this.stagger;
   }

   public boolean isDone() {
      return this.tick >= this.duration();
   }

   public void update() {
      if(!this.isDone()) {
         ++this.tick;
      }

   }

   public void paint(Graphics g) {
      int columns = this.columns();
      int rows = this.rows();
      for(int row = 0; row < rows; ++row) {
         for(int col = 0; col < columns; ++col) {
            int done = this.tick - (col + row) * this.stagger;
            if(done < 0) {
               done = 0;
            } else if(done > this.frames) {
               done = this.frames;
            }

            if(!this.closing) {
               done = this.frames - done;
            }

            int w = this.cellWidth * done / this.frames;
            int h = this.cellHeight * done / this.frames;
            if(w > 0 && h > 0) {
               g.fillRect(this.x + col * this.cellWidth + (this.cellWidth - w) / 2, this.y + row * this.cellHeight + (this.cellHeight - h) / 2, w, h);
            }
         }
      }

   }
}
