/*
 * Animated actor. load reads two target and index pairs, reset places it at its start in phase 1
 * with start frame -1, and applyState maps phases 1 to 3 onto slots 0 to 2.
 */
package game.actor;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class TimerTask extends Actor {
    private short targetA;
    private short indexA;
    private short targetB;
    private short indexB;

    public TimerTask() {
        this.typeId = 31;
        this.phase = 3;
    }

    public void load(DataInputStream stream) throws IOException {
        super.load(stream);
        this.targetA = stream.readShort();
        // Stored one-based and made zero-based here, so a stored 1 becomes 0 and a stored 0
        // becomes -1.
        this.indexA = (short) (stream.readShort() - 1);
        this.targetB = stream.readShort();
        this.indexB = (short) (stream.readShort() - 1);
    }

    public void reset() {
        alignTo(Graphics.BOTTOM | Graphics.LEFT);
        resetToStart();
        setPhase((byte) 1);
        setStartFrame(-1);
    }

    protected void applyState(byte state, byte newDirection) {
        switch (state) {
            case 1:
                this.view.setSlot(toIndex(0));
                break;
            case 2:
                this.view.setSlot(toIndex(1));
                break;
            case 3:
                this.view.setSlot(toIndex(2));
                break;
        }
    }
}
