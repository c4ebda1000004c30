package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testutil.GameDriver.*;

import org.junit.Test;

import app.core.FixedMath;
import app.sprite.SpriteManager;
import app.sprite.SpriteState;
import game.actor.Bridge;
import game.actor.MenuPanel;
import game.actor2.BossBase;
import game.actor2.GameState;
import game.actor2.Mover;
import game.anim.ShiftRect;

/** Jobs of worlds 2 to 4 through the real GameMidlet: a stage of each world, the bosses, the ending. */
public class WorldsJobsTest {

    private static final Byte PLAY = new Byte((byte) 2), COUNT = new Byte((byte) 3);

    /** Past the loading screen of the stage being entered, into play. */
    private static GameController play() {
        GameController controller = GameController.getInstance();
        waitFor(controller, "state", new Byte((byte) 1));
        StageFlowJobsTest.pastLoading(controller);
        return controller;
    }

    /**
     * A fresh game in play on stage w-s. The stage is entered between two frames: the controller
     * (a singleton the new MIDlet keeps in this JVM) may still be on the count screen, whose images
     * the entry releases.
     */
    static GameController enter(final int w, final int s) {
        start();
        title();
        onGameThread(new Runnable() {
            public void run() {
                GameController.getInstance().enterStageFromMenu(w, s);
            }
        });
        return play();
    }

    /** Walks right into the exit zone at the far end of a 40-tile stage, until play ends there. */
    static void walkToExit() {
        GameController controller = GameController.getInstance();
        for (int i = 0; i < 60 && GameCanvas.getInstance().getState() == 8 && PLAY.equals(get(controller, "state")); i++) {
            press(RIGHT, 200);
        }
    }

    @Test
    public void aStageOfEachWorldLoadsFromTheLevelMapAndIsLeft() {
        for (int w = 2; w <= 4; w++) {
            start();
            title();
            SaveData save = SaveData.getInstance();
            GameState state = save.loadPlayerState();
            state.x = w;                                   // the map pointer starts on w-1
            state.y = 1;
            save.savePlayerState(state);
            save.saveLevelData();
            save.unlockLevel(w, 1);
            SaveData.setHasRecord(true);
            choose(1);
            waitState(6);
            tap(FIRE);
            waitState(8);
            GameController controller = play();
            assertEquals(w, controller.worldId);
            assertEquals(w == 2 ? 5 : 6, controller.stageId);   // the world's story stage first
            walkToExit();
            waitFor(controller, "state", COUNT);
            assertTrue(save.isLevelOpen(w, 1));
            for (int i = 0; i < 40 && controller.stageId != 1; i++) {
                tap(FIRE);                                 // fill the tally, then "next level"
            }
            assertEquals(w, controller.worldId);          // the next stage in the game's order: w-1
            assertEquals(1, controller.stageId);
            play();
            assertEquals(new Integer(20), get(BattleHud.class, "originX"));      // the HUD that 3-6 shifts stands back
            assertEquals(new Integer(80), get(BattleHud.class, "hudOriginX"));
        }
    }

    /**
     * Each from just above its half-health phase, through it, by keys: the cannon and the turret
     * to their defeat; the guard, which can't be hit there, stops the player, and its trigger 2
     * ends the stage.
     */
    @Test
    public void theBossesOfWorlds2To4AreWonThroughTheirHalfHealthPhaseAndTheWorldTallyFollows() {
        int[][] stages = {{2, 4, 21}, {3, 5, 21}, {4, 5, 25}};  // half health: 20, 20, 24 of 40
        String[] bosses = {"CharacterActor", "BossStageOne", "BossStageTwo"};
        for (int i = 0; i < stages.length; i++) {
            GameController controller = enter(stages[i][0], stages[i][1]);
            BossBase boss = GameData.getInstance().activeBoss;
            assertEquals("game.actor2." + bosses[i], boss.getClass().getName());
            if (i == 0) {                                  // the cannon's idle step leads to its attack, which ends
                waitFor(boss, "action", new Byte((byte) 11));
                waitFor(boss, "action", new Byte((byte) 7));
            }
            assertEquals(i != 1, StageExitJobsTest.winByAttacks(boss, stages[i][2]));
            assertTrue(boss.phaseOneDone);
            waitFor(controller, "state", COUNT);
            assertEquals(stages[i][0], controller.worldId);
            int[] next = GameController.stageAfter(stages[i][0], stages[i][1]);
            assertTrue(SaveData.getInstance().isLevelOpen(next[0], next[1]));
        }
    }

    @Test
    public void theLastStageRaisesTheEndingWhoseTextScrollsThenAnyKeyGoesToTheTitle() {
        enter(4, 7);
        walkToExit();
        waitState(20);
        GameCanvas canvas = GameCanvas.getInstance();
        waitFor(canvas, "screenMode", new Byte((byte) 2));  // the epilogue has scrolled by
        sleep(200);
        int y = ((Number) get(canvas, "textY")).intValue();
        press(UP, 400);                                    // UP scrolls the closing screen back
        assertTrue(((Number) get(canvas, "textY")).intValue() > y);
        press(DOWN, 1500);                                 // DOWN speeds it up
        waitFor(canvas, "textY", get(canvas, "screenTop"));
        tap(FIRE);
        waitState(5);
    }

    @Test
    public void aBridgeSpansItsPointsAndAFloodFillsTheRowsOverIt() {
        enter(2, 1);
        Game level = Game.getInstance();
        Bridge bridge = (Bridge) level.backgroundList.elementAt(0);
        assertEquals(Boolean.TRUE, get(bridge, "horizontal"));       // both points on row 16
        assertEquals(6 * 16, ((ShiftRect) get(bridge, "body")).getRect().width);
        // the flood: a 2 x 2 tile frame on cell 24, 18
        for (int col = 24; col <= 25; col++) {
            for (int row = 16; row <= 17; row++) {
                assertEquals(7, Mover.terrain.getTileFlags(col, row));
            }
        }
        assertEquals(0, Mover.terrain.getTileFlags(24, 15));
    }

    @Test
    public void aCannonShowsTheStepCursorsThatItsStartAngleAllows() {
        enter(2, 2);                                       // the stage's load resets the cannon to its start
        MenuPanel cannon = (MenuPanel) Game.getInstance().menuPanelList.elementAt(0);
        assertEquals(Boolean.TRUE, get(cannon, "rotateUpArrow.visible"));    // steps 0, 45, 90 from 45:
        assertEquals(Boolean.TRUE, get(cannon, "rotateDownArrow.visible"));   // a step each way
    }

    /** Per state of 3-2's three blister lanes, read between two frames: lane, frame timer (-1 idle), y, step's y and length. */
    private static long[][] blisters() {
        final long[][] read = new long[17][];
        onGameThread(new Runnable() {
            public void run() {
                SpriteManager[] lanes = ItemLayer.getInstance().blisterGroups;
                int k = 0;
                for (int i = 0; i < lanes.length; i++) {
                    SpriteState[] states = lanes[i].getStates();
                    for (int s = 0; s < states.length; s++) {
                        SpriteState b = states[s];
                        read[k++] = new long[]{i, b.active ? b.life : -1, b.position.y, b.velocity.y, b.velocity.magnitude()};
                    }
                }
            }
        });
        return read;
    }

    /** Each new life draws its step anew within its lane's range, and each frame moves the blister by it. */
    @Test
    public void theBlisterLanesMoveEachFrameByAStepThatEachLifeDrawsWithinItsRange() {
        enter(3, 2);
        long[] most = {FixedMath.parse("2.6"), FixedMath.parse("3.1"), FixedMath.parse("6.1")};  // the ranges, and rounding
        long[][] last = blisters();
        boolean[] refilled = new boolean[last.length];
        int left = last.length, moves = 0;
        for (long end = System.currentTimeMillis() + 60000; left > 0 && System.currentTimeMillis() < end; sleep(10)) {
            long[][] now = blisters();
            for (int k = 0; k < now.length; k++) {
                if (now[k][1] >= 0 && now[k][1] == last[k][1] - 1) {   // one frame on, in the same life
                    assertEquals(last[k][2] + now[k][3], now[k][2]);
                    moves++;
                }
                if (last[k][1] >= 0 && now[k][1] > last[k][1] && !refilled[k]) {
                    refilled[k] = true;
                    left--;
                }
                if (refilled[k] && now[k][1] >= 0) {
                    assertTrue("lane " + now[k][0] + " step " + now[k][4], now[k][4] <= most[(int) now[k][0]]);
                }
            }
            last = now;
        }
        assertEquals(0, left);
        assertTrue(moves > 0);
    }
}
