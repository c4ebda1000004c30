/*
 * Fixed-point arithmetic on long values whose low fractionBits bits hold the fraction, so
 * fromInt(3) is 3 << fractionBits. setFractionBits resets every scale field and rescales PI and E,
 * so values made under one setting read differently after another. multiply and divide take the
 * sign off, shift both magnitudes right while they are too large, then shift the result back.
 * sqrt, sin, cos and the random helpers build on those two.
 */
package app.core;

/**
 * 定点数数学库
 * 模拟小数运算
 * 提供常用数学函数：sqrt, sin, cos 等
 */
public abstract class FixedMath {
    // 精度设置
    private static int fractionBits = 24;
    private static int decimalDigits = 8;
    private static long one = 1L << fractionBits;
    private static long fractionMask = one - 1L;
    private static long decimalScale = 100000000L;  // 10^decimalDigits
    private static long extraShift = 0;

    // 常数
    private static long piConstant = 52707178L;
    private static long[] logConstants = {
        16777216L, 45605201L, 123967790L, 336979391L, 916004956L
    };

    public static long PI = piConstant;
    public static long E = logConstants[1];

    static {
        // From here on one is 65536, not the 1 << 24 set in the field initialisers above.
        setFractionBits(16);
    }

    private FixedMath() {
        // 防止实例化
    }

    /**
     * 设置小数位数
     */
    public static int setFractionBits(int bits) {
        if (bits > 24 || bits < 0) return decimalDigits;
        fractionBits = bits;
        one = 1L << fractionBits;
        extraShift = 24 - bits;
        decimalDigits = 0;
        decimalScale = 1L;
        fractionMask = one - 1L;

        PI = piConstant >> (int) extraShift;
        E = logConstants[1] >> (int) extraShift;

        // Counts the decimal digits of one: at 16 bits, 65536 takes five divisions by 10 to reach
        // zero, giving decimalDigits 5 and decimalScale 100000.
        long numDigits = one;
        while (numDigits != 0) {
            numDigits = numDigits / 10L;
            decimalDigits++;
            decimalScale *= 10L;
        }
        return decimalDigits;
    }

    /**
     * Rounds half away from zero: 0.5 is added before the shift, and negatives go through the
     * positive branch, so 2.5 gives 3 and -2.5 gives -3.
     */
    public static long toIntRounded(long x) {
        if (x < 0L) {
            return -(roundToDecimals(-x, 0) >> fractionBits);
        } else {
            return roundToDecimals(x, 0) >> fractionBits;
        }
    }

    /**
     * Truncates: drops the fraction bits, so -1.5 gives -2.
     */
    public static long toInt(long x) {
        // The arithmetic shift rounds toward negative infinity.
        return x >> fractionBits;
    }

    public static long fromInt(long x) {
        return x << fractionBits;
    }

    public static long parse(String x) {
        int start = 0;
        if (x.charAt(0) == '-') {
            start = 1;
        }

        // With no dot, frac stays "-1" and the +1 below makes the fraction term zero.
        String frac = "-1";
        int dot = x.indexOf('.');
        if (dot >= 0) {
            frac = x.substring(dot + 1, x.length());
            while (frac.length() < decimalDigits) {
                frac = frac + "0";
            }
            if (frac.length() > decimalDigits) {
                frac = frac.substring(0, decimalDigits);
            }
        } else {
            dot = x.length();
        }

        long result = 0L;
        if (start != dot) {
            result = Long.parseLong(x.substring(start, dot));
        }
        long fracVal = Long.parseLong(frac) + 1L;

        result = (result << fractionBits) + ((fracVal << fractionBits) / decimalScale);

        if (start == 1) {
            result = -result;
        }
        return result;
    }

    public static long max(long a, long b) {
        return a >= b ? a : b;
    }

    /**
     * Moves x away from zero by half a unit of the decimals-th place and does not truncate: factor
     * is 10^(decimals+1), so decimals 0 adds 0.5 and decimals 1 adds 0.05.
     */
    public static long roundToDecimals(long x, int decimals) {
        long factor = 10L;
        for (int i = 0; i < decimals; i++) {
            factor *= 10L;
        }
        long half = divide(fromInt(5L), fromInt(factor));
        if (x < 0) {
            half = -half;
        }
        return x + half;
    }

    public static long multiply(long a, long b) {
        boolean negative = false;
        int d = fractionBits;
        long coef = fractionMask;

        // An operand with no fraction bits is used as a plain integer, which is exact: at 16 bits
        // 3.0 times 1.5 is 3 * 98304 = 294912, which is 4.5.
        if ((a & coef) == 0L) {
            return (a >> d) * b;
        } else if ((b & coef) == 0L) {
            return a * (b >> d);
        }

        if ((a < 0 && b > 0) || (a > 0 && b < 0)) {
            negative = true;
        }

        if (a < 0) {
            a = -a;
        }
        if (b < 0) {
            b = -b;
        }

        // 防止精度溢出
        while (max(a, b) >= (1L << ((63 - d)))) {
            // Each halving of both magnitudes lowers d by one; the final shift by fractionBits - d
            // restores the scale but the dropped low bits are lost.
            a = a >> 1;
            b = b >> 1;
            coef = coef >> 1;
            d--;
        }

        long ain = a & coef;
        long aout = a & ~coef;
        long bin = b & coef;
        long bout = b & ~coef;

        long out = (a >> d) * (b >> d);
        out = out << d;
        out = out + (((ain * bin) >> d) + (aout * bin >> d));
        // Shift binds looser than +, so the whole sum is shifted left by fractionBits - d, which
        // is zero unless the loop ran.
        out = out + ((ain * bout) >> d) << (fractionBits - d);

        if (out < 0) {
            throw new ArithmeticException("Overflow");
        }
        if (negative) {
            out = -out;
        }
        return out;
    }

    public static long divide(long a, long b) {
        boolean negative = false;
        int d = fractionBits;

        // An integral divisor divides the raw value by its integer part, truncating toward zero:
        // 1.0 / 3.0 at 16 bits is 65536 / 3 = 21845. A zero divisor also lands here and the long
        // division throws ArithmeticException.
        if (b == one) {
            return a;
        } else if ((b & fractionMask) == 0L) {
            return a / (b >> d);
        }

        if ((a < 0 && b > 0) || (a > 0 && b < 0)) {
            negative = true;
        }

        if (a < 0) {
            a = -a;
        }

        if (b < 0) {
            b = -b;
        }

        // 防止精度溢出
        while (max(a, b) >= (1L << ((63 - d)))) {
            a = a >> 1;
            b = b >> 1;
            d--;
        }

        // Pre-shifting a keeps the quotient raw: at 16 bits 1.0 / 0.5 is (65536 << 16) / 32768 =
        // 131072, which is 2.0.
        long c = (a << d) / b;
        c = c << (fractionBits - d);

        if (negative) {
            c = -c;
        }
        return c;
    }

    public static long abs(long a) {
        return a < 0L ? -a : a;
    }

    /**
     * Newton's method from the guess (a + one) / 2: each pass averages the guess with a / guess,
     * so for 4.0 the guesses run 2.5, 2.05, about 2.0006, toward 2.0.
     */
    public static long sqrtIterated(long a, int iterations) {
        if (a < 0) {
            throw new ArithmeticException("Bad Input");
        } else if (a == 0) {
            return 0L;
        }

        long sqrt = (a + one) >> 1;
        for (int i = 0; i < iterations; i++) {
            sqrt = (sqrt + divide(a, sqrt)) >> 1;
        }

        if (sqrt < 0) {
            throw new ArithmeticException("Overflow");
        }
        return sqrt;
    }

    public static long sqrt(long a) {
        return sqrtIterated(a, 24);
    }

    public static long sin(long a) {
        // 弧度转换为角度，并对 360 取模
        long coeff = multiply(a, divide(fromInt(180L), PI)) % fromInt(360L);

        // 将负值转换为[0-360]之间
        if (coeff < 0) {
            // Java's % keeps the dividend's sign, which is why negative angles need 360 added
            // back.
            coeff += fromInt(360L);
        }

        // 利用对称性映射到[-90, 90]之间
        if (coeff >= fromInt(90L) && coeff < fromInt(270L)) {
            coeff = fromInt(180L) - coeff;
        } else if (coeff >= fromInt(270L) && coeff < fromInt(360L)) {
            coeff = -(fromInt(360L) - coeff);
        }

        // Dividing the raw degrees by the plain integer 90 maps the folded range of -90 to 90 onto
        // -1 to 1 in fixed point.
        long sin = coeff / 90L;
        long sin2 = multiply(sin, sin);

        // 多项式近似
        long ret = (-73190L) >> (int) extraShift;
        // Horner's scheme in sin2, closed by one factor of sin, gives an odd polynomial; each
        // coefficient is shifted by extraShift like PI.
        ret = multiply(ret, sin2) + (1333581L >> (int) extraShift);
        ret = multiply(ret, sin2) - (10836755L >> (int) extraShift);
        ret = multiply(ret, sin2) + (26353564 >> (int) extraShift);
        ret = multiply(ret, sin);
        return ret;
    }

    public static long cos(long a) {
        return sin((PI / 2L) - a);
    }

    public static long randomUnit() {
        // Adds one and halves the raw value, mapping randomFixed's range of about -1 to 1 onto 0
        // to 1.
        return (randomFixed() + fromInt(1L)) / 2L;
    }

    public static long randomFixed() {
        return divide(randomGenerator.nextLong(), Long.MAX_VALUE);
    }

    public static long randomRange(long min, long max) {
        return multiply(max - min, randomUnit()) + min;
    }

    public static long degreesToRadians(int degrees) {
        return (degrees * PI / 180L);
    }

    // 随机数生成器
    private static java.util.Random randomGenerator = new java.util.Random();
}
