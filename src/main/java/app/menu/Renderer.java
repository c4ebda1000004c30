package app.menu;

import app.core.Draw;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws a MenuItem's lines revealed one character per paint, over a fill of the given alpha (0
 * draws no fill), as text outlined in the border colour.
 */
public class Renderer
{

    private int fillColor;

    private int borderColor;

    private int textColor;

    private int alpha;

    private MenuItem item;

    private int shown;

    private int total;

    public void setFillColor(int color)
    {
        fillColor = color;
    }

    public void setBorderColor(int color)
    {
        borderColor = color;
    }

    public void setTextColor(int color)
    {
        textColor = color;
    }

    public void setAlpha(int alpha)
    {
        this.alpha = alpha;
    }

    /**
     * Starts revealing the item from its first character.
     */
    public void setItem(MenuItem item)
    {
        this.item = item;
        shown = 0;
        total = 0;
        String[] lines = item.getLines();
        for (int i = 0; i < lines.length; i++)
            total += lines[i].length();
    }

    /**
     * Draws the revealed part with its top left at (x, y) and reveals one more character.
     */
    public void draw(Graphics g, int x, int y, int anchor)
    {
        if (item == null)
            return;
        Font font = Font.getDefaultFont();
        g.setFont(font);
        String[] lines = item.getLines();
        int h = font.getHeight();
        if (alpha != 0)
        {
            int w = 0;
            for (int i = 0; i < lines.length; i++)
                w = Math.max(w, font.stringWidth(lines[i]));
            int[] row = new int[w];
            for (int i = 0; i < w; i++)
                row[i] = (alpha << 24) | (fillColor & 0xFFFFFF);
            Draw.drawRGB(g, row, 0, 0, x, y, w, h * lines.length, true);
        }
        int left = shown;
        for (int i = 0; i < lines.length && left > 0; i++)
        {
            String s = lines[i].substring(0, Math.min(left, lines[i].length()));
            left -= lines[i].length();
            Draw.drawText(g, s, x, y + i * h, textColor, borderColor, anchor);
        }
        if (shown < total)
            shown++;
    }

    public boolean isComplete()
    {
        return shown >= total;
    }

    /**
     * Reveals the rest at once.
     */
    public void advance()
    {
        shown = total;
    }

}
