package app.menu;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * A block of text broken into lines no wider than a width, in the default font. Words are split
 * at spaces and line breaks; a word wider than the line is split between characters.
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
            if (c == '\n')
            {
                out.addElement(text.substring(start, i));
                start = i + 1;
                lastSpace = -1;
                continue;
            }
            if (c == ' ')
                lastSpace = i;
            if (font.substringWidth(text, start, i - start + 1) > width && i > start)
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

}
