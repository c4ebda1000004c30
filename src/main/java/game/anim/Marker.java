package game.anim;

import javax.microedition.lcdui.Graphics;

import app.core.PieceSprite;

public class Marker {
   
    private int x;
    private int width;
    private int height;
    private int anchorX;
    private int anchorY;

 
    private byte frameIndex;

  
    private PieceSprite sprite;


    /**
     * This constructor and the next leave sprite null, so paint and updateFrame work only after
     * the PieceSprite constructor.
     */
    public Marker() {
        // empty — values set by caller
    }

   
    public Marker(int x, int width, int height) {
        this.x = x;
        this.width = width;
        this.height = height;
    }

    public Marker(PieceSprite sprite) {
        this.sprite = sprite;
    }

   
    public void setPosition(int width, int height) {
        this.width = width;
        this.height = height;
    }

   
    public void setLevel(int anchorX, int anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public int getIndex() {
        return x;
    }

    public void setIndex(int x) {
        this.x = x;
    }

    public int getX() {
        return width;
    }

    public void setX(int width) {
        this.width = width;
    }

    public int getY() {
        return height;
    }

    public void setY(int height) {
        this.height = height;
    }

    public int getWorld() {
        return anchorX;
    }

    public void setWorld(int anchorX) {
        this.anchorX = anchorX;
    }

    public int getStage() {
        return anchorY;
    }

    public void setStage(int anchorY) {
        this.anchorY = anchorY;
    }

   
    /**
     * Advances one frame per paint, so the animation speed follows the paint rate.
     */
    public void paint(Graphics g, int tx, int ty) {
        sprite.paint(g, tx, ty);
        sprite.nextFrame();
    }

 
    public void updateFrame() {
        sprite.setSlot(frameIndex);
    }

   
    /**
     * Takes effect only at the next updateFrame.
     */
    public void setFrameIndex(byte idx) {
        frameIndex = idx;
    }
}
