/*
 * Scales coordinates from 0..src onto 0..dst; configure must run first, or src is zero.
 */
package app.core;

/**
 * 线性坐标缩放
 * 把 0..src 的坐标按比例映射到 0..dst。
 */
public class CoordMapper {
    private int dst;
    private int src;

    public void configure(int dst, int src) {
        this.dst = dst;
        this.src = src;
    }

    public int map(int v) {
        // Multiplying before dividing keeps precision: v=5, dst=240, src=120 gives 10.
        return v * dst / src;
    }
}
