package game.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Weapon type, one record of weaponType.std, looked up by id (the weapon id). It gives the
 * default shot type, the damage, the shots per volley with the angle of each (shotAngles), the
 * volleys (negative for no limit), the trajectory (1 accelerated, 2 linear) with its speed and
 * acceleration, the HUD key, and the settings the projectile reads: speedLimit (negative for
 * none), push, the two bar flags, barMask and barWeapon. The ids below are the five weapons.
 */
public class SaveSlot {
    public static final int quanTouKeyHash = 1;
    public static final int riShiKeyHash = 2;
    public static final int shiTouKeyHash = 3;
    public static final int yuQiangKeyHash = 4;
    public static final int diZiKeyHash = 5;

    public int id;
    public short shotType;
    public short damage;
    public short shotsPerVolley;
    public short[] shotAngles;
    public short volleys;
    public short trajectory;
    public short speed;
    public short acceleration;
    public short hudKey;
    public short speedLimit;
    public short push;
    public short barEnabled;
    public short barVisible;
    public short[] barMask;
    public short barWeapon;

    /**
     * Reads the fields in declaration order, each a short. shotsPerVolley is the count of shotAngles
     * that follow it, and barMask is a short count followed by that many shorts.
     */
    public void read(DataInputStream in) throws IOException {
        id = in.readShort();
        shotType = in.readShort();
        damage = in.readShort();
        shotsPerVolley = in.readShort();
        shotAngles = new short[shotsPerVolley];
        for (int i = 0; i < shotsPerVolley; i++) {
            shotAngles[i] = in.readShort();
        }
        volleys = in.readShort();
        trajectory = in.readShort();
        speed = in.readShort();
        acceleration = in.readShort();
        hudKey = in.readShort();
        speedLimit = in.readShort();
        push = in.readShort();
        barEnabled = in.readShort();
        barVisible = in.readShort();
        barMask = new short[in.readShort()];
        for (int i = 0; i < barMask.length; i++) {
            barMask[i] = in.readShort();
        }
        barWeapon = in.readShort();
    }
}
