/*
 * Runs the title menu of the real game through GameDriver, which taps keys, waits for fields
 * reached by dotted paths to take a value, and records vibrations, opened URLs and whether the
 * MIDlet was destroyed. Each test starts from title(), picks an entry, and waits for the state
 * number of the screen it opens. The exit tests end the MIDlet, then check the option record in
 * the store and the URLs opened.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testutil.GameDriver.*;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import app.core.ArrayUtil;

/** Title menu jobs of the real GameMidlet, with no saved record. */
public class MenuJobsTest {

    /**
     * The address the more-games step is expected to open.
     */
    private static final String CHANNEL = "http://games.portal.example/go";
    /**
     * Boxed as a Byte because waitFor compares with equals, which is false between a Byte and an
     * Integer of the same value.
     */
    private static final Byte ONE = new Byte((byte) 1);

    private static void waitPanelOpen() {
        // A panel counts as open once the player view's controller.direction reads 1.
        waitFor(PlayerView.getInstance(), "controller.direction", ONE);
    }

    private static void waitDestroyed() {
        // Polls every 20 ms for up to 250 tries, about five seconds, before asserting.
        for (int i = 0; i < 250 && !destroyed; i++) {
            sleep(20);
        }
        assertTrue(destroyed);
    }

    @Test
    public void titleMenuMovesCircularlyAndChooses() {
        GameCanvas canvas = title();
        // The menu has seven rows, so the modulo 7 steps check that the cursor wraps both down and
        // up.
        assertArrayEquals(new byte[]{0, 1, 11, 3, 4, 5, 6}, (byte[]) get(GameCanvas.class, "mainMenuActions"));
        int row = ((Integer) get(canvas, "mainMenu.cursor")).intValue();
        tap(DOWN);
        waitFor(canvas, "mainMenu.cursor", new Integer((row + 1) % 7));
        tap(UP);
        waitFor(canvas, "mainMenu.cursor", new Integer(row));
        tap(UP);
        waitFor(canvas, "mainMenu.cursor", new Integer((row + 6) % 7));
        // Row 4 opens state 10, the help screen, and the right soft key returns to title state 5.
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
        // With no saved record, continue goes to state 27 instead of loading a game.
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
        // The stored level is the volume step times 16, so steps 0 to 5 give 0 to 80.
        assertEquals(volume * 16, SaveData.optionLevel);
        choose(6);                                                     // exit, then "no more games"
        waitFor(canvas, "tutorial.state", new Byte((byte) 6));
        tap(SOFT_RIGHT);
        waitFor(canvas, "tutorial.state", new Byte((byte) 7));
        tap(SOFT_RIGHT);
        waitDestroyed();
        // The option record holds two bytes: the level, then 1 with sound left on.
        assertArrayEquals(new byte[]{(byte) (volume * 16), 1}, ArrayUtil.readStore("option"));
        assertTrue(urls.isEmpty());
    }

    /** What the help and about screens draw: the text box. */
    private static final Painter TEXT_BOX = new Painter() {
        public void paint(Graphics g) {
            ShopScreen.getInstance().paintList(g);
        }
    };

    private static void assertNoCodeDrawn(Hashtable drawn) {
        for (Enumeration e = drawn.keys(); e.hasMoreElements();) {
            String text = (String) e.nextElement();
            // A backslash in drawn text would mean a colour or format code was printed instead of
            // applied.
            assertTrue(text, text.indexOf('\\') < 0);
        }
    }

    @Test
    public void helpTurnsSixPagesWithoutWrapping() {
        GameCanvas canvas = title();
        choose(4);
        waitState(10);
        waitPanelOpen();
        // drawnText maps each string the painter draws to the colour it used, so a heading's
        // colour can be checked.
        Hashtable drawn = drawnText(TEXT_BOX);
        assertNoCodeDrawn(drawn);
        assertEquals(new Integer(0xFFD700), drawn.get("\u3010\u6e38\u620f\u63cf\u8ff0\u3011"));   // "\y2" colours the title
        tap(LEFT);
        // Left on the first page leaves pageIndex at 0, and six rights stop at page 5, so paging
        // does not wrap either way.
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
        Hashtable drawn = drawnText(TEXT_BOX);
        assertNoCodeDrawn(drawn);
        assertEquals(new Integer(0xFFD700), drawn.get("\u7248\u672c\u53f7"));   // "\g2" heading
        assertTrue(drawn.containsKey("1.0.0"));
        tap(SOFT_RIGHT);
        waitState(5);
    }

    @Test
    public void exitAsksFirstThenMoreGamesWaitsForItsKeyThenOpensTheChannelAndEnds() throws Exception {
        GameCanvas canvas = title();
        point(6);
        press(SOFT_LEFT, 300);
        waitState(33);
        sleep(200);
        assertEquals(33, canvas.getState());                           // the press that chose exit is not its answer
        press(SOFT_LEFT, 200);                                         // "no": back to the title
        waitState(5);
        point(6);
        press(SOFT_LEFT, 200);
        waitFor(canvas, "tutorial.state", new Byte((byte) 6));
        press(SOFT_RIGHT, 200);                                        // "yes"
        waitFor(canvas, "tutorial.state", new Byte((byte) 7));
        sleep(300);
        assertFalse(destroyed);                                        // the more-games screen waits for its key
        press(SOFT_LEFT, 200);
        waitDestroyed();
        // Exactly one URL is opened, and only after the key on the more-games screen.
        assertEquals(1, urls.size());
        assertEquals(CHANNEL, urls.firstElement());
        // Leaving this way also writes the option record.
        assertTrue(ArrayUtil.readStore("option") != null);
    }
}
