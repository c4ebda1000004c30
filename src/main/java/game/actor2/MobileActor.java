/*
 * Gives a Mover health, gated horizontal movement, riding on other actors, a hit delay and a held
 * weapon. Horizontal moves go through moveClamped, where four allow flags decide whether either
 * limit may be crossed; resetFlags restores the defaults. canPostUpdate searches the level's door,
 * cutscene, mover and enemy lists, in that order, for an overlapping actor and records an offset
 * to it. applyTarget later follows that actor according to its phase. startDelay, updateDelay and
 * stopDelay form a countdown that can blink the view and ends with the view shown.
 */
package game.actor2;

import game.GameData;
import game.Game;
import game.actor.AbstractTimedActor;
import game.actor.Actor;
import game.anim.Timer;
import game.data.SaveSlot;

import java.util.Vector;

public abstract class MobileActor extends Mover {
    /**
     * These defaults match resetFlags: forward and far allowed, back and near blocked.
     */
    protected boolean allowFwd = true;
    protected boolean allowBack;
    protected boolean allowNear;
    protected boolean allowFar = true;
    /**
     * Holds current and maximum health. isAlive, checkHazards and both playDirectional methods
     * read its value.
     */
    public Timer health;
    /**
     * Actor being ridden. canPostUpdate sets it, and mode 2 or clearTarget clears it.
     */
    protected Actor target;
    /**
     * Position relative to the ridden actor when it was picked, so applyTarget keeps that same
     * gap.
     */
    protected int hitOffsetX;
    protected int hitOffsetY;
    /**
     * Countdown state driven by startDelay and updateDelay and cleared by stopDelay.
     */
    protected boolean delayed;
    protected int delayCount;
    protected Weapon weapon;

    public MobileActor() {
        this.allowBack = false;
        this.allowNear = false;
        this.health = new Timer();
    }

    public void setAllowFwd(boolean allowed) {
        this.allowFwd = allowed;
    }

    public void setAllowBack(boolean allowed) {
        this.allowBack = allowed;
    }

    public void setAllowNear(boolean allowed) {
        this.allowNear = allowed;
    }

    public void setAllowFar(boolean allowed) {
        this.allowFar = allowed;
    }

    public void resetFlags() {
        this.allowFwd = true;
        this.allowBack = false;
        this.allowNear = false;
        this.allowFar = true;
    }

    // moves along x, stopping at the given limits unless crossing them is allowed
    protected void moveClamped(int dx, int leftLimit, int rightLimit) {
        int halfWidth = getCurrentSpan().width >> 1;
        int posX = getPosX() + dx;
        if (dx < 0) {
            if (!this.allowBack && getPosX() > leftLimit && posX - halfWidth < leftLimit) {
                posX = leftLimit + halfWidth;
            }
            if (!this.allowFar && getPosX() > rightLimit && posX - halfWidth < rightLimit) {
                posX = rightLimit + halfWidth;
            }
            setPosX(posX);
        } else if (dx > 0) {
            if (!this.allowFwd && getPosX() < leftLimit && posX + halfWidth > leftLimit) {
                posX = leftLimit - halfWidth;
            }
            if (!this.allowNear && getPosX() < rightLimit && posX + halfWidth > rightLimit) {
                posX = rightLimit - halfWidth;
            }
            setPosX(posX);
        }
    }

    public void moveXBy(int dx) {
        if (dx != 0) {
            // Uses the map as the limits: 0 on the left and the terrain width on the right.
            moveClamped(dx, 0, terrain.getMapWidth());
        }
    }

    protected void playDirectional(byte liveAction, byte deadAction) {
        // canStepBackward is evaluated first, so its deceleration and frame advance happen even
        // outside mode 1. deadAction is chosen once health is 0 or less.
        if (canStepBackward() && getMode() == 1) {
            if (this.health.getValue() > 0) {
                switchAction(liveAction);
            } else {
                switchAction(deadAction);
            }
        }
    }

    protected void playDirectionalAlt(byte liveAction, byte deadAction) {
        if (canStepForward() && getMode() == 1) {
            if (this.health.getValue() > 0) {
                switchAction(liveAction);
            } else {
                switchAction(deadAction);
            }
        }
    }

    /**
     * Decelerates only in mode 1. The actor is ready when its x step is 0 and the view is on its
     * last frame. In any mode the last frame is then advanced, so readiness is judged before the
     * advance.
     */
    protected boolean canStepForward() {
        boolean ready = false;
        byte mode = getMode();
        if (mode != 2 && mode == 1) {
            decelerate();
            if (getStepX() == 0 && this.view.isLastFrame()) {
                ready = true;
            }
        }
        if (this.view.isLastFrame()) {
            this.view.nextFrame();
        }
        return ready;
    }

    protected boolean canStepBackward() {
        boolean ready = false;
        byte mode = getMode();
        if (mode != 2 && mode == 1) {
            decelerate();
            if (getStepX() == 0 && this.view.isLastFrame()) {
                ready = true;
            }
        }
        if (this.view.isLastFrame()) {
            this.view.nextFrame();
        }
        return ready;
    }

    public boolean isAlive() {
        return this.health.getValue() > 0;
    }

    /**
     * Below ground+24 the actor takes damage of its full health. Otherwise, only while solid,
     * body step 8 deals 1 and 16 the full health.
     */
    protected void checkHazards() {
        // Example: with map height 240, a y of 264 or more counts as a fall.
        if (getPosY() >= terrain.getMapHeight() + 24) {
            takeHit(this.health.getMax());
        } else if (isSolid()) {
            switch (getBodyStep(24)) {
                case 8:
                    takeHit(1);
                    return;
                case 16:
                    takeHit(this.health.getMax());
                    return;
                default:
                    return;
            }
        }
    }

    public void joinActor(MobileActor other, short damage, short knockback) {
        // other is damaged only if it is solid and overlaps this span, and it is pushed only after
        // that hit lands.
        if (other.isSolid() && hitIfOverlapping(other, getCurrentSpan(), damage)) {
            pushOther(other, 0, true);
        }
    }

    public void setMode(byte newMode) {
        super.setMode(newMode);
        switch (newMode) {
            // Entering mode 2 drops the ridden actor, so applyTarget stops following it.
            case 2:
                this.target = null;
                return;
            default:
                return;
        }
    }

    protected void clearTarget() {
        this.target = null;
    }

    /**
     * Phase 2 records a full x/y offset, while phase 3 records only y against the span top. Type
     * ids 1 to 3 are cast to AbstractTimedActor, so those ids must belong to that class.
     */
    protected Actor pickCarrier(Vector vector) {
        Actor found = findOverlapping(vector);
        if (found != null) {
            switch (found.getPhase()) {
                case 2:
                    recordOffset(found);
                    break;
                case 3:
                    recordOffsetY(found);
                    break;
            }
            short typeId = found.getTypeId();
            if (typeId == 1 || typeId == 2 || typeId == 3) {
                AbstractTimedActor timed = (AbstractTimedActor) found;
                timed.enable();
                timed.checkRepeat();
            }
        }
        return found;
    }

    protected void recordOffset(Actor other) {
        this.hitOffsetX = getPosX() - other.getPosX();
        this.hitOffsetY = getPosY() - other.getPosY();
    }

    protected void recordOffsetY(Actor other) {
        this.hitOffsetY = getPosY() - other.getCurrentSpan().y;
    }

    public void applyTarget() {
        if (this.target != null) {
            switch (this.target.getPhase()) {
                case 2:
                    moveToTarget(this.target);
                    return;
                case 3:
                    moveToTargetY(this.target);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * pickTurnSide 3 or 4 forces dx to 10 or -10; otherwise dx is the gap to the stored offset.
     * Each axis then uses the smaller of the wanted move and the stepAhead result.
     */
    private void moveToTarget(Actor other) {
        int pickTurnSide = pickTurnSide();
        int dx = 10;
        if (pickTurnSide == 3) {
            dx = 10;
        } else if (pickTurnSide == 4) {
            dx = -10;
        } else {
            dx = (other.getPosX() + this.hitOffsetX) - getPosX();
        }
        int min = Math.min(dx, stepAhead(dx));
        int posY = (other.getPosY() + this.hitOffsetY) - getPosY();
        moveBoth(min, Math.min(posY, stepAheadVertical(posY)));
    }

    /**
     * Follows only vertically, keeping hitOffsetY from the carrier's span y.
     */
    private void moveToTargetY(Actor other) {
        moveBoth(0, (other.getCurrentSpan().y + this.hitOffsetY) - getPosY());
    }

    /**
     * Clears the target first, and a blocked step ahead returns true with no target. The first
     * list with a hit wins, so doors take priority over enemies.
     */
    protected boolean canPostUpdate() {
        this.target = null;
        if (isBlockedAhead()) {
            return true;
        }
        Game level = Game.getInstance();
        this.target = pickCarrier(level.doorList);
        if (this.target != null) {
            return true;
        }
        this.target = pickCarrier(level.cutsceneList);
        if (this.target != null) {
            return true;
        }
        this.target = pickCarrier(level.moverList);
        if (this.target != null) {
            return true;
        }
        this.target = pickCarrier(level.enemyList);
        if (this.target != null) {
            return true;
        }
        return false;
    }

    /**
     * The hit pause a blast gives; only Combatant can be stunned.
     */
    public void tryStun(short pause) {
    }

    /**
     * The delay lasts ticks+1 updateDelay calls. Example: with 3 and blinking on, the view is
     * hidden, shown, hidden and shown, and stopDelay runs on the fourth call.
     */
    public void startDelay(int ticks) {
        this.delayed = true;
        this.delayCount = ticks;
    }

    public void stopDelay() {
        this.delayed = false;
        this.delayCount = 0;
        if (this.view != null) {
            this.view.setVisible(true);
        }
    }

    // while delayed, optionally blinks the view every other tick
    protected void updateDelay(boolean blink) {
        if (this.delayed) {
            if (blink) {
                boolean shown = this.delayCount % 2 == 0;
                if (this.view != null) {
                    this.view.setVisible(shown);
                }
            }
            // Decrements after the blink, so the count still governs visibility on the call where
            // it reaches 0.
            this.delayCount--;
            if (this.delayCount < 0) {
                stopDelay();
                return;
            }
        }
    }

    protected void alignWith(MobileActor other) {
        int posX = (other.getPosX() + getPosX()) / 2;
        getCurrentSpan();
        byte direction = getDirection();
    }

    /**
     * Returns null when no weapon type exists for the id. equipWeapon then leaves no weapon held.
     */
    public Weapon makeWeapon(int weaponId) {
        SaveSlot weaponType = GameData.getInstance().findWeaponType(weaponId);
        Weapon weapon = null;
        if (weaponType != null) {
            weapon = new Weapon(this, weaponType);
        }
        return weapon;
    }

    public void holdWeapon(Weapon weapon) {
        this.weapon = weapon;
    }

    public void dropWeapon() {
        this.weapon = null;
    }

    public boolean hasWeapon() {
        if (this.weapon != null) {
            return true;
        }
        return false;
    }

    /**
     * dx is given for facing 3 and negated for any other direction before the weapon fires from
     * that offset point.
     */
    protected void notifyMove(int dx, int dy, byte facing) {
        if (hasWeapon()) {
            byte direction = getDirection();
            if (direction == 3) {
                dx = dx;
            } else {
                dx = -dx;
            }
            this.weapon.fire(this, getPosX() + dx, getPosY() + dy, direction, facing);
        }
    }

    /**
     * Replaces any held weapon with one built from weaponId.
     */
    protected void equipWeapon(int weaponId) {
        if (hasWeapon()) {
            dropWeapon();
        }
        holdWeapon(makeWeapon(weaponId));
    }
}
