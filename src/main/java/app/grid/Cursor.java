package app.grid;

import app.core.Point;

/**
 * Walks the cells of a Layout: direction 1 goes down each column before the next one, 2 goes
 * along each row before the next one. After the last cell it wraps to the first.
 */
public class Cursor
{

    private Layout layout;

    private int index;

    private byte direction = 2;

    Cursor(Layout layout)
    {
        this.layout = layout;
    }

    public void setDirection(byte direction)
    {
        this.direction = direction;
    }

    public int getIndex()
    {
        return index;
    }

    /**
     * Moves to the cell that follows the current one in the direction's order.
     */
    public void advance()
    {
        int next = -1;
        int first = 0;
        for (int i = 0; i < layout.count; i++)
        {
            if (compare(layout.cells[i], layout.cells[first]) < 0)
                first = i;
            if (compare(layout.cells[i], layout.cells[index]) > 0
                    && (next < 0 || compare(layout.cells[i], layout.cells[next]) < 0))
                next = i;
        }
        index = (next < 0) ? first : next;
    }

    private int compare(Point a, Point b)
    {
        if (direction == 1)
            return (a.posX != b.posX) ? a.posX - b.posX : a.posY - b.posY;
        return (a.posY != b.posY) ? a.posY - b.posY : a.posX - b.posX;
    }

}
