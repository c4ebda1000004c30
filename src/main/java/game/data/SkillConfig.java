package game.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Shot type, one record of shotType.std, looked up by id: the projectile sprite and style
 * (1-based, 0 for none), the damage it adds to its weapon's, the body frame, and the animation of
 * each projectile state in stateSlots. The ids below are the shots of the three throwing weapons in
 * form 1 and form 2, and their charged (Jq) variants.
 */
public class SkillConfig {
    public static final int shiTou1Hash = 1;
    public static final int shiTou2Hash = 2;
    public static final int riShi1Hash = 3;
    public static final int riShi2Hash = 4;
    public static final int yuQiang1Hash = 5;
    public static final int yuQiang2Hash = 6;
    public static final int shiTou1JqHash = 7;
    public static final int shiTou2JqHash = 8;
    public static final int riShi1JqHash = 9;
    public static final int riShi2JqHash = 10;
    public static final int yuQiang1JqHash = 11;
    public static final int yuQiang2JqHash = 12;

    public short id;
    public short sprite;
    public short style;
    public short extraDamage;
    public short bodyFrame;
    public short[] stateSlots;

    /**
     * Reads the fields in declaration order, each a short; stateSlots is a short count followed by
     * that many shorts.
     */
    public void read(DataInputStream in) throws IOException {
        id = in.readShort();
        sprite = in.readShort();
        style = in.readShort();
        extraDamage = in.readShort();
        bodyFrame = in.readShort();
        stateSlots = new short[in.readShort()];
        for (int i = 0; i < stateSlots.length; i++) {
            stateSlots[i] = in.readShort();
        }
    }
}
