package app.core;

/**
 * 定点二维向量
 * x、y 为 FixedMath 定点数；用于精灵的位置、位移和方向。
 */
public class TileHit {
    public long x;
    public long y;

    public TileHit() {
    }

    public TileHit(long x, long y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Length r along angleDeg, both fixed point; the angle is in degrees and y points down, so 90
     * points down the screen.
     */
    public static TileHit fromPolar(long r, long angleDeg) {
        long rad = FixedMath.multiply(angleDeg, FixedMath.divide(FixedMath.PI, FixedMath.fromInt(180L)));
        return new TileHit(FixedMath.multiply(r, FixedMath.cos(rad)), FixedMath.multiply(r, FixedMath.sin(rad)));
    }

    /** The point r out from (ox, oy) along angleDeg. */
    public static TileHit create(long ox, long oy, long r, long angleDeg) {
        TileHit v = fromPolar(r, angleDeg);
        v.x += ox;
        v.y += oy;
        return v;
    }

    public void set(TileHit v) {
        x = v.x;
        y = v.y;
    }

    public void add(TileHit v) {
        x += v.x;
        y += v.y;
    }

    public void subtract(TileHit v) {
        x -= v.x;
        y -= v.y;
    }

    public void scale(long s) {
        x = FixedMath.multiply(x, s);
        y = FixedMath.multiply(y, s);
    }

    /** To unit length; the zero vector stays zero. */
    public void normalize() {
        long m = magnitude();
        if (m != 0L) {
            x = FixedMath.divide(x, m);
            y = FixedMath.divide(y, m);
        }
    }

    public long magnitude() {
        return FixedMath.sqrt(FixedMath.multiply(x, x) + FixedMath.multiply(y, y));
    }

    public boolean isZero() {
        return x == 0L && y == 0L;
    }
}
