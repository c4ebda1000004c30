package game.data;

import game.GameData;

/**
 * A timed boost held by the player: in skill mode 1 it multiplies the damage, in mode 2 it adds to
 * the speed and sets the ammo of each weapon taken up.
 */
public class Buff {
    private int damageFactor;
    private int speedBonus;
    private int volleys;

    public int getDamageFactor() {
        return damageFactor;
    }

    public int getSpeedBonus() {
        return speedBonus;
    }

    /**
     * The ammo is counted in shots, so it is the buff's volleys times the shots per volley of the
     * weapon with that id.
     */
    public int getAmmoFor(int weaponId) {
        return volleys * GameData.getInstance().findWeaponType(weaponId).shotsPerVolley;
    }
}
