/*
 * Drives GameCanvas's button4 and the shared ActionRunner directly: startCode begins a press and
 * sets busy, and repeated runPending calls finish the press and run its code. The press helper
 * takes at most ten steps, so a longer press would leave its code unrun.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import testutil.Emulator;

/** Soft-key presses: the code a button is started with runs when its press animation ends. */
public class ActionRunnerTest {

    private static GameCanvas canvas;
    private static final ActionRunner runner = ActionRunner.getInstance();

    @BeforeClass
    public static void setUp() {
        Emulator.start();
        canvas = new GameCanvas();
    }

    private static void press(int code) {
        canvas.button4.startCode(code);
        for (int i = 0; i < 10 && runner.busy; i++)
            runner.runPending();
    }

    @Test
    public void firstCodeRunsOnceThePressEnds() {
        canvas.confirmingExit = true;
        canvas.menuOpen = false;
        canvas.button4.startCode(34);
        canvas.button4.startCode(27);       // ignored while the first press plays
        assertTrue(runner.busy);
        // One step is not enough: the press is still playing, so confirmingExit is still true.
        runner.runPending();
        assertTrue(canvas.confirmingExit);
        press(34);
        assertFalse(runner.busy);
        assertFalse(canvas.confirmingExit);
        assertFalse(canvas.menuOpen);
    }

    @Test
    public void clearDropsAPressWithoutRunningIt() {
        canvas.confirmingExit = true;
        canvas.button4.startCode(34);
        // clear drops the pending press, so the ten later steps run nothing and confirmingExit
        // stays true.
        runner.clear();
        assertFalse(runner.busy);
        for (int i = 0; i < 10; i++)
            runner.runPending();
        assertTrue(canvas.confirmingExit);
    }

    @Test
    public void soundPromptCodesSetTheLevelAndOpenTheTitle() {
        // From state 2, code 1 sets optionLevel to 60 and code 2 sets it to 0; both move the
        // canvas to state 4.
        canvas.setState((byte) 2);
        SaveData.optionLevel = 0;
        press(1);
        assertEquals(60, SaveData.optionLevel);
        assertEquals(4, canvas.getState());
        canvas.setState((byte) 2);
        press(2);
        assertEquals(0, SaveData.optionLevel);
        assertEquals(4, canvas.getState());
    }
}
