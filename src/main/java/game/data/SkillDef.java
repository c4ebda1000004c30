package game.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Cannon-boss type, one record of the second table in bossType.std, looked up by slotA. CharacterActor
 * reads its art slot, body frame, health threshold, wait and pause times, the emitter settings of
 * its timed and area waves (statB..statP), and one animation per action in frameIds.
 */
public class SkillDef {
    public short slotA;
    public short scriptId;
    public short slotC;
    public short statA;
    public short statB;
    public short statC;
    public short statD;
    public short statE;
    public short statF;
    public short statG;
    public short statH;
    public short statI;
    public short statJ;
    public short statK;
    public short statL;
    public short statM;
    public short statN;
    public short statO;
    public short statP;
    public short[] frameIds;

    /**
     * Reads the fields in declaration order, each a short; frameIds is a short count followed by
     * that many shorts.
     */
    public void read(DataInputStream in) throws IOException {
        slotA = in.readShort();
        scriptId = in.readShort();
        slotC = in.readShort();
        statA = in.readShort();
        statB = in.readShort();
        statC = in.readShort();
        statD = in.readShort();
        statE = in.readShort();
        statF = in.readShort();
        statG = in.readShort();
        statH = in.readShort();
        statI = in.readShort();
        statJ = in.readShort();
        statK = in.readShort();
        statL = in.readShort();
        statM = in.readShort();
        statN = in.readShort();
        statO = in.readShort();
        statP = in.readShort();
        frameIds = new short[in.readShort()];
        for (int i = 0; i < frameIds.length; i++) {
            frameIds[i] = in.readShort();
        }
    }
}
