package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testutil.GameDriver.*;

import org.junit.Test;

import app.core.Config;
import game.actor2.BattleUnit;

/** Jobs inside stage 1-1 of the real GameMidlet: the in-game menu, the shop, dialogs and the story, game over. */
public class StageFlowJobsTest {

    static final Byte PLAY = new Byte((byte) 2);
    private static final Byte SHOP = new Byte((byte) 7), CONTINUE = new Byte((byte) 6);

    /** New game from the title, through 1-1's loading screen, into play. */
    static GameController play() {
        title();
        // a new start in this JVM keeps the controller singleton: its last stage goes, as in a new VM
        onGameThread(new Runnable() {
            public void run() {
                GameController.getInstance().resetScene();
            }
        });
        choose(0);
        waitState(8);
        GameController controller = GameController.getInstance();
        waitFor(controller, "state", new Byte((byte) 1));
        pastLoading(controller);
        return controller;
    }

    /** Waits for the loading screen to fill, then leaves it with a key, into play. */
    static void pastLoading(GameController controller) {
        waitFor(controller, "loadProgress", new Byte((byte) 100));
        for (int i = 0; i < 20 && controller.getState() == 1; i++) {
            tap(FIRE);                                         // any key ends the loading screen
        }
        waitFor(controller, "state", PLAY);
    }

    /** Puts the player's feet at this tile column and pixel row (288 is the floor of world 1). */
    static void moveTo(final int tileX, final int y) {
        onGameThread(new Runnable() {
            public void run() {
                GameData.getInstance().player.setPosXY(tileX * 16 + 8, y);
            }
        });
    }

    /** From the foot of 1-1's ladder (tile 35) UP is held until the player has climbed off its top onto the ledge. */
    static BattleUnit climbOntoTheLedge() {
        moveTo(35, 287);
        BattleUnit player = GameData.getInstance().player;
        down(UP);
        waitFor(player, "mode", new Byte((byte) 6));           // on the ladder
        waitFor(player, "routeId", new Short((short) 0));      // and off it at the top
        up(UP);
        waitFor(player, "mode", new Byte((byte) 1));
        assertEquals(191, player.getPosY());                   // standing on the ledge
        return player;
    }

    /** Opens the in-game menu with the left soft key and confirms the entry with this action. */
    private static void menuAction(int action) {
        GameCanvas canvas = GameCanvas.getInstance();
        tap(SOFT_LEFT);
        waitFor(canvas, "menuOpen", Boolean.TRUE);
        byte[] actions = (byte[]) get(GameCanvas.class, "bottomMenuActions");
        int row = 0;
        while (actions[row] != action) {
            row++;
        }
        for (int i = 0; i < row; i++) {
            tap(DOWN);
        }
        waitFor(canvas, "bottomMenu.cursor", new Integer(row));
        tap(SOFT_LEFT);
    }

    private static void waitPanelOpen() {
        waitFor(PlayerView.getInstance(), "controller.direction", new Byte((byte) 1));
    }

    @Test
    public void inGameMenuResumesRestartsOpensPanelsAndLeavesToTheTitleAfterItsConfirm() {
        GameController controller = play();
        GameCanvas canvas = GameCanvas.getInstance();
        menuAction(1);                                          // resume
        waitFor(canvas, "menuOpen", Boolean.FALSE);
        assertEquals(PLAY, get(controller, "state"));
        tap(SOFT_LEFT);
        waitFor(canvas, "menuOpen", Boolean.TRUE);
        assertEquals(new Integer(Config.centerX), get(canvas, "bottomLayout.centerX"));   // its rows stand at the screen's centre
        tap(SOFT_RIGHT);                                        // right soft resumes too
        waitFor(canvas, "menuOpen", Boolean.FALSE);
        moveTo(20, 288);
        menuAction(8);                                          // restart: the stage again from its door
        waitFor(controller, "state", new Byte((byte) 13));
        waitFor(controller, "state", PLAY);
        assertEquals(56, GameData.getInstance().player.getPosX());
        menuAction(2);                                          // shop
        waitFor(controller, "state", SHOP);
        waitPanelOpen();
        tap(SOFT_RIGHT);
        waitFor(controller, "state", PLAY);
        int[] panels = {3, 9, 4, 10};                           // options, help: back to play's menu
        for (int i = 0; i < panels.length; i += 2) {
            menuAction(panels[i]);
            waitState(panels[i + 1]);
            waitPanelOpen();
            tap(SOFT_RIGHT);
            waitState(8);
            assertTrue(canvas.menuOpen);
            tap(SOFT_RIGHT);
            waitFor(canvas, "menuOpen", Boolean.FALSE);
        }
        menuAction(7);                                          // main menu asks first
        waitFor(canvas, "confirmingExit", Boolean.TRUE);
        tap(SOFT_RIGHT);
        waitFor(canvas, "confirmingExit", Boolean.FALSE);
        assertTrue(canvas.menuOpen);
        tap(SOFT_LEFT);
        waitFor(canvas, "confirmingExit", Boolean.TRUE);
        tap(SOFT_LEFT);
        waitState(5);
        assertTrue(!canvas.menuOpen);
        assertTrue(!canvas.confirmingExit);
    }

    private static String message() {
        String[] lines = (String[]) get(ShopScreen.getInstance(), "message.lines");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            text.append(lines[i]);
        }
        return text.toString();
    }

    /** A soft key in the shop, then the shop state it leads to. */
    private static void press(int key, Byte state) {
        tap(key);
        waitFor(ShopScene.getInstance(), "state", state);
    }

    private static void set(final game.anim.Timer timer, final int value) {
        onGameThread(new Runnable() {
            public void run() {
                timer.setValue(value);
            }
        });
    }

    @Test
    public void shopRefusesAtFullHealthOrFullPowerAndWithoutGoldAndSellsAfterItsConfirm() {
        GameController controller = play();
        BattleUnit player = GameData.getInstance().player;
        Byte message = new Byte((byte) 3), confirm = new Byte((byte) 4), choose = new Byte((byte) 1);
        tap(SOFT_RIGHT);
        waitFor(controller, "state", SHOP);
        waitPanelOpen();
        press(SOFT_LEFT, message);                             // slot 0, a heal, at full health
        assertTrue(message().indexOf("\u8840\u91cf") >= 0);
        press(SOFT_LEFT, choose);                              // the message goes with left soft
        set(player.health, 1);
        press(SOFT_LEFT, message);                             // no gold
        assertTrue(message().indexOf("\u94b1\u4e0d\u591f") >= 0);
        press(SOFT_LEFT, choose);
        set(player.score, 620);
        press(SOFT_LEFT, confirm);
        press(SOFT_RIGHT, choose);                             // no: nothing bought
        assertEquals(620, player.score.getValue());
        press(SOFT_LEFT, confirm);
        press(SOFT_LEFT, choose);                              // yes
        assertEquals(620 - Game.prices[0], player.score.getValue());
        assertEquals(2, player.health.getValue());          // the heal healed
        tap(DOWN);
        tap(DOWN);                                             // slot 2, an energy item
        set(player.power, player.power.getMax());
        press(SOFT_LEFT, message);
        assertTrue(message().indexOf("\u80fd\u91cf") >= 0);
        press(SOFT_LEFT, choose);
        for (int i = 0; i < 3; i++) {
            tap(DOWN);                                         // slot 5, the goddess's blessing
        }
        press(SOFT_LEFT, confirm);
        press(SOFT_LEFT, choose);
        assertEquals(620 - Game.prices[0] - Game.prices[5], player.score.getValue());
        press(SOFT_LEFT, message);                             // blessed already
        assertTrue(message().indexOf("\u5973\u795e") >= 0);
        press(SOFT_LEFT, choose);
        tap(SOFT_RIGHT);                                       // the panel closes into play
        waitFor(controller, "state", PLAY);
    }

    @Test
    public void storyIsSkippedToTheTutorialCardAndBothDialogsAnswerTheSoftKeys() {
        GameController controller = play();
        moveTo(7, 288);                                        // the story zone
        waitFor(controller, "currentScene", PLAY);             // scene 2: a story runs
        assertTrue(controller.isStoryStage());
        tap(SOFT_RIGHT);
        waitFor(controller, "state", new Byte((byte) 15));     // continue or skip
        tap(RIGHT);
        tap(FIRE);
        waitFor(controller, "state", new Byte((byte) 9));      // skipped to the story's last step, the card
        tap(FIRE);
        waitFor(controller, "state", PLAY);
        waitFor(controller, "currentScene", new Byte((byte) 1));
        ChoiceDialog dialog = controller.dialogHandler;
        moveTo(14, 288);                                       // a speech dialog of two pages: play goes on
        waitFor(dialog, "stage", new Byte((byte) 2));
        assertTrue(!dialog.isBlocking());
        Byte choosing = new Byte((byte) 2);
        for (int i = 0; i < 12 && choosing.equals(get(dialog, "stage")); i++) {
            tap(FIRE);                                         // each page in full, then the next
            sleep(150);
        }
        waitFor(dialog, "stage", new Byte((byte) 0));          // the border fades out
        moveTo(28, 288);                                       // a box with two answers
        waitFor(dialog, "stage", new Byte((byte) 2));
        assertTrue(dialog.isBlocking());
        Object score = get(Game.getInstance(), "score");
        for (int i = 0; i < 8 && dialog.isOpen(); i++) {
            tap(SOFT_LEFT);                                    // the text in full, then the first answer
            sleep(150);
        }
        assertTrue(!dialog.isOpen());
        assertEquals(((Short) score).intValue() + 1, ((Short) get(Game.getInstance(), "score")).intValue());
    }

    private static void die() {
        onGameThread(new Runnable() {
            public void run() {
                BattleUnit player = GameData.getInstance().player;
                player.onHit(player.health.getValue());
            }
        });
        waitFor(GameController.getInstance(), "state", CONTINUE);
    }

    @Test
    public void gameOverContinuesFromTheDoorThenFromTheCheckpointOrGoesToTheTitle() {
        GameController controller = play();
        die();
        tap(FIRE);                                             // continue: no checkpoint yet
        waitFor(controller, "state", PLAY);
        BattleUnit player = GameData.getInstance().player;
        assertEquals(56, player.getPosX());
        assertEquals(1, BattleUnit.battleClock.getValue());    // one relive
        climbOntoTheLedge();
        down(RIGHT);
        waitFor(controller, "awardTarget", new Short((short) 1)); // walks onto the checkpoint
        up(RIGHT);
        die();
        tap(FIRE);
        waitFor(controller, "state", PLAY);
        player = GameData.getInstance().player;
        assertEquals(40 * 16 + 8, player.getPosX());
        assertEquals(2, BattleUnit.battleClock.getValue());
        die();
        tap(SOFT_RIGHT);                                       // or the main menu
        waitState(5);
    }
}
