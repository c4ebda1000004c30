/*
 * Pins FixedMath's format and arithmetic: values carry 16 fraction bits, so 1 is 65536 and 1.5 is
 * 98304. The tests then cover parse, multiply, divide, two ways back to integers, and sqrt, sin
 * and cos within small tolerances.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FixedMathTest {

    @Test
    public void sixteenFractionBitsByDefault() {
        assertEquals(65536L, FixedMath.fromInt(1));
        assertEquals(98304L, FixedMath.parse("1.5"));
    }

    @Test
    public void multiplyAndDivide() {
        long a = FixedMath.parse("1.5");
        long b = FixedMath.parse("-2.25");
        // The third argument lets the result differ by up to 2 raw units from -3.375, the exact
        // product of 1.5 and -2.25.
        assertEquals(FixedMath.parse("-3.375"), FixedMath.multiply(a, b), 2);
        assertEquals(FixedMath.fromInt(3), FixedMath.multiply(FixedMath.fromInt(2), a));
        assertEquals(FixedMath.fromInt(-4), FixedMath.divide(FixedMath.fromInt(6), FixedMath.parse("-1.5")));
    }

    @Test
    public void roundingAwayFromZeroAndTruncating() {
        assertEquals(3L, FixedMath.toIntRounded(FixedMath.parse("2.5")));
        assertEquals(-3L, FixedMath.toIntRounded(FixedMath.parse("-2.5")));
        assertEquals(2L, FixedMath.toIntRounded(FixedMath.parse("2.4")));
        // toInt gives 2 for 2.9 but -2 for -1.5, so negative values go down rather than toward
        // zero.
        assertEquals(2L, FixedMath.toInt(FixedMath.parse("2.9")));
        assertEquals(-2L, FixedMath.toInt(-FixedMath.parse("1.5")));
    }

    @Test
    public void sqrtAndSine() {
        assertEquals(FixedMath.fromInt(3), FixedMath.sqrt(FixedMath.fromInt(9)), 2);
        // 64 raw units is under 0.001 at this scale, since 64 / 65536 is about 0.00098.
        assertEquals(FixedMath.fromInt(1), FixedMath.sin(FixedMath.PI / 2), 64);
        assertEquals(0L, FixedMath.cos(FixedMath.PI / 2), 64);
        assertEquals(-FixedMath.fromInt(1), FixedMath.cos(FixedMath.PI), 64);
    }
}
