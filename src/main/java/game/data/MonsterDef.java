/*
 * Fills one player-form record from a big-endian DataInputStream in a single pass, where each
 * field is one readShort taken in declaration order. The stream layout and the field list must
 * match exactly, or every later field is misread. The three combo arrays carry their own length
 * prefixes, and comboLength is read as a plain value beside them. A record takes 53 shorts (106
 * bytes) plus two bytes per array element; a three-step combo in all three arrays gives 106 + 18 =
 * 124 bytes.
 */
package game.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Player form, one record of playerType.std: record 0 is form 1 (normal), record 1 form 2
 * (powered). It holds the player's health, power and charge settings, speeds, jumps, the hit frame,
 * damage and stun of each attack (the combo steps in arrays), fire offsets, body sizes and the
 * invincibility after a change of form.
 */
public class MonsterDef {
    /**
     * All fields are public and mutable, so any holder of this record can change values after
     * read.
     */
    public short startHealth;
    public short healthStyle;
    public short maxPower;
    public short powerDuration;
    public short chargeTime;
    public short stunTime;
    public short walkSpeed;
    public short runSpeed;
    public short dashSpeed;
    public short rollSpeed;
    public short stepSpeed;
    public short jumpSpeed;
    public short jumpHeight;
    public short leapSpeed;
    public short leapHeight;
    public short jumpDrift;
    public short highJumpDrift;
    public short airAttackBounce;
    public short diveBounce;
    /**
     * Read as its own short; nothing here checks it against the lengths of the three arrays below,
     * which are sized only by their own count prefixes.
     */
    public short comboLength;
    public short[] comboHitFrames;
    public short[] comboDamages;
    public short[] comboStuns;
    public short crouchAttackHitFrame;
    public short crouchAttackDamage;
    public short crouchAttackStun;
    public short airAttackHitFrame;
    public short airAttackDamage;
    public short airAttackStun;
    public short rollHitFrame;
    public short rollDamage;
    public short rollStun;
    public short diveHitFrame;
    public short diveDamage;
    public short diveStun;
    public short attackPercent;
    public short blastDamage;
    public short blastPush;
    public short useItemX;
    public short useItemY;
    public short crouchUseX;
    public short crouchUseY;
    public short crouchUseFrame;
    public short airUseX;
    public short airUseY;
    public short airUseFrame;
    public short standHeight;
    public short crouchHeight;
    public short bodyWidth;
    public short bodyHeight;
    public short reachWidth;
    public short reachHeight;
    public short transformInvincibility;

    /**
     * Reads the fields in declaration order, each a short; each combo array is a short count
     * followed by that many shorts.
     */
    public void read(DataInputStream in) throws IOException {
        // Each readShort takes two bytes, high byte first. If the stream ends early, EOFException
        // stops the read, leaving earlier fields set and later ones at their previous values.
        startHealth = in.readShort();
        healthStyle = in.readShort();
        maxPower = in.readShort();
        powerDuration = in.readShort();
        chargeTime = in.readShort();
        stunTime = in.readShort();
        walkSpeed = in.readShort();
        runSpeed = in.readShort();
        dashSpeed = in.readShort();
        rollSpeed = in.readShort();
        stepSpeed = in.readShort();
        jumpSpeed = in.readShort();
        jumpHeight = in.readShort();
        leapSpeed = in.readShort();
        leapHeight = in.readShort();
        jumpDrift = in.readShort();
        highJumpDrift = in.readShort();
        airAttackBounce = in.readShort();
        diveBounce = in.readShort();
        comboLength = in.readShort();
        // Count first, then elements. A count of 0 gives an empty array and reads nothing more; a
        // negative count makes the allocation throw NegativeArraySizeException before any element
        // is read.
        comboHitFrames = new short[in.readShort()];
        for (int i = 0; i < comboHitFrames.length; i++) {
            comboHitFrames[i] = in.readShort();
        }
        comboDamages = new short[in.readShort()];
        for (int i = 0; i < comboDamages.length; i++) {
            comboDamages[i] = in.readShort();
        }
        comboStuns = new short[in.readShort()];
        for (int i = 0; i < comboStuns.length; i++) {
            comboStuns[i] = in.readShort();
        }
        // Fixed fields resume here, so a wrong count in any array above shifts every field from
        // this point on.
        crouchAttackHitFrame = in.readShort();
        crouchAttackDamage = in.readShort();
        crouchAttackStun = in.readShort();
        airAttackHitFrame = in.readShort();
        airAttackDamage = in.readShort();
        airAttackStun = in.readShort();
        rollHitFrame = in.readShort();
        rollDamage = in.readShort();
        rollStun = in.readShort();
        diveHitFrame = in.readShort();
        diveDamage = in.readShort();
        diveStun = in.readShort();
        attackPercent = in.readShort();
        blastDamage = in.readShort();
        blastPush = in.readShort();
        useItemX = in.readShort();
        useItemY = in.readShort();
        crouchUseX = in.readShort();
        crouchUseY = in.readShort();
        crouchUseFrame = in.readShort();
        airUseX = in.readShort();
        airUseY = in.readShort();
        airUseFrame = in.readShort();
        standHeight = in.readShort();
        crouchHeight = in.readShort();
        bodyWidth = in.readShort();
        bodyHeight = in.readShort();
        reachWidth = in.readShort();
        reachHeight = in.readShort();
        // The last short of the record, so the stream now sits at the start of the next record and
        // records can be read back to back from one stream.
        transformInvincibility = in.readShort();
    }
}
