package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testutil.GameDriver.*;

import org.junit.Test;

import app.core.ArrayUtil;

/** Title menu jobs of the real GameMidlet, with no saved record. */
public class MenuJobsTest {

    private static final String CHANNEL = "http://games.portal.example/go";
    private static final Byte ONE = new Byte((byte) 1);

    private static void waitPanelOpen() {
        waitFor(PlayerView.getInstance(), "controller.direction", ONE);
    }

    private static void waitDestroyed() {
        for (int i = 0; i < 250 && !destroyed; i++) {
            sleep(20);
        }
        assertTrue(destroyed);
    }

    @Test
    public void titleMenuMovesCircularlyAndChooses() {
        GameCanvas canvas = title();
        assertArrayEquals(new byte[]{0, 1, 11, 3, 4, 5, 6}, (byte[]) get(GameCanvas.class, "mainMenuActions"));
        int row = ((Integer) get(canvas, "mainMenu.cursor")).intValue();
        tap(DOWN);
        waitFor(canvas, "mainMenu.cursor", new Integer((row + 1) % 7));
        tap(UP);
        waitFor(canvas, "mainMenu.cursor", new Integer(row));
        tap(UP);
        waitFor(canvas, "mainMenu.cursor", new Integer((row + 6) % 7));
        choose(4);
        waitState(10);
        waitPanelOpen();
        tap(SOFT_RIGHT);
        waitState(5);
    }

    @Test
    public void newGameWithoutRecordLoadsStage1_1() {
        title();
        choose(0);
        waitState(8);
        GameController controller = GameController.getInstance();
        waitFor(controller, "stageId", ONE);
        waitFor(controller, "state", ONE);     // the stage's loading screen
        assertEquals(1, controller.worldId);
    }

    @Test
    public void continueWithoutRecordShowsTheMessageUntilLeftSoft() {
        title();
        choose(1);
        waitState(27);
        tap(SOFT_LEFT);
        waitState(5);
    }

    @Test
    public void optionsSoundVolumeAndVibrationAreKeptInTheOptionRecordAtExit() throws Exception {
        GameCanvas canvas = title();
        choose(3);
        waitState(9);
        waitPanelOpen();
        tap(LEFT);
        waitFor(canvas, "soundOn", Boolean.FALSE);
        tap(RIGHT);
        waitFor(canvas, "soundOn", Boolean.TRUE);
        assertEquals(new Integer(500), vibrations.lastElement());    // sound on vibrates
        tap(DOWN);
        waitFor(canvas, "menuSelection", new Byte((byte) 1));
        int volume = ((Byte) get(canvas, "volume")).byteValue();
        tap(LEFT);
        volume = volume == 0 ? 5 : volume - 1;                         // 0..5, wrapping
        waitFor(canvas, "volume", new Byte((byte) volume));
        tap(SOFT_RIGHT);
        waitState(5);
        assertEquals(volume * 16, SaveData.optionLevel);
        choose(6);                                                     // exit, then "no more games"
        waitFor(canvas, "tutorial.state", new Byte((byte) 6));
        tap(SOFT_RIGHT);
        waitFor(canvas, "tutorial.state", new Byte((byte) 7));
        tap(SOFT_RIGHT);
        waitDestroyed();
        assertArrayEquals(new byte[]{(byte) (volume * 16), 1}, ArrayUtil.readStore("option"));
        assertTrue(urls.isEmpty());
    }

    @Test
    public void helpTurnsSixPagesWithoutWrapping() {
        GameCanvas canvas = title();
        choose(4);
        waitState(10);
        waitPanelOpen();
        tap(LEFT);
        assertEquals(new Byte((byte) 0), get(canvas, "pageIndex"));
        for (int i = 0; i < 6; i++) {
            tap(RIGHT);
        }
        waitFor(canvas, "pageIndex", new Byte((byte) 5));
        tap(SOFT_RIGHT);
        waitState(5);
    }

    @Test
    public void aboutClosesWithRightSoft() {
        title();
        choose(5);
        waitState(11);
        waitPanelOpen();
        tap(SOFT_RIGHT);
        waitState(5);
    }

    @Test
    public void exitConfirmThenMoreGamesOpensTheChannelAndEnds() throws Exception {
        GameCanvas canvas = title();
        choose(6);
        waitState(33);
        tap(SOFT_LEFT);                                                // "no": back to the title
        waitState(5);
        choose(6);
        waitState(33);
        waitFor(canvas, "tutorial.state", new Byte((byte) 6));
        tap(SOFT_RIGHT);
        waitFor(canvas, "tutorial.state", new Byte((byte) 7));
        tap(SOFT_LEFT);
        waitDestroyed();
        assertEquals(CHANNEL, urls.firstElement());
        assertTrue(ArrayUtil.readStore("option") != null);
    }

    @Test
    public void moreGamesEntryOpensTheChannelAndEnds() {
        title();
        choose(11);
        waitDestroyed();
        assertEquals(1, urls.size());
        assertEquals(CHANNEL, urls.firstElement());
    }
}
