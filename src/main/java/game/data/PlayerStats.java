package game.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Prop type, one record of propType.std, looked up by its int id: the pickups found in levels and
 * the items sold in the shop. effect picks the effect (1 money, 2 none, 3 health, 4 blessing,
 * 5 and 7 power, 6 weapon), spriteIndex the pickup art (0 none), and role whether the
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
    public short role;
    public short effect;
    public short bodyFrame;
    public short actionOffset;
    private short count;
    private short money;
    private short health;
    private short power;
    private short blessingHealth;

    /**
     * Reads the int id, then the other fields in declaration order, each a short.
     */
    public void read(DataInputStream in) throws IOException {
        id = in.readInt();
        spriteIndex = in.readShort();
        role = in.readShort();
        effect = in.readShort();
        bodyFrame = in.readShort();
        actionOffset = in.readShort();
        count = in.readShort();
        money = in.readShort();
        health = in.readShort();
        power = in.readShort();
        blessingHealth = in.readShort();
    }

    /** What a role-1 prop adds to the level total. */
    public int getCount() {
        return count;
    }

    /** Money given by an effect-1 prop. */
    public int getMoney() {
        return money;
    }

    /** Health given by an effect-3 prop. */
    public int getHealth() {
        return health;
    }

    /** Power given by an effect-5 or effect-7 prop. */
    public int getPower() {
        return power;
    }

    /** Health given back by an effect-4 blessing when it is used. */
    public int getBlessingHealth() {
        return blessingHealth;
    }
}
