package game.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Turret-boss type, one record of the third table in bossType.std, looked up by id.
 * BossStageTwo reads its art slot, body frame, the two health thresholds, one animation per action
 * in actionSlots, the slam frame and damage, the fire frame, the weapon ids it cycles through and the
 * fire offset. fireOffsetX is changed at run time.
 */
public class EquipDef {
    public short id;
    public short artSlot;
    public short bodyFrame;
    public short healthHighPct;
    public short healthLowPct;
    public short[] actionSlots;
    public short slamFrame;
    public short slamDamage;
    public short fireFrame;
    public short weaponCount;
    public short[] weaponIds;
    public short fireOffsetX;
    public short fireOffsetY;

    /**
     * Reads the fields in declaration order, each a short. actionSlots is a short count followed by
     * that many shorts; weaponCount is the count of weaponIds that follow it.
     */
    public void read(DataInputStream in) throws IOException {
        id = in.readShort();
        artSlot = in.readShort();
        bodyFrame = in.readShort();
        healthHighPct = in.readShort();
        healthLowPct = in.readShort();
        actionSlots = new short[in.readShort()];
        for (int i = 0; i < actionSlots.length; i++) {
            actionSlots[i] = in.readShort();
        }
        slamFrame = in.readShort();
        slamDamage = in.readShort();
        fireFrame = in.readShort();
        weaponCount = in.readShort();
        weaponIds = new short[weaponCount];
        for (int i = 0; i < weaponCount; i++) {
            weaponIds[i] = in.readShort();
        }
        fireOffsetX = in.readShort();
        fireOffsetY = in.readShort();
    }
}
