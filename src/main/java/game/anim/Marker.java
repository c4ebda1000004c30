/*
 * Holds a marker's index, position and world/stage pair, plus a sprite it paints and animates.
 * Only the PieceSprite constructor sets the sprite, and both paint and updateFrame use it, so a
 * marker built any other way needs a sprite before those calls.
 */
package game.anim;

import javax.microedition.lcdui.Graphics;

import app.core.PieceSprite;

public class Marker {
   
    private int index;
    private int x;
    private int y;
    private int world;
    private int stage;

 
    /**
     * Slot that updateFrame pushes into the sprite; 0 until setFrameIndex is called.
     */
    private byte frameIndex;

  
    private PieceSprite sprite;


    public Marker() {
        // empty — values set by caller
    }

   
    public Marker(int index, int x, int y) {
        this.index = index;
        this.x = x;
        this.y = y;
    }

    public Marker(PieceSprite sprite) {
        this.sprite = sprite;
    }

   
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

   
    public void setLevel(int world, int stage) {
        this.world = world;
        this.stage = stage;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWorld() {
        return world;
    }

    public void setWorld(int world) {
        this.world = world;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

   
    /**
     * Draws the current frame and then advances it, so each paint shows the next frame.
     */
    public void paint(Graphics g, int tx, int ty) {
        sprite.paint(g, tx, ty);
        sprite.nextFrame();
    }

 
    public void updateFrame() {
        sprite.setSlot(frameIndex);
    }

   
    public void setFrameIndex(byte idx) {
        frameIndex = idx;
    }
}
