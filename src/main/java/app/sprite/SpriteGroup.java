/*
 * Draws each state with one piece from a list, picked by the state's itemIndex, and advances every
 * piece by one frame after each render pass.
 */
package app.sprite;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.core.PieceSprite;

public class SpriteGroup extends RenderItem {

    private Vector sprites;

    public SpriteGroup() {
        sprites = new Vector();
    }

    public void add(PieceSprite sprite) {
        sprites.addElement(sprite);
    }

    public int count() {
        return sprites.size();
    }

    public PieceSprite get(int index) {
        return (PieceSprite) sprites.elementAt(index);
    }

    public void draw(Graphics g, SpriteState state) {
        // itemIndex must name an added piece, otherwise elementAt throws.
        PieceSprite pieceSprite = (PieceSprite) sprites.elementAt(state.itemIndex);
        int left = state.getX() - originX;
        int top = state.getY() - originY;

        // For alpha-blended pieces, the state's counter is used as the alpha.
        if (pieceSprite.isAlphaBlended()) {
            // SpriteManager bounces counter within the setCounterRange limits, which are clamped
            // to 0..255.
            pieceSprite.setAlpha(state.counter);
        }
        pieceSprite.paint(g, left, top);
    }

    public void reset() {
        int count = count();
        for (int i = 0; i < count; i++) {
            get(i).nextFrame();
        }
    }
}
