package game.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Enemy type, one record of enemyType.std, looked up by id and shared by the enemy data records as
 * their template. It gives the behaviour kind (typeA: 1 walks, 2 hops, 3 flies), the art ids, the
 * body frame, the melee hit frame and push, the fire frame and offset, the damage threshold and one
 * animation per action in slots.
 */
public class DropDef {
    /** Type id of the goddess, who neither attacks nor can be hurt. */
    public static final int shenNvHash = 4;

    public short id;
    public short typeA;
    public short hitY;
    public short hitX;
    public short baseIdx;
    public short hitFrame;
    public short weightA;
    public short pairY;
    public short dropA;
    public short pairX;
    public short dropC;
    public short[] slots;

    /**
     * Reads the fields in declaration order, each a short; slots is a short count followed by that
     * many shorts.
     */
    public void read(DataInputStream in) throws IOException {
        id = in.readShort();
        typeA = in.readShort();
        hitY = in.readShort();
        hitX = in.readShort();
        baseIdx = in.readShort();
        hitFrame = in.readShort();
        weightA = in.readShort();
        pairY = in.readShort();
        dropA = in.readShort();
        pairX = in.readShort();
        dropC = in.readShort();
        slots = new short[in.readShort()];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = in.readShort();
        }
    }
}
