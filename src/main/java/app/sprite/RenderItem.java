/*
 * Draws one state at its position minus the origin; reset runs once after each SpriteManager
 * render pass.
 */
package app.sprite;

import javax.microedition.lcdui.Graphics;

public abstract class RenderItem {

    protected int originX;
    protected int originY;

    public void setOrigin(int relX, int relY) {
        originX = relX;
        originY = relY;
    }

    public abstract void draw(Graphics graphics, SpriteState state);

    public void reset() {
    }
}
