package app.core;

/**
 * 整数数学辅助
 */
public final class MathUtil {
    private MathUtil() {
    }

    public static int abs(int v) {
        return v < 0 ? -v : v;
    }

    /** Index of the cell holding v, rounding down also for negative v. */
    public static int cellOf(int v, int size) {
        int c = v / size;
        if (v % size < 0) {
            c--;
        }
        return c;
    }

    /** Offset of v inside its cell, 0..size-1 also for negative v. */
    public static int offsetInCell(int v, int size) {
        int r = v % size;
        if (r < 0) {
            r += size;
        }
        return r;
    }

    /** Steps are whole pixels per frame, so the value carries no fraction bits. */
    public static long toFixed(short v) {
        return v;
    }

    public static int min(int[] a) {
        int m = a[0];
        for (int i = 1; i < a.length; i++) {
            if (a[i] < m) {
                m = a[i];
            }
        }
        return m;
    }

    public static int max(int[] a) {
        int m = a[0];
        for (int i = 1; i < a.length; i++) {
            if (a[i] > m) {
                m = a[i];
            }
        }
        return m;
    }
}
