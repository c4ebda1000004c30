package game.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Hero-boss type, one record of the first table in bossType.std, looked up by id. The fields
 * are copied into SkillActor: art slot, pause and wait times, emitter spacing, damage and push per
 * health level, the contact hit of the idle walk, and one animation per action in actionSlots.
 */
public class BlockDef {
    public short id;
    public short artSlot;
    public short pauseTime;
    public short waitTime;
    public short spacing;
    public short woundedSpacing;
    public short dashDuration;
    public short woundedDelayReset;
    public short damage;
    public short push;
    public short woundedDamage;
    public short woundedPush;
    public short bodyFrame;
    public short healthHighPct;
    public short hitY;
    public short hitRange;
    public short hitX;
    public short[] actionSlots;

    /**
     * Reads the fields in declaration order, each a short; actionSlots is a short count followed by
     * that many shorts.
     */
    public void read(DataInputStream in) throws IOException {
        id = in.readShort();
        artSlot = in.readShort();
        pauseTime = in.readShort();
        waitTime = in.readShort();
        spacing = in.readShort();
        woundedSpacing = in.readShort();
        dashDuration = in.readShort();
        woundedDelayReset = in.readShort();
        damage = in.readShort();
        push = in.readShort();
        woundedDamage = in.readShort();
        woundedPush = in.readShort();
        bodyFrame = in.readShort();
        healthHighPct = in.readShort();
        hitY = in.readShort();
        hitRange = in.readShort();
        hitX = in.readShort();
        actionSlots = new short[in.readShort()];
        for (int i = 0; i < actionSlots.length; i++) {
            actionSlots[i] = in.readShort();
        }
    }
}
