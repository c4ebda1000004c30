package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static testutil.GameDriver.*;

import org.junit.Test;

import app.core.ArrayUtil;

/** Title jobs that start from a saved record: new game's confirm, continue's level map. */
public class RecordJobsTest {

    private static final Byte LOADING = new Byte((byte) 1);

    /** A fresh game with the stores a cleared first boss leaves: player, results, 2-1 open, the flag. */
    private static void titleWithRecord() {
        start();
        title();                                           // the player's defaults need the loaded tables
        SaveData save = SaveData.getInstance();
        save.setState(save.createState());
        save.saveLevelData();
        save.unlockLevel(2, 1);
        SaveData.setHasRecord(true);
        SaveData.saveRecord();
    }

    @Test
    public void newGameConfirmWipesTheRecordAndLoadsStage1_1() throws Exception {
        titleWithRecord();
        choose(0);
        waitState(25);
        tap(SOFT_RIGHT);                                   // back: the record stays
        waitState(5);
        assertNotNull(ArrayUtil.readStore("playerData"));
        choose(0);
        waitState(25);
        tap(SOFT_LEFT);
        waitState(8);
        assertNull(ArrayUtil.readStore("playerData"));
        assertNull(ArrayUtil.readStore("levelOpen"));
        assertNull(ArrayUtil.readStore("levelOver"));
        assertFalse(SaveData.getHasRecord());
        assertEquals(0, ArrayUtil.readStore("hasRecord")[0]);
        waitFor(GameController.getInstance(), "stageId", new Byte((byte) 1));
        waitFor(GameController.getInstance(), "state", LOADING);
        assertEquals(1, GameController.getInstance().worldId);
    }

    @Test
    public void continueOpensTheLevelMapWhereLockedCellsAreRefused() {
        titleWithRecord();
        choose(1);
        waitState(6);
        BattleHud hud = BattleHud.getInstance();
        assertEquals(new Integer(2), get(hud, "colPointer.anchorX"));     // world 2, stage 1
        assertEquals(new Integer(1), get(hud, "colPointer.anchorY"));
        tap(RIGHT);
        waitFor(hud, "colPointer.anchorY", new Integer(2));
        waitFor(hud, "colPointerMoving", Boolean.FALSE);
        tap(FIRE);
        waitFor(hud, "colLocked", Boolean.TRUE);                           // 2-2 is locked
        assertEquals(6, GameCanvas.getInstance().getState());
        tap(LEFT);
        waitFor(hud, "colPointer.anchorY", new Integer(1));
        waitFor(hud, "colPointerMoving", Boolean.FALSE);
        tap(FIRE);
        waitState(8);
        waitFor(GameController.getInstance(), "stageId", new Byte((byte) 5));   // 2-1 opens the world's story stage 2-5
        waitFor(GameController.getInstance(), "state", LOADING);
        assertEquals(2, GameController.getInstance().worldId);
    }
}
