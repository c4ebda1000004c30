package app.menu;

import java.util.Vector;

/**
 * The entries of a dialog table, each an id with its pages of text. One entry is selected at a
 * time and shown page by page as WrappedTexts at the bound width.
 */
public class MenuModel
{

    private Vector ids = new Vector();

    private Vector texts = new Vector();

    private String[] pages = new String[0];

    private int page;

    private MenuListener listener;

    private int width;

    private int height;

    public void addItem(short id, String[] texts)
    {
        ids.addElement(new Integer(id));
        this.texts.addElement(texts);
    }

    /**
     * Selects the entry with that id from its first page; an unknown id selects no pages.
     */
    public void setSelected(int id)
    {
        pages = new String[0];
        int i = ids.indexOf(new Integer(id));
        if (i >= 0)
            pages = (String[]) texts.elementAt(i);
        page = 0;
    }

    public void bind(MenuListener listener, int width, int height)
    {
        this.listener = listener;
        this.width = width;
        this.height = height;
    }

    public MenuItem getCurrent()
    {
        return new MenuItem(pages[page], width);
    }

    public boolean hasNext()
    {
        return page + 1 < pages.length;
    }

    public void advance()
    {
        page++;
    }

    public void reset()
    {
        page = 0;
    }

}
