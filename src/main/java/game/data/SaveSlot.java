package game.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Weapon type, one record of weaponType.std, looked up by saveVersion (the weapon id). It gives the
 * default shot type (timestamp), the damage (hp), the shots per volley with the angle of each
 * (itemIds), the volleys (mapId, negative for no limit), the trajectory kind (1 accelerated, 2
 * linear) with its speed and acceleration, the HUD key, and the settings the projectile reads:
 * rangeA (speed limit, negative for none), shiTou1JqHash (push), shiTou1Hash and yuQiang1Hash (bar
 * flags), configId (bar mask) and tierIds (bar weapon). The ids below are the five weapons.
 */
public class SaveSlot {
    public static final int quanTouKeyHash = 1;
    public static final int riShiKeyHash = 2;
    public static final int shiTouKeyHash = 3;
    public static final int yuQiangKeyHash = 4;
    public static final int diZiKeyHash = 5;

    public int saveVersion;
    public short timestamp;
    public short hp;
    public short itemCount;
    public short[] itemIds;
    public short mapId;
    public short kind;
    public short playerLevel;
    public short gold;
    public short target;
    public short rangeA;
    public short shiTou1JqHash;
    public short shiTou1Hash;
    public short yuQiang1Hash;
    public short[] configId;
    public short tierIds;

    /**
     * Reads the fields in declaration order, each a short. itemCount is the count of itemIds that
     * follow it, and configId is a short count followed by that many shorts.
     */
    public void read(DataInputStream in) throws IOException {
        saveVersion = in.readShort();
        timestamp = in.readShort();
        hp = in.readShort();
        itemCount = in.readShort();
        itemIds = new short[itemCount];
        for (int i = 0; i < itemCount; i++) {
            itemIds[i] = in.readShort();
        }
        mapId = in.readShort();
        kind = in.readShort();
        playerLevel = in.readShort();
        gold = in.readShort();
        target = in.readShort();
        rangeA = in.readShort();
        shiTou1JqHash = in.readShort();
        shiTou1Hash = in.readShort();
        yuQiang1Hash = in.readShort();
        configId = new short[in.readShort()];
        for (int i = 0; i < configId.length; i++) {
            configId[i] = in.readShort();
        }
        tierIds = in.readShort();
    }
}
