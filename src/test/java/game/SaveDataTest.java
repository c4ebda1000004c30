/*
 * Writes SaveData's record stores and reads them back, going through ArrayUtil's raw stores where
 * the layout matters. setUp starts the emulator once and loads the player types, because
 * loadPlayerState builds its defaults from playerTypes[0]. All tests share one SaveData instance
 * and the stores, so each test uses stages and stores that the other tests leave alone.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import app.core.ArrayUtil;
import game.actor2.GameState;
import testutil.Emulator;

/** SaveData's record stores written and read back. */
public class SaveDataTest {

    private static SaveData save;

    @BeforeClass
    public static void setUp() {
        Emulator.start();
        new GameCanvas().loadDataFile("playerType.std", (byte) 2);
        save = SaveData.getInstance();
    }

    @Test
    public void optionsDefaultThenReadBack() {
        SaveData.loadOptions();
        // These are the values loadOptions gives before anything in this class has saved options.
        assertEquals(60, SaveData.optionLevel);
        assertTrue(SaveData.optionSound);
        SaveData.optionLevel = 24;
        SaveData.optionSound = false;
        SaveData.saveOptions();
        // The fields are scrambled before reloading, so the asserts prove the values came from the
        // store and not from memory.
        SaveData.optionLevel = 0;
        SaveData.optionSound = true;
        SaveData.loadOptions();
        assertEquals(24, SaveData.optionLevel);
        assertFalse(SaveData.optionSound);
    }

    @Test
    public void levelOpenIsOneFlagPerStageInStageOrder() throws Exception {
        save.unlockLevel(2, 3);
        byte[] flags = ArrayUtil.readStore("levelOpen");
        // One byte per stage, 21 stages. World 1 has 3 stages, so 2-3 is at index 3 + 2 = 5.
        assertEquals(21, flags.length);
        assertEquals(1, flags[3 + 2]);
        flags = new byte[21];
        // World 2 holds 5 stages at indices 3 to 7, so index 3 + 5 = 8 is 3-1.
        flags[3 + 5] = 1;
        ArrayUtil.writeStore("levelOpen", flags);
        save.loadLevelOpen();
        assertTrue(save.isLevelOpen(3, 1));
        // The rewritten array has no flag for 2-3, so loadLevelOpen replaces the flags in memory
        // rather than merging with them.
        assertFalse(save.isLevelOpen(2, 3));
    }

    @Test
    public void levelResultsReadBackInPlace() {
        save.getLevelData(2, 1).elapsed = 700;
        save.getLevelData(2, 1).rank = 3;
        save.saveLevelData();
        save.getLevelData(2, 1).elapsed = 0;
        save.getLevelData(2, 1).rank = 0;
        save.loadLevelData();
        assertEquals(700, save.getLevelData(2, 1).elapsed);
        assertEquals(3, save.getLevelData(2, 1).rank);
        // Only stage 2-1 was set; 1-3 keeps 0, so each stage's result is written and read back in
        // its own place.
        assertEquals(0, save.getLevelData(1, 3).elapsed);
    }

    @Test
    public void playerDataDefaultThenReadBack() throws Exception {
        // No test in this class writes player data before this point, so the load below falls back
        // to defaults.
        assertNull(ArrayUtil.readStore("playerData"));
        GameState state = save.loadPlayerState();
        assertEquals(GameData.getInstance().playerTypes[0].startHealth, state.health);
        assertArrayEquals(new int[] {1, 2, 5}, state.weapons);
        state.x = 40;
        state.form = 2;
        // A shorter weapon array still reads back whole, so its length is stored along with the
        // values.
        state.weapons = new int[] {1, 3};
        state.currentWeapon = 3;
        save.savePlayerState(state);
        state = save.loadPlayerState();
        assertEquals(40, state.x);
        assertEquals(2, state.form);
        assertArrayEquals(new int[] {1, 3}, state.weapons);
        assertEquals(3, state.currentWeapon);
    }
}
