/*
 * Cycling actor that drives a StepTask through the phases 1, 2, 3 and back to 1. Along the way it
 * tells the StepTask found by targetId to start hitting at the signal frame in phase 2, and to
 * stop on the return to phase 1. The counter values it applies come from the loaded restTime and
 * holdTime.
 */
package game.actor;

import game.Game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class WaitTask extends Actor {
    private short restTime;
    private short signalFrame;
    private short holdTime;
    private short targetId;

    public WaitTask() {
        this.typeId = 46;
        this.phase = 3;
    }

    public void load(DataInputStream stream) throws IOException {
        super.load(stream);
        this.restTime = stream.readShort();
        // stored one-based
        this.signalFrame = (short) (stream.readShort() - 1);
        this.holdTime = stream.readShort();
        this.targetId = stream.readShort();
    }

    public void reset() {
        alignTo(Graphics.BOTTOM | Graphics.LEFT);
        resetToStart();
        setPhase((byte) 1);
        setStartFrame(this.delay);
    }

    protected void updateState() {
        // Phase 2 signals only when the mover index equals signalFrame, but moves on to 3 either
        // way. Phase 3 signals only when the change back to 1 succeeds.
        switch (getPhase()) {
            case 1:
                // tryChangePhase can return false, which leaves phase 1 in place for a later tick.
                // Its result is not needed here.
                tryChangePhase((byte) 2);
                return;
            case 2:
                if (this.view.getFrame() == this.signalFrame) {
                    StepTask step = findTarget();
                    if (step != null) {
                        step.startHitting();
                    }
                }
                changePhase((byte) 3);
                return;
            case 3:
                if (tryChangePhase((byte) 1)) {
                    StepTask step = findTarget();
                    if (step != null) {
                        step.stopHitting();
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    protected void applyState(byte state, byte newDirection) {
        int index = 0;
        switch (state) {
            case 1:
                index = 0;
                // Entering phase 1 applies restTime and phase 3 applies holdTime. Phase 2 leaves
                // the value alone.
                setCounter(this.restTime);
                break;
            case 2:
                index = 1;
                break;
            case 3:
                index = 2;
                setCounter(this.holdTime);
                break;
        }
        // Phases outside 1 to 3 keep index 0, so they show slot 0 without touching the counter.
        int slot = toIndex(index);
        this.view.setSlot(slot);
    }

    private StepTask findTarget() {
        // Looks up type 44, the typeId StepTask sets, by targetId. A missing actor gives null, and
        // the signal is then skipped.
        return (StepTask) Game.getInstance().findActorByType(44, this.targetId);
    }
}
