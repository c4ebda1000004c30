/*
 * Drives the real game from the title screen after a saved record has been written, using the
 * GameDriver helpers to press keys and poll fields. Every test first calls titleWithRecord, which
 * stores a cleared first boss: player state, a result for 1-3, 2-1 unlocked, the record flag and
 * the options. The first test confirms a new game and checks which stores are wiped and which
 * stay. The other two tests continue into the level map (state 6), and the last one plays into a
 * world tally.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testutil.GameDriver.*;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import app.core.ArrayUtil;

/** Title jobs that start from a saved record: new game's confirm, continue's level map and its world's tally. */
public class RecordJobsTest {

    /**
     * Boxed values of GameController's state field (1 while loading, 3 on the count screen), so
     * waitFor and get can compare them as objects.
     */
    private static final Byte LOADING = new Byte((byte) 1), COUNT = new Byte((byte) 3);

    /** A fresh game with the stores a cleared first boss leaves: player, results, 2-1 open, the flag. */
    private static void titleWithRecord() {
        start();
        title();                                           // the player's defaults need the loaded tables
        SaveData save = SaveData.getInstance();
        // Writing the defaults back makes the "playerData" store exist, so the new-game test can
        // see the wipe remove it.
        save.savePlayerState(save.loadPlayerState());
        // A nonzero result gives the wipe something visible to reset: the new-game test expects 0
        // here afterwards.
        save.getLevelData(1, 3).elapsed = 700;             // the first boss's result
        save.saveLevelData();
        save.unlockLevel(2, 1);
        // The flag is set in memory and then stored, because the new-game test checks both
        // getHasRecord and the "hasRecord" store's first byte.
        SaveData.setHasRecord(true);
        SaveData.saveRecord();
        // Saved too, so the wipe can be shown to spare the options store.
        SaveData.saveOptions();
    }

    @Test
    public void newGameConfirmWipesTheRecordAndLoadsStage1_1() throws Exception {
        titleWithRecord();
        // The first title item leads to state 25, a confirm screen that the test leaves twice,
        // once each way.
        choose(0);
        waitState(25);
        tap(SOFT_RIGHT);                                   // back: the record stays
        waitState(5);
        assertNotNull(ArrayUtil.readStore("playerData"));
        choose(0);
        waitState(25);
        // Confirming moves on to state 8, and only after that are the stores gone.
        tap(SOFT_LEFT);
        waitState(8);
        assertNull(ArrayUtil.readStore("playerData"));
        assertNull(ArrayUtil.readStore("levelOpen"));
        assertNull(ArrayUtil.readStore("levelOver"));
        assertFalse(SaveData.getHasRecord());
        assertEquals(0, ArrayUtil.readStore("hasRecord")[0]);
        assertNotNull(ArrayUtil.readStore("option"));     // the options stay
        assertFalse(SaveData.getInstance().isLevelOpen(2, 1));
        assertEquals(0, SaveData.getInstance().getLevelData(1, 3).elapsed);   // not kept in memory to be written back
        // After the wipe the game loads stage 1 of world 1, shown by stageId 1 and then state 1.
        waitFor(GameController.getInstance(), "stageId", new Byte((byte) 1));
        waitFor(GameController.getInstance(), "state", LOADING);
        assertEquals(1, GameController.getInstance().worldId);
    }

    @Test
    public void continueOpensTheLevelMapWhereLockedCellsAreRefused() {
        titleWithRecord();
        // The second title item continues the record into state 6, the level map.
        choose(1);
        waitState(6);
        BattleHud hud = BattleHud.getInstance();
        waitFor(hud, "colPointer.world", new Integer(2));     // world 2, stage 1, once the map is built
        assertEquals(new Integer(1), get(hud, "colPointer.stage"));
        waitFor(hud, "colState", new Byte((byte) 2));
        // drawnText renders through the painter and returns a map whose keys are the strings
        // drawn, so containsKey checks for text on the map board.
        assertTrue(drawnText(new Painter() {
            public void paint(Graphics g) {
                BattleHud.getInstance().drawColScreen(g);
            }
        }).containsKey("\u70df\u5c18\u6797\u5730"));                            // the board names 2-1
        // A 250 ms hold still moves the pointer by exactly one cell, as the following assert
        // shows.
        press(RIGHT, 250);
        waitFor(hud, "colPointerMoving", Boolean.FALSE);
        assertEquals(new Integer(2), get(hud, "colPointer.stage"));     // one press, one cell
        tap(FIRE);
        // FIRE on a locked cell only raises colLocked; the state stays 6, so no stage load starts.
        waitFor(hud, "colLocked", Boolean.TRUE);                           // 2-2 is locked
        assertEquals(6, GameCanvas.getInstance().getState());
        tap(LEFT);
        waitFor(hud, "colPointer.stage", new Integer(1));
        waitFor(hud, "colPointerMoving", Boolean.FALSE);
        tap(FIRE);
        waitState(8);
        waitFor(GameController.getInstance(), "stageId", new Byte((byte) 5));   // 2-1 opens the world's story stage 2-5
        waitFor(GameController.getInstance(), "state", LOADING);
        assertEquals(2, GameController.getInstance().worldId);
    }

    @Test
    public void theWorldTallyTakesOneStepAPressAndPlayAgainLoadsTheStageWhole() {
        titleWithRecord();
        choose(1);
        waitState(6);
        press(FIRE, 200);                                  // 2-1 enters the world's story stage 2-5
        GameController controller = GameController.getInstance();
        StageFlowJobsTest.pastLoading(controller);
        WorldsJobsTest.walkToExit();
        waitFor(controller, "state", COUNT);
        BattleHud hud = BattleHud.getInstance();
        // Each FIRE press hurries the count; the loop is capped at 10 presses and stops once
        // countFinished turns true.
        for (int i = 0; i < 10 && Boolean.FALSE.equals(get(hud, "countFinished")); i++) {
            press(FIRE, 150);
        }
        waitFor(hud, "countFinished", Boolean.TRUE);
        // Three presses of different lengths each move the pointer exactly once between two items:
        // index 1, then 0, then 1, which is (i + 1) % 2.
        int[] lengths = {60, 200, 300};
        for (int i = 0; i < lengths.length; i++) {
            press(RIGHT, lengths[i]);
            assertEquals(new Integer((i + 1) % 2), get(hud, "pointer.index"));
        }
        // The pointer is back on index 1 after three presses, and confirming there reloads stage 5
        // of the same world from the start.
        press(FIRE, 200);                                  // "play again"
        waitFor(controller, "state", LOADING);
        assertEquals(5, controller.stageId);
        StageFlowJobsTest.pastLoading(controller);
    }
}
