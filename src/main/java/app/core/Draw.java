package app.core;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 绘图辅助
 * 静态方法：剪裁区的保存与恢复、清屏、描边文字、图像区域和四边形填充。
 */
public final class Draw {
    /** Text effect that draws an outline around the text. */
    public static final int EFFECT_OUTLINE = 2;

    /** Font size passed to setFontSize at startup. */
    public static int defaultFontSize = Font.SIZE_MEDIUM;
    public static Font font;
    public static int lineHeight;

    private static int textEffect;
    private static int textColor = 0xFFFFFF;
    private static int outlineColor;
    private static int clipLimit = Integer.MIN_VALUE;

    // Saved clip rectangles and colours, one entry per beginDraw
    private static final int MAX_DEPTH = 16;
    private static int[][] saved = new int[MAX_DEPTH][5];
    private static int depth;

    private Draw() {
    }

    /** Saves the clip and colour of g; endDraw puts them back. */
    public static void beginDraw(Graphics g) {
        int[] s = saved[depth++];
        s[0] = g.getClipX();
        s[1] = g.getClipY();
        s[2] = g.getClipWidth();
        s[3] = g.getClipHeight();
        s[4] = g.getColor();
    }

    public static void endDraw(Graphics g) {
        int[] s = saved[--depth];
        g.setClip(s[0], s[1], s[2], s[3]);
        g.setColor(s[4]);
    }

    public static void setClip(Graphics g, Rect r) {
        g.setClip(r.x, r.y, r.width, r.height);
    }

    public static void setClipLimit(int limit) {
        clipLimit = limit;
    }

    /** Fills the screen black. */
    public static void drawBackdrop(Graphics g) {
        fillScreen(g, 0);
    }

    /** Fills the screen with the colour. */
    public static void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
    }

    /** Picks the system font of the given size; lineHeight follows it. */
    public static void setFontSize(int size) {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
        lineHeight = font.getHeight();
    }

    /** 0 draws plain text, EFFECT_OUTLINE outlines it in the outline colour. */
    public static void setTextEffect(int effect) {
        textEffect = effect;
    }

    public static void setTextColor(int color) {
        textColor = color;
    }

    public static void setOutlineColor(int color) {
        outlineColor = color;
    }

    public static Font getFont() {
        return font;
    }

    /** Draws in the current text colour and effect. */
    public static void drawString(Graphics g, String s, int x, int y, int anchor) {
        if (textEffect == EFFECT_OUTLINE) {
            drawText(g, s, x, y, textColor, outlineColor, anchor);
        } else {
            g.setColor(textColor);
            g.drawString(s, x, y, anchor);
        }
    }

    /** The outline is the text drawn one pixel off in the four directions. */
    public static void drawText(Graphics g, String s, int x, int y, int color, int outline, int anchor) {
        g.setColor(outline);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    public static void drawChar(Graphics g, char c, int x, int y, int anchor) {
        drawString(g, String.valueOf(c), x, y, anchor);
    }

    /** Graphics.drawRGB cut to the clip: the host's drawRGB fails on pixels off its image. */
    public static void drawRGB(Graphics g, int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha) {
        int cx = Math.max(x, g.getClipX());
        int cy = Math.max(y, g.getClipY());
        w = Math.min(x + w, g.getClipX() + g.getClipWidth()) - cx;
        h = Math.min(y + h, g.getClipY() + g.getClipHeight()) - cy;
        if (w > 0 && h > 0) {
            g.drawRGB(rgb, offset + (cx - x) + (cy - y) * scan, scan, cx, cy, w, h, alpha);
        }
    }

    /** The whole image under a Sprite.TRANS_* transform. */
    public static void drawFrame(Graphics g, Image img, int x, int y, int anchor, int trans) {
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), trans, x, y, anchor);
    }

    /** Vertices come in the order 0, 1, 3, 2 around the quad, so it splits along 0-3. */
    public static void fillQuad(Graphics g, int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3, int color) {
        g.setColor(color);
        g.fillTriangle(x0, y0, x1, y1, x3, y3);
        g.fillTriangle(x0, y0, x3, y3, x2, y2);
    }
}
