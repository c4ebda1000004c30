/*
 * Drives the game's start-up through the GameDriver helpers: each test starts or reaches the
 * title, taps keys, waits on canvas fields named by path such as "dialog.state", and then asserts
 * on states and saved options. The two splash tests differ only in the soft key pressed at the
 * sound prompt. Left soft sets the downloading flag and raises the sound level. Right soft leaves
 * both as they were. The pause test pauses and restarts the app through MIDletBridge and checks
 * that only the right soft key unpauses.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testutil.GameDriver.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import app.core.GameEngine;

/** Start-up jobs of the real GameMidlet: splash with the sound prompt, logo animation, loading bar, pause. */
public class StartUpJobsTest {

    private static final Byte PROMPT = new Byte((byte) 2), LOGO_ANIMATION = new Byte((byte) 3);

    @Test
    public void splashOkTurnsSoundOnThenPlaysTheLogoAnimation() {
        GameCanvas canvas = start();
        assertEquals(32, canvas.getState());
        waitFor(canvas, "dialog.state", PROMPT);
        // Zeroed before the tap, so the later check for 60 shows that the raise came from the left
        // soft key.
        SaveData.optionLevel = 0;
        tap(SOFT_LEFT);
        waitFor(canvas, "dialog.state", LOGO_ANIMATION);
        assertTrue(((Boolean) get(canvas, "dialog.downloading")).booleanValue());
        waitState(4);
        assertEquals(60, SaveData.optionLevel);     // sound on: level 0 is raised to 60
        assertEquals(50, GameEngine.frameDelay);    // the animation's own pace is undone
    }

    @Test
    public void splashBackStaysSilent() {
        GameCanvas canvas = start();
        waitFor(canvas, "dialog.state", PROMPT);
        tap(SOFT_RIGHT);
        waitFor(canvas, "dialog.state", LOGO_ANIMATION);
        assertFalse(((Boolean) get(canvas, "dialog.downloading")).booleanValue());
        waitState(4);
        assertEquals(0, SaveData.optionLevel);
    }

    @Test
    public void loadingBarFillsThenOpensTheTitle() {
        GameCanvas canvas = start();
        waitFor(canvas, "dialog.state", PROMPT);
        tap(SOFT_RIGHT);
        waitState(4);
        // Read at state 4, the bar must not be full yet; the wait for state 5 below then shows it
        // filled on the way to the title.
        assertTrue(((Byte) get(canvas, "loadProgress")).byteValue() < 100);
        waitState(5);
        assertEquals(new Byte((byte) 100), get(canvas, "loadProgress"));
        assertTrue(((Boolean) get(canvas, "dataFilesLoaded")).booleanValue());
        assertEquals(0, ((Integer) get(canvas, "mainMenu.cursor")).intValue());
    }

    @Test
    public void pauseWhenHiddenAndResumeWithRightSoftKey() throws Exception {
        GameCanvas canvas = title();
        Object cursor = get(canvas, "mainMenu.cursor");
        // startApp alone leaves the canvas paused; the checks after the DOWN tap show that only
        // the right soft key ends the pause.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(Boolean.TRUE, get(canvas, "paused"));
        MIDletBridge.getMIDletAccess().startApp();
        tap(DOWN);
        assertEquals(Boolean.TRUE, get(canvas, "paused"));
        assertEquals(cursor, get(canvas, "mainMenu.cursor"));    // only the right soft key is read
        tap(SOFT_RIGHT);
        waitFor(canvas, "paused", Boolean.FALSE);
        assertEquals(5, canvas.getState());
        tap(DOWN);
        // The cursor wraps modulo 7, so a DOWN from 6 brings it back to 0.
        waitFor(canvas, "mainMenu.cursor", new Integer((((Integer) cursor).intValue() + 1) % 7));
    }
}
