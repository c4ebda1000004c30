/*
 * Mutable integer 2D position with in-place translation, eight axis swap and flip transforms, and
 * value equality.
 */
package app.core;

public class Point
{

    /**
     * 位置X
     */
    public int posX;

    /**
     * 位置Y
     */
    public int posY;

    public Point()
    {
        this(0, 0);
    }

    public Point(int x, int y)
    {
        setPosition(x, y);
    }

    public void setPosition(int x, int y)
    {
        this.posX = x;
        this.posY = y;
    }

    public void translate(int dx, int dy)
    {
        posX += dx;
        posY += dy;
    }

    /**
     * 得到变换后的坐标
     * 
     * @param transform
     */
    public void transform(int transform)
    {
        int dx = posX;
        int dy = posY;

        // Codes 0 to 7 choose a sign flip, an x/y swap, or both. Any other code leaves the
        // position unchanged, because dx and dy start as the current values. For example, (3,4)
        // with code 5 becomes (-4,3), and with code 6 it becomes (4,-3).
        switch (transform)
        {
        case 0:
            dx = posX;
            dy = posY;
            break;

        case 1:
            dx = posX;
            dy = -posY;
            break;

        case 2:
            dx = -posX;
            dy = posY;
            break;

        case 3:
            dx = -posX;
            dy = -posY;
            break;

        case 4:
            dx = posY;
            dy = posX;
            break;

        case 5:
            dx = -posY;
            dy = posX;
            break;

        case 6:
            dx = posY;
            dy = -posX;
            break;

        case 7:
            dx = -posY;
            dy = -posX;
            break;
        }

        setPosition(dx, dy);
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        else if (obj == null)
        {
            return false;
        }
        else if (getClass() != obj.getClass())
        {
            return false;
        }
        else
        {
            Point other = (Point) obj;
            return (posX == other.posX && posY == other.posY);
        }
    }

    public String toString()
    {
        // Formats as (x,y), e.g. (3,-4).
        return new StringBuffer().append("(").append(posX).append(",").append(posY).append(")").toString();
    }
}
