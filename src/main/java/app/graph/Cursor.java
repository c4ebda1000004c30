package app.graph;

/**
 * A handle on one node of a Layout, with the kind and index its owner gives it.
 */
public class Cursor
{

    private Layout graph;

    private int node;

    private int kind;

    private int index;

    Cursor(Layout graph, int node)
    {
        this.graph = graph;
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
