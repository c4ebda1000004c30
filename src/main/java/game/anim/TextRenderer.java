package game.anim;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.core.ArrayUtil;
import app.core.Draw;

/**
 * Thin render wrapper that drives a {@link TextReveal} to draw characters
 * at computed offsets + progress.
 */
public class TextRenderer {

    /** Reveal state machine */
    private TextReveal reveal;

    /** Source string */
    private String text;

    /** Construct bound to a reveal state. */
    public TextRenderer(TextReveal reveal) {
        this.reveal = reveal;
    }

    /** Load a new string + font; rebuild reveal geometry from per-char widths. */
    public void setText(String text, Font font) {
        this.text = text;
        int width = font.stringWidth(text);
        int height = font.getHeight();
        // The box is as wide as the whole string and one font line high.
        reveal.setSize(width, height);

        int len = text.length();
        int[] charWidths = new int[len];
        for (int i = 0; i < len; i++) {
            charWidths[i] = font.charWidth(text.charAt(i));
        }
        // The font height becomes the dismiss gap, so characters travel one more line past the box
        // before stopping. No extra pad goes between characters.
        reveal.setCharWidths(charWidths, height, 0);
    }

    /**
     * Draw the current reveal state at the given origin.
     *
     * @param g     graphics target
     * @param tx    screen X origin
     * @param ty    screen Y origin
     * @param align alignment flags — {@link Graphics#HCENTER} etc
     */
    public void draw(Graphics g, int tx, int ty, int align) {
        // setText must have run first, because text is null until then.
        int width = reveal.getWidth();
        int height = reveal.getHeight();
        int count = reveal.getCount();
        int offsetX = ArrayUtil.align(tx, width, align);
        int offsetY = ArrayUtil.align(ty, height, align, g.getFont());

        Draw.beginDraw(g);
        // Anything outside the box, widened by 2 px on each side, is clipped away. This hides
        // characters before they enter and after they leave.
        g.setClip(offsetX - 2, offsetY - 2, width + 4, height + 4);

        int anchor = Graphics.BOTTOM | Graphics.LEFT;
        for (int i = 0; i < count; i++) {
            int x = offsetX + reveal.getOffset(i);
            // Progress starts at 0 at the box top and grows downward.
            int y = offsetY + reveal.getProgress(i);
            Draw.drawChar(g, text.charAt(i), x, y, anchor);
        }
        Draw.endDraw(g);
    }
}
