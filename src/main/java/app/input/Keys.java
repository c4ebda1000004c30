package app.input;

/**
 * 按键位标志（GameController 使用的名字），与 Flags 是同一组位。
 */
public class Keys extends Flags {
}
