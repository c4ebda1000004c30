package app.input;

/**
 * 按键位标志
 * 每个按键占一位 long，可以用 | 组合成掩码；GameEngine 把 MIDP 键码映射到这些位。
 */
public class Flags {
    // 数字键、* 和 #
    public static final long NUM0 = 1L << 0;
    public static final long NUM1 = 1L << 1;
    public static final long NUM2 = 1L << 2;
    public static final long NUM3 = 1L << 3;
    public static final long NUM4 = 1L << 4;
    public static final long NUM5 = 1L << 5;
    public static final long NUM6 = 1L << 6;
    public static final long NUM7 = 1L << 7;
    public static final long NUM8 = 1L << 8;
    public static final long NUM9 = 1L << 9;
    public static final long STAR = 1L << 10;
    public static final long POUND = 1L << 11;

    // 游戏动作（导航键，以及 2/8/4/6/5）
    public static final long UP = 1L << 12;
    public static final long DOWN = 1L << 13;
    public static final long LEFT = 1L << 14;
    public static final long RIGHT = 1L << 15;
    public static final long FIRE = 1L << 16;

    // 软键和清除键
    public static final long LEFT_SOFT = 1L << 17;
    public static final long RIGHT_SOFT = 1L << 18;
    public static final long CLEAR = 1L << 19;
    public static final long ESCAPE = 1L << 20;

    /** The help page gives 0 to the special move. */
    public static final long SKILL = NUM0;

    /**
     * Confirm is the left soft key or fire, back is the right soft key, clear or escape. Each
     * group is one value, so GameCanvas.isKeyPressed finds its touch zone by equality.
     */
    public static final long OK = LEFT_SOFT | FIRE;
    public static final long BACK = RIGHT_SOFT | CLEAR | ESCAPE;
}
