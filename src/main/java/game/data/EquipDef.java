package game.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Turret-boss type, one record of the third table in bossType.std, looked up by baseId.
 * BossStageTwo reads its art slot, body frame, the two health thresholds, one animation per action
 * in tagList, the slam frame and damage, the fire frame, the weapon ids it cycles through and the
 * fire offset. weight is changed at run time.
 */
public class EquipDef {
    public short baseId;
    public short linkedId;
    public short shape;
    public short costB;
    public short tail;
    public short[] tagList;
    public short durationA;
    public short durationB;
    public short speedA;
    public short extraCount;
    public short[] extraIds;
    public short weight;
    public short count;

    /**
     * Reads the fields in declaration order, each a short. tagList is a short count followed by
     * that many shorts; extraCount is the count of extraIds that follow it.
     */
    public void read(DataInputStream in) throws IOException {
        baseId = in.readShort();
        linkedId = in.readShort();
        shape = in.readShort();
        costB = in.readShort();
        tail = in.readShort();
        tagList = new short[in.readShort()];
        for (int i = 0; i < tagList.length; i++) {
            tagList[i] = in.readShort();
        }
        durationA = in.readShort();
        durationB = in.readShort();
        speedA = in.readShort();
        extraCount = in.readShort();
        extraIds = new short[extraCount];
        for (int i = 0; i < extraCount; i++) {
            extraIds[i] = in.readShort();
        }
        weight = in.readShort();
        count = in.readShort();
    }
}
