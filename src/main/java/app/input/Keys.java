package app.input;

/**
 * 按键位标志（GameController 使用的名字），与 Flags 是同一组位。
 * 只有 KEY_UP/KEY_DOWN 不同：GameController 在游戏中用它们开菜单和商店，即左、右软键。
 */
public class Keys extends Flags {
    public static final long KEY_UP = LEFT_SOFT;
    public static final long KEY_DOWN = RIGHT_SOFT;
}
