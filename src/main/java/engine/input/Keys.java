package engine.input;

import app.input.Flags;

/**
 * 按键位标志（BattleUnit 使用的名字），与 app.input.Flags 是同一组位。
 */
public class Keys extends Flags {
}
