/*
 * Damage-zone actor. Its body comes from setBodyFromCell(-1), and the area it hits on each tick is
 * the view's first frame bounds. Phase 2 hits once and moves to 3, phase 3 hits on every tick, and
 * phase 4 returns to idle phase 1.
 */
package game.actor;

import game.GameData;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Hits the stage actor with damage and knockback while in phases 2 and 3. WaitTask drives its
 * phases through startHitting and stopHitting.
 */
public class StepTask extends Actor {
    private short damage;
    private short knockback;

    public StepTask() {
        this.typeId = 44;
        // Starts in phase 3 until reset sets phase 1.
        this.phase = 3;
    }

    public void load(DataInputStream stream) throws IOException {
        super.load(stream);
        this.damage = stream.readShort();
        this.knockback = stream.readShort();
    }

    public void reset() {
        alignTo(Graphics.BOTTOM | Graphics.LEFT);
        resetToStart();
        setPhase((byte) 1);
        setBodyFromCell(-1);
    }

    protected void updateState() {
        switch (getPhase()) {
            case 2:
                hitStage();
                changePhase((byte) 3);
                break;
            case 3:
                hitStage();
                break;
            case 4:
                changePhase((byte) 1);
                break;
        }
    }

    public void startHitting() {
        setPhase((byte) 2);
    }

    public void stopHitting() {
        setPhase((byte) 4);
    }

    private void hitStage() {
        // Damage and knockback come straight from the loaded shorts, and the last argument is
        // always false.
        tryPush(GameData.getInstance().player, this.view.getFrameBounds(0), this.damage, this.knockback, false);
    }

    protected void applyState(byte state, byte newDirection) {
        switch (state) {
            case 1:
                this.view.setSlot(toIndex(0));
                // Phases 1 and 2 share slot 0 and differ only in play direction: backward for 1,
                // forward for 2.
                this.view.setForward(false);
                break;
            case 2:
                this.view.setSlot(toIndex(0));
                this.view.setForward(true);
                break;
            case 3:
                this.view.setSlot(toIndex(1));
                break;
            case 4:
                this.view.setSlot(toIndex(2));
                break;
        }
    }
}
