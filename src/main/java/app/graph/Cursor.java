package app.graph;

/**
 * A handle on one node of a Layout graph, with the kind and index its owner gives it.
 */
public class Cursor
{

    private Layout layout;

    private int node;

    private int kind;

    private int index;

    Cursor(Layout layout, int node)
    {
        this.layout = layout;
        this.node = node;
    }

    public void setKind(int kind)
    {
        this.kind = kind;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

}
