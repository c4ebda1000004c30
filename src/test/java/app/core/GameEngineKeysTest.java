/*
 * Exercises GameEngine's key handling through an anonymous subclass, built once, whose update and
 * paint do nothing. toKeyBits turns a device key code into Flags bits, while keyPressed and
 * keyReleased record raw changes that the shared static GameEngine.keys shows only after poll.
 * Because that state is shared across tests, each press here is paired with its release and the
 * last test resets keys before and after.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

import app.input.Flags;
import testutil.Emulator;

public class GameEngineKeysTest {

    private static GameEngine engine;

    @BeforeClass
    public static void setUp() {
        Emulator.start();
        engine = new GameEngine() {
            protected void updateState() {
            }

            protected void paint(Graphics g) {
            }
        };
    }

    @Test
    public void digitsStarAndPound() {
        assertEquals(Flags.NUM0, engine.toKeyBits(Canvas.KEY_NUM0));
        assertEquals(Flags.NUM1, engine.toKeyBits(Canvas.KEY_NUM1));
        assertEquals(Flags.NUM9, engine.toKeyBits(Canvas.KEY_NUM9));
        assertEquals(Flags.STAR, engine.toKeyBits(Canvas.KEY_STAR));
        assertEquals(Flags.POUND, engine.toKeyBits(Canvas.KEY_POUND));
        // The keypad's 2, 4, 5, 6 and 8 also give their game action
        assertEquals(Flags.NUM2 | Flags.UP, engine.toKeyBits(Canvas.KEY_NUM2));
        assertEquals(Flags.NUM5 | Flags.FIRE, engine.toKeyBits(Canvas.KEY_NUM5));
    }

    @Test
    public void gameActionsThroughTheDevice() {
        // getKeyCode asks the device which code carries each game action, so these hold whatever
        // codes the emulator assigns.
        assertEquals(Flags.UP, engine.toKeyBits(engine.getKeyCode(Canvas.UP)));
        assertEquals(Flags.DOWN, engine.toKeyBits(engine.getKeyCode(Canvas.DOWN)));
        assertEquals(Flags.LEFT, engine.toKeyBits(engine.getKeyCode(Canvas.LEFT)));
        assertEquals(Flags.RIGHT, engine.toKeyBits(engine.getKeyCode(Canvas.RIGHT)));
        assertEquals(Flags.FIRE, engine.toKeyBits(engine.getKeyCode(Canvas.FIRE)));
    }

    @Test
    public void softKeysAreTheConfirmAndBackGroups() {
        // Code -6 maps to OK and -7 to BACK. The release of -6 and the press of -7 fall before the
        // same poll, so BACK is down and OK reads as released at once.
        engine.keyPressed(-6);
        GameEngine.keys.poll();
        assertTrue(GameEngine.keys.isDown(Flags.OK));
        assertFalse(GameEngine.keys.isDown(Flags.BACK));
        engine.keyReleased(-6);
        engine.keyPressed(-7);
        GameEngine.keys.poll();
        assertTrue(GameEngine.keys.isDown(Flags.BACK));
        assertTrue(GameEngine.keys.wasReleased(Flags.OK));
        engine.keyReleased(-7);
        GameEngine.keys.poll();
        assertFalse(GameEngine.keys.isAnyDown());
    }

    @Test
    public void heldLastsOneFrameAndPressedUntilRelease() {
        GameEngine.keys.reset();
        engine.keyPressed(Canvas.KEY_NUM4);
        GameEngine.keys.poll();
        // wasPressed holds only for the first poll after a press; a second poll with the key still
        // held clears it while isDown stays true.
        assertTrue(GameEngine.keys.wasPressed(Flags.LEFT));
        GameEngine.keys.poll();
        assertFalse(GameEngine.keys.wasPressed(Flags.LEFT));
        assertTrue(GameEngine.keys.isDown(Flags.LEFT));
        engine.keyReleased(Canvas.KEY_NUM4);
        // A release followed by a new press before the next poll is reported by isTapped.
        engine.keyPressed(Canvas.KEY_NUM4);
        GameEngine.keys.poll();
        assertTrue(GameEngine.keys.isTapped(Flags.LEFT));
        engine.keyReleased(Canvas.KEY_NUM4);
        GameEngine.keys.reset();
    }
}
