/*
 * Camera-zone actor. load reads a target point and a zone id. reset sizes the actor to that point,
 * builds a rectangle from its two corner points and applies it to the zone that Game returns for
 * zoneId. updateState then checks the stage actor against that zone on every tick. reset must run
 * before updateState or paint, because zone is only assigned in reset.
 */
package game.actor;

import app.core.Rect;
import game.GameData;
import game.Game;
import game.actor2.MobileActor;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Locks or unlocks a camera zone depending on where the stage actor is, and shows itself only
 * while not in phase 0.
 */
public class ChaseTask extends Actor {
    private short targetX;
    private short targetY;
    private short zoneId;
    private CameraSettings zone;

    public ChaseTask() {
        this.typeId = 43;
        this.phase = 0;
    }

    public void load(DataInputStream stream) throws IOException {
        super.load(stream);
        this.targetX = stream.readShort();
        this.targetY = stream.readShort();
        this.zoneId = stream.readShort();
    }

    public void reset() {
        // Phase 2 is set only while the body is taken from the frame. Phase 0 is restored right
        // after, so the actor starts in its hidden phase.
        scaleTo(this.targetX, this.targetY);
        setPhase((byte) 2);
        setBodyFromFrame();
        setPhase((byte) 0);
        // points[0] and points[1] are used as opposite corners, so their order on either axis does
        // not matter to fromCorners' inputs here.
        Rect bounds = Rect.fromCorners(this.points[0][0], this.points[0][1], this.points[1][0], this.points[1][1]);
        // A zone with zoneId must exist, since the result is used without a null check.
        this.zone = Game.getInstance().getOrCreateCameraSettings(this.zoneId);
        this.zone.applyBounds(bounds);
    }

    public void updateState() {
        MobileActor target = GameData.getInstance().player;
        if (!target.isAlive()) {
            return;
        }
        // The blocked test runs first, and the phase is left alone when neither test holds. Phases
        // 1 and 3 only pass through: the switch below moves 1 on to 2 and 3 on to 0 in the same
        // tick.
        if (this.zone.isBlocked(target)) {
            this.zone.lock();
            setPhase((byte) 1);
        } else if (this.zone.isOutside(target)) {
            this.zone.unlock();
            setPhase((byte) 3);
        }
        switch (getPhase()) {
            case 1:
                changePhase((byte) 2);
                break;
            case 3:
                changePhase((byte) 0);
                break;
        }
    }

    /**
     * Phase 0 has no slot case, and paint draws nothing in phase 0.
     */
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

    public void paint(Graphics graphics) {
        if (getPhase() == 0) {
            return;
        }
        super.paint(graphics);
    }
}
