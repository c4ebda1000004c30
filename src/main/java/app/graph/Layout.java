package app.graph;

import java.util.Vector;

/**
 * A directed graph of numbered nodes, built from its edges, with cursors that stand on it.
 */
public class Layout
{

    private Vector edges = new Vector();

    private int start;

    /**
     * adjacency[n] holds the nodes that node n leads to, once build has run.
     */
    int[][] adjacency;

    public void addEdge(int from, int to)
    {
        edges.addElement(new int[] { from, to });
    }

    public void setStart(int node)
    {
        start = node;
    }

    public void build()
    {
        int size = start + 1;
        for (int i = 0; i < edges.size(); i++)
        {
            int[] e = (int[]) edges.elementAt(i);
            size = Math.max(size, Math.max(e[0], e[1]) + 1);
        }
        int[] counts = new int[size];
        for (int i = 0; i < edges.size(); i++)
            counts[((int[]) edges.elementAt(i))[0]]++;
        adjacency = new int[size][];
        for (int n = 0; n < size; n++)
            adjacency[n] = new int[counts[n]];
        for (int i = edges.size() - 1; i >= 0; i--)
        {
            int[] e = (int[]) edges.elementAt(i);
            adjacency[e[0]][--counts[e[0]]] = e[1];
        }
    }

    /**
     * A new cursor standing on the start node.
     */
    public Cursor createCursor()
    {
        return new Cursor(this, start);
    }

}
