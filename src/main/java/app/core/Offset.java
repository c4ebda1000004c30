/*
 * Holds a mutable pair of integer x and y offsets in public fields.
 */
package app.core;

/**
 * 整数偏移量
 */
public class Offset {
    public int x;
    public int y;

    public Offset(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
