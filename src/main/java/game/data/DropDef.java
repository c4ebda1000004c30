package game.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Enemy type, one record of enemyType.std, looked up by id and shared by the enemy data records as
 * their template. It gives the behaviour kind (moveKind: 1 walks, 2 hops, 3 flies), the art ids, the
 * body frame, the melee hit frame and push, the fire frame and offset, the damage threshold and one
 * animation per action in actionSlots.
 */
public class DropDef {
    /** Type id of the goddess, who neither attacks nor can be hurt. */
    public static final int shenNvHash = 4;

    public short id;
    public short moveKind;
    public short imageId;
    public short spriteId;
    public short bodyFrame;
    public short hitFrame;
    public short hitPush;
    public short fireFrame;
    public short fireOffsetX;
    public short fireOffsetY;
    public short damageThreshold;
    public short[] actionSlots;

    /**
     * Reads the fields in declaration order, each a short; actionSlots is a short count followed by that
     * many shorts.
     */
    public void read(DataInputStream in) throws IOException {
        id = in.readShort();
        moveKind = in.readShort();
        imageId = in.readShort();
        spriteId = in.readShort();
        bodyFrame = in.readShort();
        hitFrame = in.readShort();
        hitPush = in.readShort();
        fireFrame = in.readShort();
        fireOffsetX = in.readShort();
        fireOffsetY = in.readShort();
        damageThreshold = in.readShort();
        actionSlots = new short[in.readShort()];
        for (int i = 0; i < actionSlots.length; i++) {
            actionSlots[i] = in.readShort();
        }
    }
}
