package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testutil.GameDriver.*;

import org.junit.Test;

import app.core.ArrayUtil;
import game.actor2.BattleUnit;
import game.actor2.BossBase;
import game.actor2.BossStageOne;
import game.actor2.BossStageTwo;
import game.actor2.CharacterActor;
import game.actor2.GameState;
import game.actor2.SkillActor;
import testutil.Emulator;

/**
 * Stage exits of the real GameMidlet: 1-1 to 1-2 with the saves and the tally, the boss of 1-3 and
 * the way on to world 2, the level map after a new start; and the stage order they rest on.
 */
public class StageExitJobsTest {

    private static final Byte LOADING = new Byte((byte) 1), COUNT = new Byte((byte) 3), CLOSING = new Byte((byte) 13);

    /** Presses through the count screen's three rows, then confirms "next level". */
    private static void countAndGoOn(GameController controller) {
        waitFor(controller, "state", COUNT);
        BattleHud hud = BattleHud.getInstance();
        for (int i = 0; i < 10 && Boolean.FALSE.equals(get(hud, "countFinished")); i++) {
            tap(FIRE);                                         // each press shows the next row in full
        }
        waitFor(hud, "countFinished", Boolean.TRUE);
        tap(FIRE);
        waitFor(controller, "state", LOADING);
    }

    private static void addKills(final int kills) {
        onGameThread(new Runnable() {
            public void run() {
                GameData.getInstance().player.kills.add(kills);
            }
        });
    }

    /** One press toward x (a long one when far), or none (a wait as long) within 12 px of it. */
    private static void walkTo(int x) {
        int d = x - GameData.getInstance().player.getPosX();
        if (d > 12 || d < -12) {
            press(d > 0 ? RIGHT : LEFT, d > 60 || d < -60 ? 300 : 100);
        } else {
            sleep(160);
        }
    }

    /**
     * Stands within 2 px of x: backs off first when too near for a step (10 px, then 3 a frame),
     * then holds the key toward x till it is there.
     */
    private static void standAt(int x) {
        BattleUnit player = GameData.getInstance().player;
        int d = x - player.getPosX();
        if (d > 3 || d < -3) {
            if (d < 16 && d > -16) {
                press(d > 0 ? LEFT : RIGHT, 100);
            }
            int key = x > player.getPosX() ? RIGHT : LEFT;
            down(key);
            for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end
                    && (key == RIGHT ? x - player.getPosX() : player.getPosX() - x) > 1; ) {
                sleep(5);
            }
            up(key);
        }
        sleep(160);
    }

    /** Walks up to the boss, or when beside it turns to it and attacks (FIRE). */
    private static void attack(BossBase boss) {
        BattleUnit player = GameData.getInstance().player;
        int gap = boss.getPosX() - player.getPosX();
        if (gap > 30 || gap < -30) {
            press(gap > 0 ? RIGHT : LEFT, 200);
        } else {
            if (player.getDirection() != (gap > 0 ? 4 : 3)) {
                press(gap > 0 ? RIGHT : LEFT, 100);
            }
            press(FIRE, 100);
        }
    }

    /**
     * Leaves the boss hp health, then plays by keys: walks up to the boss and attacks while it can
     * be hit, else waits: between the hero's rows of bullets (every 120 px from 0); at the far end
     * from the cannon as it dashes there, else beside it; by the guard or turret 20 px in front as
     * it throws (its shots start 40 px out and fly forward), between its rows of darts (every 45 px
     * from 0 and from 30: 16 past a 45), else 50 px out, clear of its idle's slam, which it leaves
     * 6 frames before a hurt ends; else 70 px in front. Till the boss is down or the stage closes,
     * within 150 s; true when the attacks brought it down.
     */
    static boolean winByAttacks(final BossBase boss, final int health) {
        final BattleUnit player = GameData.getInstance().player;
        boolean boss3 = boss instanceof BossStageOne || boss instanceof BossStageTwo;
        onGameThread(new Runnable() {
            public void run() {
                boss.health.setValue(health);
            }
        });
        for (long end = System.currentTimeMillis() + 150000; System.currentTimeMillis() < end
                && boss.health.getValue() > 0 && !CLOSING.equals(get(GameController.getInstance(), "state")); ) {
            int x = boss.getPosX();
            if (boss instanceof CharacterActor && (boss.isSolid() ? Math.abs(x - player.getPosX()) >= 150
                    : boss.getAction() == 2 || boss.getAction() == 3 || boss.getAction() == 7)) {
                walkTo(x < 240 ? 370 : 110);                   // its dash takes it to the other end
            } else if (boss instanceof CharacterActor && !boss.isSolid()) {
                walkTo(x < 240 ? x + 25 : x - 25);             // beside it, in the way of its idle's shot
            } else if (boss.isSolid() && !(boss3 && boss.stateTimer > boss.pauseTime - 6)) {
                attack(boss);
            } else if (boss instanceof SkillActor && (boss.getAction() == 7 || boss.getAction() == 8)) {
                walkTo(player.getPosX() / 120 * 120 + 60);
            } else if (boss3) {
                standAt(boss.getAction() != 11 ? x - 50 : boss.healthLevel == 0 ? x - 20 : (x - 45) / 45 * 45 + 16);
            } else {
                walkTo(x < 120 ? x + 70 : x - 70);
            }
        }
        return boss.health.getValue() <= 0;
    }

    @Test
    public void aBulletOfTheHeroBossHurtsThePlayerWhoThenBlinksAndWinsByDodgingTheNextRows() {
        WorldsJobsTest.enter(1, 3);
        BossBase boss = GameData.getInstance().activeBoss;
        BattleUnit player = GameData.getInstance().player;
        for (int i = 0; i < 30 && player.getPosX() < 230; i++) {
            walkTo(240);                                       // 240: in a row of bullets of any level
        }
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
                && boss.getAction() != 7; ) {                  // hit it as it walks by, till it dashes
            int gap = boss.getPosX() - player.getPosX();
            if (gap < 30 && gap > -30) {
                attack(boss);
            } else {
                walkTo(240);
            }
        }
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && player.health.getValue() == 10; ) {
            walkTo(240);                                       // the player stays in its bullets
        }
        assertEquals(9, player.health.getValue());
        assertTrue(!player.isSolid());
        assertTrue(winByAttacks(boss, 3));                     // a missed round ends the dash
    }

    @Test
    public void exitOf1_1SavesTheStageTalliesItAndLoads1_2() throws Exception {
        GameController controller = StageFlowJobsTest.play();
        for (int i = 0; i < 3; i++) {
            StageFlowJobsTest.moveTo(10 + i, 288);             // over three coins of 10
            sleep(200);
        }
        waitFor(GameData.getInstance().player, "totalScore", new Integer(30));
        addKills(2);
        int fullPower = GameData.getInstance().player.power.getMax();
        StageFlowJobsTest.moveTo(57, 288);                     // the exit zone
        waitFor(controller, "state", COUNT);
        assertTrue(SaveData.getInstance().isLevelOpen(1, 2));
        assertTrue(ArrayUtil.readStore("levelOpen") != null);
        GameState player = SaveData.getInstance().loadPlayerState();
        assertEquals(1, player.x);                             // playerData: the stage cleared
        assertEquals(1, player.y);
        assertEquals(30, player.score);                        // the gold carried on, and the power
        assertEquals(fullPower, player.power);                 // clearing 1-1 fills it in form 2
        SaveData save = SaveData.getInstance();
        save.getLevelData(1, 1).charge = 0;
        save.loadLevelData();                                         // levelOver, as the tally reads it
        GameState result = save.getLevelData(1, 1);
        assertEquals(2, result.kills);                         // kills
        assertEquals(30, result.charge);                       // gold earned
        assertEquals(0, result.elapsed);                       // relives
        assertTrue(result.enemyCount > 0 && result.maxScore > 0);
        int[] sum = new int[5];                                // the world's stages: kills, gold, relives, enemies, max
        for (int s = 1; s <= 3; s++) {
            GameState r = save.getLevelData(1, s);
            int[] values = {r.kills, r.charge, r.elapsed, r.enemyCount, r.maxScore};
            for (int i = 0; i < 5; i++) {
                sum[i] += values[i];
            }
        }
        int grade = sum[1] * 50 / sum[4] + sum[0] * 50 / sum[3] - sum[2] * 3;
        assertEquals(new Integer(grade), get(BattleHud.getInstance(), "gradeScore"));
        countAndGoOn(controller);
        for (int row = 0; row < 3; row++) {                    // each row settles on the digits of its sum
            int[] digits = BattleHud.getInstance().counters[row].getValues();
            int shown = 0;
            for (int i = digits.length - 1; i >= 0; i--) {
                shown = shown * 10 + digits[i];
            }
            assertEquals(sum[row], shown);
        }
        assertEquals(2, controller.stageId);
        StageFlowJobsTest.pastLoading(controller);
        assertEquals(1, controller.worldId);
    }

    @Test
    public void bossOf1_3IsWonThenTheWorldTallyLeadsTo2_5AndANewStartContinuesOnTheLevelMap() throws Exception {
        GameController controller = WorldsJobsTest.enter(1, 3);
        BossBase boss = GameData.getInstance().activeBoss;
        assertEquals("game.actor2.SkillActor", boss.getClass().getName());
        assertTrue(!SaveData.getHasRecord());
        assertTrue(winByAttacks(boss, 3));
        waitFor(controller, "state", new Byte((byte) 5));      // "stage recorded"
        assertTrue(SaveData.getHasRecord());
        assertEquals(1, ArrayUtil.readStore("hasRecord")[0]);
        countAndGoOn(controller);                              // world 1's tally
        assertEquals(2, controller.worldId);
        assertEquals(5, controller.stageId);
        assertTrue(SaveData.getInstance().isLevelOpen(2, 5));
        assertTrue(SaveData.getInstance().isLevelOpen(2, 1)); // 2-5 is special: 2-1 opens too
        waitFor(controller, "loadProgress", new Byte((byte) 100));

        restart();                                             // the records stay on the phone
        title();
        onGameThread(new Runnable() {
            public void run() {
                GameController.getInstance().resetScene();       // a new VM would have no stage either
            }
        });
        choose(1);
        waitState(6);
        BattleHud hud = BattleHud.getInstance();
        waitFor(hud, "colPointer.world", new Integer(2));    // on 2-1, once the map is built after state 6
        assertEquals(new Integer(1), get(hud, "colPointer.stage"));
        tap(FIRE);
        waitState(8);
        waitFor(controller, "stageId", new Byte((byte) 5));    // the world's story stage first
        assertEquals(2, controller.worldId);
        assertEquals(LOADING, get(controller, "state"));
    }

    @Test
    public void stageOrderRunsThroughAllStagesOnceAndSpecialStagesAreTheWorldOpenings() {
        byte[][] ids = GameConfig.stageIds;
        int w = 1, s = 1;
        String order = "";
        for (int i = 0; i < ids.length; i++) {
            order += w + "-" + s + " ";
            int[] next = GameController.stageAfter(w, s);
            w = next[0];
            s = next[1];
        }
        assertEquals("1-1 1-2 1-3 2-5 2-1 2-2 2-3 2-4 3-6 3-1 3-2 3-3 3-4 3-5 4-6 4-1 4-2 4-3 4-4 4-5 4-7 ",
                order);
        assertEquals("1-1", w + "-" + s);                      // and round again
        Emulator.start();
        String special = "";
        for (int i = 0; i < ids.length; i++) {
            if (GameController.getInstance().isSpecialStage(ids[i][0], ids[i][1])) {
                special += ids[i][0] + "-" + ids[i][1] + " ";
            }
        }
        assertEquals("1-1 2-5 3-6 4-6 4-7 ", special);
        for (int world = 1; world <= 4; world++) {                // the map's first cell opens the opening stage
            assertEquals(world == 1 ? 1 : world == 2 ? 5 : 6, GameController.storyStageOf(world)[1]);
        }
    }
}
