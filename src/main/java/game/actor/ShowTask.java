/*
 * Show actor driven by script step nodes: onStepStart begins a step and checkStep polls for its
 * end. Node 302 moves to phase 2, which updateState hands on to 3, and the step ends once phase 3
 * is reached. Node 303 moves to phase 4, handed back to 1, and ends at phase 1. Node 304 reports
 * coins to the controller when checked and ends at once. coins also gates the hint and the done
 * check this class overrides.
 */
package game.actor;

import app.core.Draw;
import app.core.Rect;
import app.tilemap.Viewport;
import game.GameController;
import game.anim.ActionNode;
import game.actor2.Mover;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class ShowTask extends AbstractSequenceActor {
    private short coins;

    public ShowTask() {
        this.typeId = 41;
        this.phase = 0;
    }

    public void load(DataInputStream stream) throws IOException {
        super.load(stream);
        this.coins = stream.readShort();
    }

    @Override
    public void reset() {
        super.reset();
        alignTo(Graphics.BOTTOM | Graphics.LEFT);
        resetToStart();
        setPhase((byte) 1);
        setBodyFromFrame();
        setupPosition(0);
        setupFrame();
    }

    protected void updateState() {
        switch (getPhase()) {
            case 2:
                changePhase((byte) 3);
                break;
            case 4:
                changePhase((byte) 1);
                break;
        }
        // The hint bubble is updated on every tick, whatever the phase.
        updateHintBubble();
    }

    @Override
    public void paint(Graphics graphics) {
        // The clip bounds both the black fill of the camera bounds and the sprite drawn by
        // super.paint. The hint is drawn last, after endDraw, on top of them.
        Draw.beginDraw(graphics);
        Viewport viewport = Mover.terrain.getViewport();
        // Clip drawing to the current frame's rectangle in screen space
        Rect rect = computeViewRect();
        // The rectangle is in world units and must be converted before drawing. The camera bounds
        // below are converted by fillBounds itself.
        rect.x = viewport.toScreenX(rect.x);
        rect.y = viewport.toScreenY(rect.y);
        Draw.setClip(graphics, rect);
        graphics.setColor(0);
        viewport.fillBounds(graphics, this.hintZone.getCameraBounds());
        super.paint(graphics);
        Draw.endDraw(graphics);
        this.overlay.paintHint(graphics);
    }

    private Rect computeViewRect() {
        // Always uses the phase-1 slot, toIndex(0), and its first layout item, whatever the
        // current phase.
        int slot = toIndex(0);
        int index = this.view.layout.getItem(slot, 0);
        return this.view.getBoundsAt(index, 0);
    }

    @Override
    protected boolean checkDone() {
        // True only in phase 1 with a positive coin count. Coins of 0 or below never count as done
        // here.
        if (isDone() && this.coins > 0) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean hasHint() {
        if (this.coins > 0) {
            return true;
        }
        return false;
    }

    @Override
    protected void applyState(byte state, byte newDirection) {
        switch (state) {
            case 1:
                this.view.setSlot(toIndex(0));
                this.frame = this.view.getFrameBounds(0);
                break;
            case 2:
                this.view.setSlot(toIndex(1));
                break;
            case 3:
                this.view.setSlot(toIndex(2));
                break;
            case 4:
                this.view.setSlot(toIndex(3));
                break;
        }
    }

    private void enterStateTwo() {
        setPhase((byte) 2);
    }

    private void enterStateFour() {
        setPhase((byte) 4);
    }

    @Override
    public boolean isStateThree() {
        if (getPhase() == 3) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isDone() {
        if (getPhase() == 1) {
            return true;
        }
        return false;
    }

    @Override
    public void onStepStart(ActionNode node) {
        switch (node.type) {
            case 302:
                runStateTwo(node);
                return;
            case 303:
                runStateFour(node);
                return;
            case 304:
                // Node 304 does nothing when started; its work happens in checkStep.
                noOp(node);
                return;
            default:
                return;
        }
    }

    @Override
    public boolean checkStep(ActionNode node) {
        boolean result = false;
        switch (node.type) {
            case 302:
                result = checkStateThree(node);
                break;
            case 303:
                result = checkIsDone(node);
                break;
            case 304:
                result = checkCoins(node);
                break;
        }
        return result;
    }

    private void runStateTwo(ActionNode node) {
        enterStateTwo();
    }

    private boolean checkStateThree(ActionNode node) {
        return isStateThree();
    }

    private void runStateFour(ActionNode node) {
        enterStateFour();
    }

    private boolean checkIsDone(ActionNode node) {
        return isDone();
    }

    private void noOp(ActionNode node) {
    }

    private boolean checkCoins(ActionNode node) {
        // Calls onPendingEvent on every check and always returns true, so a 304 step completes on
        // its first check.
        GameController.getInstance().onPendingEvent(this.coins);
        return true;
    }
}
