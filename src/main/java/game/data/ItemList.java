package game.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Guard-boss type, one record of the fourth table in bossType.std, looked up by code. BossStageOne
 * reads its art slot, body frame, health threshold, one animation per action in tileIds, the slam
 * frame and damage, the fire frame, the weapon ids it cycles through and the fire offset.
 */
public class ItemList {
    public short code;
    public short scriptId;
    public short nextLevel;
    public short rarity;
    public short[] tileIds;
    public short prevLevel;
    public short flagA;
    public short startSlot;
    public short idCount;
    public short[] ids;
    public short flagC;
    public short hitCount;

    /**
     * Reads the fields in declaration order, each a short. tileIds is a short count followed by
     * that many shorts; idCount is the count of ids that follow it.
     */
    public void read(DataInputStream in) throws IOException {
        code = in.readShort();
        scriptId = in.readShort();
        nextLevel = in.readShort();
        rarity = in.readShort();
        tileIds = new short[in.readShort()];
        for (int i = 0; i < tileIds.length; i++) {
            tileIds[i] = in.readShort();
        }
        prevLevel = in.readShort();
        flagA = in.readShort();
        startSlot = in.readShort();
        idCount = in.readShort();
        ids = new short[idCount];
        for (int i = 0; i < idCount; i++) {
            ids[i] = in.readShort();
        }
        flagC = in.readShort();
        hitCount = in.readShort();
    }
}
