/*
 * Loads the game's data files once by calling GameCanvas's private loadDataFiles through
 * reflection, then checks values that land in static Mover fields, in the shared GameData instance
 * and in EntityManager. Each test reads a group of tables by the id or key hash its users look
 * them up with, so the numbers pinned here are those of the bundled data files.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

import game.actor2.Mover;
import game.data.PlayerStats;
import game.data.SaveSlot;
import game.data.SpriteSheet;
import game.data.UnitDef;
import game.data.WeightedTable;
import testutil.Emulator;

/** The /r5 tables as GameCanvas.loadDataFiles reads them, seen through the lookups their users make. */
public class DataTablesTest {

    private static GameData data;

    @BeforeClass
    public static void load() throws Exception {
        Emulator.start();
        Method m = GameCanvas.class.getDeclaredMethod("loadDataFiles", new Class[0]);
        m.setAccessible(true);
        // A fresh GameCanvas is made only to call the loader; the tables are then read from the
        // GameData and EntityManager instances.
        m.invoke(new GameCanvas(), new Object[0]);
        data = GameData.getInstance();
    }

    @Test
    public void systemBytesAndPlayerFormsByIndex() {
        assertEquals(2, Mover.gravity);
        assertEquals(1, Mover.stepUnit);
        assertEquals(12, Mover.maxFallSpeed);
        assertEquals(2, Mover.friction);
        // BattleUnit takes form n from playerTypes[n - 1]
        assertEquals(2, data.playerTypes.length);
        assertEquals(100, data.playerTypes[0].attackPercent);
        assertEquals(150, data.playerTypes[1].attackPercent);
        assertEquals(30, data.playerTypes[1].transformInvincibility);
    }

    @Test
    public void bossFileHoldsFourTablesBackToBack() {
        // Four lookups by id 1 into tables read one after another; no action has id 2, so
        // findAction returns null.
        assertEquals(12, data.findAction(1).actionSlots.length);
        assertEquals(11, data.findShop(1).actionSlots.length);
        assertArrayEquals(new short[] {6, 7}, data.findWeapon(1).weaponIds);
        assertEquals(-30, data.findSkill(1).fireOffsetY);
        assertNull(data.findAction(2));
    }

    @Test
    public void enemyChainFromFactoryToType() {
        // GameData.collectEnemyArtIds: factory -> groups -> enemy data -> enemy type
        SpriteSheet factory = data.findEnemyFactory(1);
        assertArrayEquals(new short[] {5, 10}, data.findEnemyFactory(2).spawnPointX);
        // groupIds[1] is the second group of factory 1, whose unitIds are 2 and 3.
        assertArrayEquals(new short[] {2, 3}, data.findEnemyGroup(factory.groupIds[1]).unitIds);
        UnitDef hopper = data.findEnemyData(2);
        // enemyType.std is read before enemyData.std, so the type is linked
        assertSame(data.findEnemyType(2), hopper.template);
        assertEquals(3, hopper.weaponIds[0]);
        assertEquals(1, hopper.dropTableId);
    }

    @Test
    public void weaponsShotsPropsAndPackages() {
        // Weapon types are keyed by a hash held in SaveSlot rather than by a small id.
        SaveSlot shiTou = data.findWeaponType(SaveSlot.shiTouKeyHash);
        // Weapon looks up its shot type by the weapon's shotType
        assertEquals(1, data.findShotType(shiTou.shotType).id);
        assertEquals(-1, data.findWeaponType(SaveSlot.quanTouKeyHash).volleys);
        EntityManager entities = EntityManager.getInstance();
        assertEquals(10, entities.findPropType(PlayerStats.jinBiHash).getCount());
        assertEquals(5, entities.findPropType(PlayerStats.nvShenJuanGuHash).getBlessingHealth());
        WeightedTable soul = entities.findPackage(2);
        // The assert expects prop 5 whichever index rollIndex picks from package 2.
        assertEquals(5, soul.getPropId(soul.rollIndex()));
    }
}
