package game.data;

import game.GameData;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Enemy data, one record of enemyData.std, looked up by flagsA. It names its enemy type (template)
 * and holds the Combatant settings: hit points, how it reacts and attacks, its speeds, the weapon
 * per quadrant in extras, cooldowns, damage, stun, patrol range, attack, guard and hurt boxes, the
 * flag set and the drop table used on its death.
 */
public class UnitDef {
    public short flagsA;
    public DropDef template;
    public short rowIndex;
    public boolean solid;
    public boolean canMelee;
    public boolean canCast;
    public short chaseSpeed;
    public short patrolSpeed;
    public short[] extras;
    public short hitX;
    public short hitH;
    public short hitY;
    public short stunTime;
    public short scale;
    public short offsetY;
    public short spawnX;
    public short spawnY;
    public short targetX;
    public short hitW;
    public short targetY;
    public boolean lit;
    public boolean tinted;
    public boolean visible;
    public short shotType;
    public short alignment;
    public short checksum;

    /**
     * Reads the fields in declaration order: shorts and booleans as such, the template as the short
     * id of an enemy type (enemyType.std must be read first), extras as a short count followed by
     * that many shorts.
     */
    public void load(DataInputStream in) throws IOException {
        flagsA = in.readShort();
        template = GameData.getInstance().findMonster(in.readShort());
        rowIndex = in.readShort();
        solid = in.readBoolean();
        canMelee = in.readBoolean();
        canCast = in.readBoolean();
        chaseSpeed = in.readShort();
        patrolSpeed = in.readShort();
        extras = new short[in.readShort()];
        for (int i = 0; i < extras.length; i++) {
            extras[i] = in.readShort();
        }
        hitX = in.readShort();
        hitH = in.readShort();
        hitY = in.readShort();
        stunTime = in.readShort();
        scale = in.readShort();
        offsetY = in.readShort();
        spawnX = in.readShort();
        spawnY = in.readShort();
        targetX = in.readShort();
        hitW = in.readShort();
        targetY = in.readShort();
        lit = in.readBoolean();
        tinted = in.readBoolean();
        visible = in.readBoolean();
        shotType = in.readShort();
        alignment = in.readShort();
        checksum = in.readShort();
    }
}
