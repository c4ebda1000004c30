package game.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Cannon-boss type, one record of the second table in bossType.std, looked up by id. CharacterActor
 * reads its art slot, body frame, health threshold, wait and pause times, the emitter settings of
 * its timed and area waves (timed* and area*), and one animation per action in actionSlots.
 */
public class SkillDef {
    public short id;
    public short artSlot;
    public short bodyFrame;
    public short healthHighPct;
    public short timedWaveCount;
    public short timedDamage;
    public short timedPush;
    public short timedSpeed;
    public short timedInterval;
    public short areaWaveCount;
    public short areaDamage;
    public short timedWaveFrame;
    public short areaSpeed;
    public short areaWaveFrame;
    public short areaInterval;
    public short waitTime;
    public short pauseTime;
    public short areaHeight;
    public short areaPush;
    public short[] actionSlots;

    /**
     * Reads the fields in declaration order, each a short; actionSlots is a short count followed by
     * that many shorts.
     */
    public void read(DataInputStream in) throws IOException {
        id = in.readShort();
        artSlot = in.readShort();
        bodyFrame = in.readShort();
        healthHighPct = in.readShort();
        timedWaveCount = in.readShort();
        timedDamage = in.readShort();
        timedPush = in.readShort();
        timedSpeed = in.readShort();
        timedInterval = in.readShort();
        areaWaveCount = in.readShort();
        areaDamage = in.readShort();
        timedWaveFrame = in.readShort();
        areaSpeed = in.readShort();
        areaWaveFrame = in.readShort();
        areaInterval = in.readShort();
        waitTime = in.readShort();
        pauseTime = in.readShort();
        areaHeight = in.readShort();
        areaPush = in.readShort();
        actionSlots = new short[in.readShort()];
        for (int i = 0; i < actionSlots.length; i++) {
            actionSlots[i] = in.readShort();
        }
    }
}
