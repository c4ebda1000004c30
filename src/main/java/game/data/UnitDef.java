package game.data;

import game.GameData;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Enemy data, one record of enemyData.std, looked up by id. It names its enemy type (template)
 * and holds the Combatant settings: hit points, how it reacts and attacks, its speeds, the weapon
 * per quadrant in weaponIds, cooldowns, damage, stun, patrol range, sight, cast and melee boxes, the
 * flag set and the drop table used on its death.
 */
public class UnitDef {
    public short id;
    public DropDef template;
    public short health;
    public boolean solid;
    public boolean canMelee;
    public boolean canCast;
    public short chaseSpeed;
    public short patrolSpeed;
    public short[] weaponIds;
    public short attackCooldown;
    public short skillCooldown;
    public short meleeDamage;
    public short stunTime;
    public short patrolRange;
    public short sightBehind;
    public short sightAhead;
    public short boxAbove;
    public short boxBelow;
    public short castWidth;
    public short meleeWidth;
    public boolean lit;
    public boolean tinted;
    public boolean pixelPosition;
    public short shotType;
    public short defeatTrigger;
    public short dropTableId;

    /**
     * Reads the fields in declaration order: shorts and booleans as such, the template as the short
     * id of an enemy type (enemyType.std must be read first), weaponIds as a short count followed by
     * that many shorts.
     */
    public void load(DataInputStream in) throws IOException {
        id = in.readShort();
        template = GameData.getInstance().findEnemyType(in.readShort());
        health = in.readShort();
        solid = in.readBoolean();
        canMelee = in.readBoolean();
        canCast = in.readBoolean();
        chaseSpeed = in.readShort();
        patrolSpeed = in.readShort();
        weaponIds = new short[in.readShort()];
        for (int i = 0; i < weaponIds.length; i++) {
            weaponIds[i] = in.readShort();
        }
        attackCooldown = in.readShort();
        skillCooldown = in.readShort();
        meleeDamage = in.readShort();
        stunTime = in.readShort();
        patrolRange = in.readShort();
        sightBehind = in.readShort();
        sightAhead = in.readShort();
        boxAbove = in.readShort();
        boxBelow = in.readShort();
        castWidth = in.readShort();
        meleeWidth = in.readShort();
        lit = in.readBoolean();
        tinted = in.readBoolean();
        pixelPosition = in.readBoolean();
        shotType = in.readShort();
        defeatTrigger = in.readShort();
        dropTableId = in.readShort();
    }
}
