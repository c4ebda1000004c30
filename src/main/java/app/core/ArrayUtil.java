package app.core;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * 通用工具
 * 随机数、数组与 Vector 辅助、对齐计算，以及 RecordStore 存档的读写。
 */
public final class ArrayUtil {
    private static Random random = new Random();

    private ArrayUtil() {
    }

    /** Uniform in [lo, hi); the upper bound is exclusive. */
    public static int randomRange(int lo, int hi) {
        return lo + randomInt(hi - lo);
    }

    /** Uniform in [0, n). */
    public static int randomInt(int n) {
        return random.nextInt(n);
    }

    public static void fill(Object[] a, Object v) {
        for (int i = 0; i < a.length; i++) {
            a[i] = v;
        }
    }

    public static void fill(int[] a, int v) {
        for (int i = 0; i < a.length; i++) {
            a[i] = v;
        }
    }

    /** Adds the value as an Integer. */
    public static void append(Vector v, short s) {
        v.addElement(new Integer(s));
    }

    /** Adds the value as an Integer unless it is already there. */
    public static void addUnique(Vector v, short s) {
        Integer value = new Integer(s);
        if (!v.contains(value)) {
            v.addElement(value);
        }
    }

    public static short[] toShortArray(Vector v) {
        short[] result = new short[v.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (short) ((Integer) v.elementAt(i)).intValue();
        }
        return result;
    }

    /** Decimal digits, least significant first; 0 gives {0}. */
    public static int[] toDigits(int v) {
        int n = 1;
        for (int t = v / 10; t != 0; t /= 10) {
            n++;
        }
        int[] digits = new int[n];
        for (int i = 0; i < n; i++) {
            digits[i] = Math.abs(v % 10);
            v /= 10;
        }
        return digits;
    }

    /** n cells with a gap between each pair. */
    public static int totalSpan(int cell, int gap, int n) {
        return n * cell + (n - 1) * gap;
    }

    /** Left edge of a span of the given size placed at pos by the horizontal anchor bits. */
    public static int align(int pos, int size, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            return pos - size / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            return pos - size;
        }
        return pos;
    }

    /** Top edge by the vertical anchor bits; BASELINE uses the font's baseline. */
    public static int align(int pos, int size, int anchor, Font f) {
        if ((anchor & Graphics.VCENTER) != 0) {
            return pos - size / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            return pos - size;
        } else if ((anchor & Graphics.BASELINE) != 0) {
            return pos - f.getBaselinePosition();
        }
        return pos;
    }

    /** Edges count as overlapping, as in Rect.contains. */
    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 <= x2 + w2 && x2 <= x1 + w1 && y1 <= y2 + h2 && y2 <= y1 + h1;
    }

    public static void logError(Throwable e) {
        e.printStackTrace();
    }

    /** The single record of the named store, or null when the store does not exist. */
    public static byte[] readStore(String name) throws RecordStoreException {
        RecordStore rs;
        try {
            rs = RecordStore.openRecordStore(name, false);
        } catch (RecordStoreNotFoundException e) {
            return null;
        }
        try {
            if (rs.getNumRecords() == 0) {
                return null;
            }
            return rs.getRecord(rs.enumerateRecords(null, null, false).nextRecordId());
        } finally {
            rs.closeRecordStore();
        }
    }

    /** Creates the store or overwrites its single record. */
    public static void writeStore(String name, byte[] data) throws RecordStoreException {
        RecordStore rs = RecordStore.openRecordStore(name, true);
        try {
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(rs.enumerateRecords(null, null, false).nextRecordId(), data, 0, data.length);
            }
        } finally {
            rs.closeRecordStore();
        }
    }
}
