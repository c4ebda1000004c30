package game.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Hero-boss type, one record of the first table in bossType.std, looked up by version. The fields
 * are copied into SkillActor: art slot, pause and wait times, emitter spacing and offsets per
 * health level, the contact hit of the idle walk, and one animation per action in linkedIds.
 */
public class BlockDef {
    public short version;
    public short configId;
    public short flagsExtra;
    public short hitBox;
    public short layer;
    public short zone;
    public short groupId;
    public short mask;
    public short cooldown;
    public short rate;
    public short tag;
    public short priority;
    public short parentIndex;
    public short speed;
    public short height;
    public short width;
    public short nextIndex;
    public short[] linkedIds;

    /**
     * Reads the fields in declaration order, each a short; linkedIds is a short count followed by
     * that many shorts.
     */
    public void read(DataInputStream in) throws IOException {
        version = in.readShort();
        configId = in.readShort();
        flagsExtra = in.readShort();
        hitBox = in.readShort();
        layer = in.readShort();
        zone = in.readShort();
        groupId = in.readShort();
        mask = in.readShort();
        cooldown = in.readShort();
        rate = in.readShort();
        tag = in.readShort();
        priority = in.readShort();
        parentIndex = in.readShort();
        speed = in.readShort();
        height = in.readShort();
        width = in.readShort();
        nextIndex = in.readShort();
        linkedIds = new short[in.readShort()];
        for (int i = 0; i < linkedIds.length; i++) {
            linkedIds[i] = in.readShort();
        }
    }
}
