/*
 * Sensor actor that waits in phase 1 for the stage actor to enter its body. It then plays phase 2
 * to its last frame, then phase 3 to its last frame, and finally turns itself inactive. Entering
 * also passes speed to the controller as the award target. The running flag keeps one entry from
 * firing twice until the stage actor leaves. startX, startY and facing are read from the stream
 * and exposed only through their getters.
 */
package game.actor;

import game.GameController;
import game.GameData;
import game.actor2.MobileActor;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class PatrolTask extends Actor {
    private short startX;
    private short startY;
    private byte facing;
    private boolean running;

    public PatrolTask() {
        this.typeId = 16;
        this.phase = 0;
    }

    public void load(DataInputStream stream) throws IOException {
        super.load(stream);
        this.startX = stream.readShort();
        this.startY = stream.readShort();
        this.facing = stream.readByte();
    }

    public void reset() {
        alignTo(Graphics.BOTTOM | Graphics.LEFT);
        resetToStart();
        setPhase((byte) 1);
        setStartFrame(this.delay);
        // The sensor area is the sprite's frame, as for ShowTask; pollSensor tests it.
        setBodyFromFrame();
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

    protected void updateState() {
        switch (getPhase()) {
            case 1:
                pollSensor();
                return;
            case 2:
                finishPhaseTwo();
                return;
            case 3:
                finishPhaseThree();
                return;
            default:
                return;
        }
    }

    // Activates once when the target steps in, re-arms when it leaves
    private void pollSensor() {
        MobileActor target = GameData.getInstance().player;
        if (!this.running) {
            // Both transitions require isAlive, so running holds its value while the stage
            // actor is dead.
            if (target.isAlive() && overlapsBody(target)) {
                activate();
            }
        } else if (target.isAlive() && !overlapsBody(target)) {
            deactivate();
        }
    }

    /**
     * Each finishing step waits for the view's last frame, so phase length follows the animation
     * length of its slot.
     */
    private void finishPhaseTwo() {
        if (this.view.isLastFrame()) {
            setPhase((byte) 3);
        }
    }

    private void finishPhaseThree() {
        if (this.view.isLastFrame()) {
            setActive(false);
        }
    }

    private void activate() {
        this.running = true;
        beginPhase();
        GameController.getInstance().setAwardTarget(this.speed);
    }

    private void deactivate() {
        this.running = false;
    }

    public void beginPhase() {
        // Advances only from phase 1, so a call made in any other phase does nothing.
        if (getPhase() == 1) {
            setPhase((byte) 2);
        }
    }

    public void prepare() {
        // Jumps straight to phase 3, skipping the sensor and phase 2. The actor then finishes
        // phase 3 and goes inactive without being painted in between.
        setPhase((byte) 3);
    }

    public boolean isComplete() {
        if (getPhase() == 3) {
            return true;
        }
        return false;
    }

    public short getStartX() {
        return this.startX;
    }

    public short getStartY() {
        return this.startY;
    }

    public byte getFacing() {
        return this.facing;
    }

    public void paint(Graphics graphics) {
        // Phase 3 counts as complete, so nothing is drawn during phase 3, right up to
        // setActive(false).
        if (!isComplete()) {
            super.paint(graphics);
        }
    }
}
