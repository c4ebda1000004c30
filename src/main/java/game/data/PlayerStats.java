package game.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Prop type, one record of propType.std, looked up by its int id: the pickups found in levels and
 * the items sold in the shop. level picks the effect (1 money, 2 none, 3 health, 4 blessing,
 * 5 and 7 power, 6 weapon), spriteIndex the pickup art (0 none), and state whether the
 * prop counts toward the level total (1) or is ticked as an animated prop (2).
 */
public class PlayerStats {
    public static final int jinBiHash = 1;
    public static final int shiTouHash = 2;
    public static final int yuQiangHash = 3;
    public static final int riShiHash = 4;
    public static final int senLinZhiHunHash = 5;
    public static final int shuiZhiHunHash = 6;
    public static final int tianKongZhiHunHash = 7;
    public static final int guoShiHash = 8;
    public static final int hp1Hash = 11;
    public static final int hp2Hash = 12;
    public static final int qianLiYaoHash = 13;
    public static final int shenYuanGuoShiHash = 14;
    public static final int shenYuanJingHuaHash = 15;
    public static final int nvShenJuanGuHash = 16;
    public static final int key1Hash = 21;
    public static final int key2Hash = 22;
    public static final int key3Hash = 23;

    public int id;
    public short spriteIndex;
    public short state;
    public short level;
    public short maxLevel;
    public short minLevel;
    private short count;
    private short maxHp;
    private short attack;
    private short defense;
    private short value;

    /**
     * Reads the int id, then the other fields in declaration order, each a short.
     */
    public void read(DataInputStream in) throws IOException {
        id = in.readInt();
        spriteIndex = in.readShort();
        state = in.readShort();
        level = in.readShort();
        maxLevel = in.readShort();
        minLevel = in.readShort();
        count = in.readShort();
        maxHp = in.readShort();
        attack = in.readShort();
        defense = in.readShort();
        value = in.readShort();
    }

    /** What a state-1 prop adds to the level total. */
    public int getCount() {
        return count;
    }

    /** Money given by a level-1 prop. */
    public int getMaxHp() {
        return maxHp;
    }

    /** Health given by a level-3 prop. */
    public int getAttack() {
        return attack;
    }

    /** Power given by a level-5 or level-7 prop. */
    public int getDefense() {
        return defense;
    }

    /** Health given back by a level-4 blessing when it is used. */
    public int getValue() {
        return value;
    }
}
