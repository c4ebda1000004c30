/*
 * Draws each state as a primitive chosen by the shape code, in the state's color, using the
 * state's width and height as the box size.
 */
package app.sprite;

import javax.microedition.lcdui.Graphics;

public class ShapeDrawer extends RenderItem {

    private byte shape;

    public ShapeDrawer() {
        this((byte) 0);
    }

    public ShapeDrawer(byte shape) {
        setShape(shape);
    }

    public void setShape(byte shape) {
        this.shape = shape;
    }

    public void draw(Graphics g, SpriteState state) {
        int left = state.getX() - originX;
        int top = state.getY() - originY;
        g.setColor(state.color);

        // Codes other than 0 to 4 draw nothing, though the color has already been set.
        switch (shape) {
            case 0: // Point
                g.drawLine(left, top, left, top);
                break;
            case 1: // Fill rectangle
                g.fillRect(left, top, state.width, state.height);
                break;
            case 2: // Draw rectangle
                g.drawRect(left, top, state.width, state.height);
                break;
            case 3: // Cross
                // The centre lines use half the size rounded down, so width 9 puts cx at left + 4.
                int cx = left + (state.width >> 1), cy = top + (state.height >> 1);
                g.drawLine(left, cy, left + state.width, cy);
                g.drawLine(cx, top, cx, top + state.height);
                break;
            case 4: // Arc
                // A full 360-degree arc outlines the ellipse that fits the box.
                g.drawArc(left, top, state.width, state.height, 0, 360);
                break;
        }
    }
}
