package app.grid;

import app.core.Point;

/**
 * A set of grid cells given by their positions. build drops repeated positions, so the count can
 * be below the number of cells added.
 */
public class Layout
{

    Point[] cells = new Point[0];

    int count;

    private Cursor cursor;

    public void setCapacity(int capacity)
    {
        cells = new Point[capacity];
        count = 0;
    }

    public void addCell(int x, int y)
    {
        cells[count++] = new Point(x, y);
    }

    public void build()
    {
        int n = 0;
        for (int i = 0; i < count; i++)
        {
            boolean seen = false;
            for (int j = 0; j < n && !seen; j++)
                seen = cells[j].posX == cells[i].posX && cells[j].posY == cells[i].posY;
            if (!seen)
                cells[n++] = cells[i];
        }
        count = n;
        cursor = new Cursor(this);
    }

    public Cursor getCursor()
    {
        return cursor;
    }

    public int getCount()
    {
        return count;
    }

    public Point getPoint(int index)
    {
        return cells[index];
    }

}
