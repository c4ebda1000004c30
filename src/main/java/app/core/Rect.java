/*
 * Mutable integer rectangle held as a top-left corner and a size, where width and height may
 * become negative. Methods either change this rectangle in place or write into a caller's out
 * rectangle instead of returning new ones. transform applies one of eight mirror and quarter-turn
 * mappings about the origin, the orientation numbers that PieceSprite passes in.
 */
package app.core;

import javax.microedition.lcdui.Graphics;

/**
 * 矩形工具类
 * 提供矩形操作和碰撞检测功能
 */
public class Rect {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rect() {
        this(0, 0, 0, 0);
    }

    public Rect(int x, int y, int width, int height) {
        setRect(x, y, width, height);
    }

    /**
     * Accepts the corners in any order: (5, 8) and (2, 3) give x 2, y 3, width 3, height 5.
     */
    public static Rect fromCorners(int x0, int y0, int x1, int y1) {
        int x, width;
        if (x1 >= x0) {
            x = x0;
            width = x1 - x0;
        } else {
            x = x1;
            width = x0 - x1;
        }
        int y, height;
        if (y1 >= y0) {
            y = y0;
            height = y1 - y0;
        } else {
            y = y1;
            height = y0 - y1;
        }
        return new Rect(x, y, width, height);
    }

    public Rect(Rect rect) {
        this(rect.x, rect.y, rect.width, rect.height);
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setFrom(Rect rect) {
        setRect(rect.x, rect.y, rect.width, rect.height);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void translate(int offsetX, int offsetY) {
        x += offsetX;
        y += offsetY;
    }

    /**
     * Both far edges count as inside: (0, 0, 10, 10) contains (10, 10).
     */
    public boolean contains(int x, int y) {
        if (x < this.x) {
            return false;
        } else if (x > this.x + width) {
            return false;
        } else if (y < this.y) {
            return false;
        } else if (y > this.y + height) {
            return false;
        }
        return true;
    }

    public boolean intersects(Rect other) {
        return ArrayUtil.rectsOverlap(x, y, width, height,
            other.x, other.y, other.width, other.height);
    }

    /**
     * Without overlap the result has negative width or height, which hasNegativeSize detects: (0,
     * 0, 10, 10) against (15, 0, 5, 5) gives left 15, right 10, width -5.
     */
    public void intersectInto(Rect other, Rect out) {
        int left = x > other.x ? x : other.x;
        int top = y > other.y ? y : other.y;
        int right = x + width < other.x + other.width ? x + width : other.x + other.width;
        int bottom = y + height < other.y + other.height ? y + height : other.y + other.height;
        out.setRect(left, top, right - left, bottom - top);
    }

    /**
     * Each case maps the rect about the origin and keeps it a top-left-and-size pair: case 1 sends
     * (0, 3, 4, 5) to (0, -8, 4, 5), and cases 4 to 7 swap width and height. Any other value
     * leaves it unchanged.
     */
    public void transform(int trans) {
        int _x, _y, _w, _h;
        switch (trans) {
            case 0:
                return;
            case 1:
                _x = x;
                _y = -(height + y);
                _w = width;
                _h = height;
                break;
            case 2:
                _x = -(width + x);
                _y = y;
                _w = width;
                _h = height;
                break;
            case 3:
                _x = -(width + x);
                _y = -(height + y);
                _w = width;
                _h = height;
                break;
            case 4:
                _x = y;
                _y = x;
                _w = height;
                _h = width;
                break;
            case 5:
                _x = -(height + y);
                _y = x;
                _w = height;
                _h = width;
                break;
            case 6:
                _x = y;
                _y = -(width + x);
                _w = height;
                _h = width;
                break;
            case 7:
                _x = -(height + y);
                _y = -(width + x);
                _w = height;
                _h = width;
                break;
            default:
                return;
        }
        x = _x;
        y = _y;
        width = _w;
        height = _h;
    }

    public boolean hasNegativeSize() {
        return width < 0 || height < 0;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (null == o) return false;
        // Comparing classes means an instance of a subclass never equals a plain Rect.
        if (getClass() != o.getClass()) return false;

        Rect other = (Rect) o;
        return x == other.x &&
               y == other.y &&
               width == other.width &&
               height == other.height;
    }

    public void fillAt(Graphics g, int offsetX, int offsetY) {
        // The offsets move only the drawing, not the rect.
        g.fillRect(x + offsetX, y + offsetY, width, height);
    }

    public int getCenterX() {
        // The shift floors, so width 5 gives x + 2.
        return x + (width >> 1);
    }

    public int getCenterY() {
        return y + (height >> 1);
    }

    /**
     * Edge rects have zero thickness and lie on the border itself.
     */
    public void topEdge(Rect out) {
        out.setRect(x, y, width, 0);
    }

    public void bottomEdge(Rect out) {
        out.setRect(x, y + height, width, 0);
    }

    public void leftEdge(Rect out) {
        out.setRect(x, y, 0, height);
    }

    public void rightEdge(Rect out) {
        out.setRect(x + width, y, 0, height);
    }

    /**
     * Unlike the edge methods, these lie one pixel outside the border: adjacentAbove uses y - 1
     * and adjacentBelow y + height + 1.
     */
    public void adjacentAbove(Rect out) {
        out.setRect(x, y - 1, width, 0);
    }

    public void adjacentBelow(Rect out) {
        out.setRect(x, y + height + 1, width, 0);
    }

    public void adjacentLeft(Rect out) {
        out.setRect(x - 1, y, 0, height);
    }

    public void adjacentRight(Rect out) {
        out.setRect(x + width + 1, y, 0, height);
    }

    public String toString() {
        return "(" + x + "," + y + "," + width + "," + height + ")";
    }
}
