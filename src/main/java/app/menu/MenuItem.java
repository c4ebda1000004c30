package app.menu;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * A block of text broken into lines no wider than a width, in the default font. Words are split
 * at spaces and line breaks; a word wider than the line is split between characters. A colour code
 * (a backslash, a colour letter and a digit, as in "\\y2") stays in the line but takes no width.
 */
public class MenuItem
{

    private String[] lines;

    public MenuItem(String text, int width)
    {
        Font font = Font.getDefaultFont();
        Vector out = new Vector();
        int start = 0;
        int lastSpace = -1;
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (isCode(text, i))
            {
                i += 2;
                continue;
            }
            if (c == '\n')
            {
                out.addElement(text.substring(start, i));
                start = i + 1;
                lastSpace = -1;
                continue;
            }
            if (c == ' ')
                lastSpace = i;
            if (visibleWidth(font, text, start, i + 1) > width && i > start)
            {
                int cut = (lastSpace > start) ? lastSpace : i;
                out.addElement(text.substring(start, cut));
                start = (cut == lastSpace) ? cut + 1 : cut;
                lastSpace = -1;
            }
        }
        out.addElement(text.substring(start));
        lines = new String[out.size()];
        out.copyInto(lines);
    }

    public String[] getLines()
    {
        return lines;
    }

    /** True where a colour code starts: a backslash with its letter and digit after it. */
    public static boolean isCode(String text, int i)
    {
        return text.charAt(i) == '\\' && i + 2 < text.length();
    }

    /** The width of text[start, end) without its colour codes. */
    public static int visibleWidth(Font font, String text, int start, int end)
    {
        int width = 0;
        for (int i = start; i < end; i++)
        {
            if (isCode(text, i))
                i += 2;
            else
                width += font.charWidth(text.charAt(i));
        }
        return width;
    }

}
