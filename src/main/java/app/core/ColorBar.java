package app.core;

import javax.microedition.lcdui.Graphics;

/**
 * 渐变色条
 * size 个单元，每个单元有自己的颜色和透明度（渐变由 setColors/setAlphas/addRange 填入）；
 * 不透明模式下忽略透明度。也用作进度条。
 */
public class ColorBar {
    private int size;
    private boolean alpha;
    private int[] colors;
    private int[] alphas;
    private int progress;

    public ColorBar(int size, boolean alpha) {
        this.size = size;
        this.alpha = alpha;
        colors = new int[size];
        alphas = new int[size];
        ArrayUtil.fill(alphas, 0xFF);
        progress = size;
    }

    /**
     * The longest bar draw fills (the trail behind a shot is capped to it), and the thickness of
     * drawBar and drawVerticalBar.
     */
    public int getSize() {
        return size;
    }

    /** Colours run from the first cell's to the last cell's. */
    public void setColors(int from, int to) {
        int n = size > 1 ? size - 1 : 1;
        for (int i = 0; i < size; i++) {
            colors[i] = ColorUtil.makeRgb(mix(ColorUtil.getRed(from), ColorUtil.getRed(to), i, n),
                    mix(ColorUtil.getGreen(from), ColorUtil.getGreen(to), i, n),
                    mix(ColorUtil.getBlue(from), ColorUtil.getBlue(to), i, n));
        }
    }

    private static int mix(int a, int b, int i, int n) {
        return a + (b - a) * i / n;
    }

    /** Alpha values (0..255) run from the first cell's to the last cell's. */
    public void setAlphas(int a0, int a1) {
        addRange(0, size - 1, a0, a1);
    }

    public void addStop(int index, int value) {
        alphas[index] = value;
    }

    /** Alpha values from v0 at cell i0 to v1 at cell i1. */
    public void addRange(int i0, int i1, int v0, int v1) {
        for (int i = i0; i <= i1; i++) {
            alphas[i] = i1 == i0 ? v0 : v0 + (v1 - v0) * (i - i0) / (i1 - i0);
        }
    }

    /** The filled part is current/max of the cells. */
    public void setProgress(int current, int max) {
        progress = max == 0 ? 0 : size * current / max;
    }

    private int argb(int i) {
        return alpha ? (alphas[i] << 24) | (colors[i] & 0xFFFFFF) : 0xFF000000 | colors[i];
    }

    /** Cell i of the bar goes to column i (or w-1-i when flip is set) of a w x h area. */
    public void draw(Graphics g, int x, int y, int w, int h, int unused, boolean flip) {
        int[] rgb = new int[w * h];
        for (int c = 0; c < w; c++) {
            int color = argb(flip ? w - 1 - c : c);
            for (int r = 0; r < h; r++) {
                rgb[r * w + c] = color;
            }
        }
        Draw.drawRGB(g, rgb, 0, w, x, y, w, h, alpha);
    }

    /** A horizontal bar of the given length; the gradient runs down across its thickness. */
    public void drawBar(Graphics g, int x, int y, int length, boolean flip) {
        int[] rgb = new int[length * size];
        for (int r = 0; r < size; r++) {
            int color = argb(flip ? size - 1 - r : r);
            for (int c = 0; c < length; c++) {
                rgb[r * length + c] = color;
            }
        }
        Draw.drawRGB(g, rgb, 0, length, x, y, length, size, alpha);
    }

    /** A vertical bar of the given length; the gradient runs right across its thickness. */
    public void drawVerticalBar(Graphics g, int x, int y, int length, boolean flip) {
        int[] rgb = new int[size * length];
        for (int c = 0; c < size; c++) {
            int color = argb(flip ? size - 1 - c : c);
            for (int r = 0; r < length; r++) {
                rgb[r * size + c] = color;
            }
        }
        Draw.drawRGB(g, rgb, 0, size, x, y, size, length, alpha);
    }

    /** The filled cells as a progress bar, one pixel column each, height pixels high. */
    public void paint(Graphics g, int x, int y, int height, boolean flip) {
        if (progress > 0) {
            draw(g, x, y, progress, height, 0, flip);
        }
    }
}
