/*
 * Marker actor. load reads a loop flag, and reset places the actor at its start with phase 1 and
 * its start frame, then sets phase 3 when looping.
 */
package game.actor;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class FlagTask extends Actor {
    private boolean loop;

    public FlagTask() {
        this.typeId = 40;
        this.phase = 1;
    }

    public void load(DataInputStream stream) throws IOException {
        super.load(stream);
        this.loop = stream.readBoolean();
    }

    public void reset() {
        alignTo(Graphics.BOTTOM | Graphics.LEFT);
        resetToStart();
        setPhase((byte) 1);
        setStartFrame(this.delay);
        if (this.loop) {
            // Assigned directly to the field instead of going through setPhase.
            this.phase = 3;
        }
    }

    protected void applyState(byte state, byte newDirection) {
        switch (state) {
            case 1:
                this.view.setSlot(toIndex(0));
                break;
        }
    }
}
