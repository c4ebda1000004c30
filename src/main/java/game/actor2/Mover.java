/*
 * Base class for things that move on the tile map. Each mover keeps a short position that is
 * copied into an optional sprite view and a collision body, and per-axis steps and accelerations
 * that subclasses advance from update. Movement requests go through tryMoveX and tryMoveY, which
 * gather candidate steps from sweeps against the static terrain and from the Game instance's door,
 * mover, enemy, timer and cutscene lists, then apply the one chosen. Action and direction change
 * only through setActionDirection, which calls the subclass's applyState and marks a frame reset.
 * Static loops update, cull and paint lists of movers using onScreen, which is recomputed against
 * activeArea whenever setViewBounds reports a large view move.
 */
package game.actor2;

import app.core.AlphaImage;
import app.core.ArrayUtil;
import app.core.FixedMath;
import app.core.MathUtil;
import app.core.PieceSprite;
import app.core.Point;
import app.core.Rect;
import app.core.SpriteData;
import app.core.TileHit;

import game.EntityManager;
import game.ClippedBox;
import game.Game;
import game.NumberPopup;

import game.actor.Actor;
import game.actor.AbstractTimedActor;
import game.actor.DoorData;
import game.actor.Enemy;
import game.actor.Timer;

import game.anim.ActionNode;
import game.anim.ActionList;
import game.anim.ShiftRect;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Mover {
    /**
     * Direction codes 1 to 8, as dirToAngle maps them. 3 faces negative x and 4 positive x:
     * scaleByDir negates only for 3, and dirToAngle gives 180 and 0.
     */
    public byte direction;
    private byte prevDirection;
    public static byte gravity;
    /**
     * Only the road-speed branch of advanceToward reads it, subtracting it from accelY each call.
     */
    public static byte stepUnit;
    public static byte maxFallSpeed;
    /**
     * Used as the deceleration for knockback slides in pushOther and pushAway.
     */
    public static byte friction;
    /**
     * Shared tile map read by every sweep, slope check, cell conversion and screen conversion here
     * with no null check, so it must be set before any of these run.
     */
    public static ClippedBox terrain;
    /**
     * Changed only by changeState, which first copies the old value into prevAction.
     */
    private byte action;
    private byte prevAction;
    /**
     * May be null. paint, applyX and applyY check for that, but frame-based helpers do not.
     */
    public PieceSprite view;
    protected byte category;
    protected short speed;
    public short spriteId;
    /**
     * Collision rectangle. applyX and applyY move its offset along with posX and posY, so terrain
     * and actor probes always see the current position.
     */
    protected ShiftRect body;
    /**
     * Stored as short, so applyX and applyY keep only values from -32768 to 32767 exactly.
     */
    private short posX;
    private short posY;
    private short prevX;
    private short prevY;
    /**
     * When true, paint draws nothing and the removing update loops take the mover out of their
     * list.
     */
    public boolean hidden;
    /**
     * setPosX and setPosY set these flags when the position changes. This class never sets them
     * back to false.
     */
    public boolean movedX;
    public boolean movedY;
    /**
     * Raised by changeState. While raised, nextFrameUnlessHeld does not advance the view.
     */
    private boolean resetPending;
    private int frameCounter;
    public short hitRadius;
    /**
     * Displacement used by the next move on each axis. The setters save the old value into
     * prevStepX and prevStepY first.
     */
    private int stepX;
    private int stepY;
    private int prevStepX;
    private int prevStepY;
    /**
     * Added to the step after each move by decelerate, advanceToward, moveTowardX and moveTowardY.
     */
    private int accelX;
    private int accelY;
    /**
     * Upper bound for stepY in the non-road-speed branch of advanceToward. setGravity sets it.
     */
    private int maxStepY;
    /**
     * Results of the last advanceToward: true when terrain or an actor cut the requested step
     * short.
     */
    protected boolean blockedX;
    protected boolean blockedY;
    private byte prevMode;
    /**
     * 1 means grounded for slope handling in tryMoveX. setMode records the previous value in
     * prevMode.
     */
    private byte mode;
    /**
     * Scratch array for the seven candidate steps that tryMoveX and tryMoveY compare.
     */
    private int[] probeBuf;
    /**
     * View window widened by setViewBounds. recalcOnScreen tests bodies against it.
     */
    public static Rect activeArea;
    /**
     * Cached result of recalcOnScreen. It is stale until the next view move triggers a refresh or
     * recalcOnScreen is called directly.
     */
    private boolean onScreen;
    public static boolean viewMoved;
    /**
     * View position at the last time viewMoved was raised, so drift is measured from there and not
     * from the previous frame.
     */
    private static int lastViewX;
    private static int lastViewY;
    /**
     * Reused return value of getCurrentSpan and getVisibleSpan. No new Rect is made per call.
     */
    private Rect spanCache;
    /**
     * Scratch rectangle for canPass. Using it keeps spanCache unchanged while canPass shifts a
     * copy.
     */
    private Rect tmpSpan;
    /**
     * Last mover examined or hit by tryStrike and tryStrikeAny, readable through getStrikeTarget
     * from the hit callbacks.
     */
    private Mover strikeTarget;
    private Point popupPoint;
    /**
     * Separate from hidden: false only stops painting, and the removing loops keep the mover.
     */
    protected boolean visible;
    /**
     * Countdown for tickCounter and count-up for tickStepCount. applyStepParams resets it to 0.
     */
    protected short counter;

    /**
     * Called once per pass by the static update loops, each of which refreshes onScreen first.
     */
    public abstract void update();

    /**
     * Runs before action and direction are overwritten, so getAction and getDirection still return
     * the old values inside it.
     */
    protected abstract void applyState(final byte newAction, final byte newDirection);

    /**
     * probeBuf has seven slots because tryMoveX and tryMoveY each fill exactly seven candidates.
     * The view stays null until a setView call.
     */
    public Mover() {
        this.body = new ShiftRect();
        this.probeBuf = new int[7];
        this.spanCache = new Rect();
        this.tmpSpan = new Rect();
        this.popupPoint = new Point();
        this.visible = true;
    }

    /**
     * The new sprite is not given posX and posY here. applyX and applyY copy the position into it
     * on the next change.
     */
    public void setView(final Image image, final SpriteData spriteData) {
        this.view = new PieceSprite(image, spriteData);
    }

    public void setView(final AlphaImage alphaImage, final SpriteData spriteData) {
        this.view = new PieceSprite(alphaImage, spriteData);
    }

    /**
     * paint and applyX tolerate a null view, but tryAct, mirrorWhenFacingLeft, mirrorWhenFacingRight and the path
     * methods dereference it.
     */
    public void clearView() {
        this.view = null;
    }

    public void setViewActive(final boolean active) {
        if (this.view != null) {
            this.view.setVisible(active);
        }
    }

    public short getSpeed() {
        return this.speed;
    }

    public void setSpeed(final int speed) {
        this.speed = (short)speed;
    }

    public short getSpriteId() {
        return this.spriteId;
    }

    /**
     * Centre of the collision body, not posX. computePopupPoint and spawnPickup use it.
     */
    public int getBodyX() {
        return this.body.getCenterX();
    }

    public int getBodyY() {
        return this.body.getCenterY();
    }

    /**
     * The argument becomes the new action and the current direction is kept.
     */
    public void switchAction(final byte newAction) {
        this.setActionDirection(newAction, this.direction);
    }

    /**
     * The argument becomes the new direction and the current action is kept.
     */
    public void faceDirection(final byte newDirection) {
        this.setActionDirection(this.action, newDirection);
    }

    /**
     * Repeating the current pair does nothing, so resetPending and frameCounter are left alone and
     * an animation keeps running.
     */
    public void setActionDirection(final byte newAction, final byte newDirection) {
        if (this.action != newAction || this.direction != newDirection) {
            this.changeState(newAction, newDirection);
        }
    }

    /**
     * The order matters: applyState sees the old state, then the reset flag zeroes frameCounter,
     * and only then are the previous values saved and the new ones stored.
     */
    protected void changeState(final byte newAction, final byte newDirection) {
        this.applyState(newAction, newDirection);
        this.setResetPending(true);
        this.prevDirection = this.direction;
        this.prevAction = this.action;
        this.direction = newDirection;
        this.action = newAction;
    }

    protected void setResetPending(final boolean resetPending) {
        // The condition is the assigned value, so frameCounter is zeroed only when the flag
        // becomes true. Clearing the flag keeps the count.
        if (this.resetPending = resetPending) {
            this.frameCounter = 0;
        }
    }

    protected void advanceFrame() {
        ++this.frameCounter;
        // The counter wraps to 0 a few steps before Integer.MAX_VALUE, so the increment never
        // overflows into negative values.
        if (this.frameCounter >= 2147483637) {
            this.frameCounter = 0;
        }
    }

    protected boolean isResetPending() {
        return this.resetPending;
    }

    public int getFrameCounter() {
        return this.frameCounter;
    }

    public void setSteps(final int stepX, final int stepY) {
        this.setStepX(stepX);
        this.setStepY(stepY);
    }

    /**
     * Each call shifts the old value into prevStepX, so two calls in one frame lose the first
     * saved value.
     */
    public void setStepX(final int stepX) {
        this.prevStepX = this.stepX;
        this.stepX = stepX;
    }

    public void setStepY(final int stepY) {
        this.prevStepY = this.stepY;
        this.stepY = stepY;
    }

    public final int getStepX() {
        return this.stepX;
    }

    public final int getStepY() {
        return this.stepY;
    }

    public int getPrevStepY() {
        return this.prevStepY;
    }

    public void setAccelX(final int accelX) {
        this.accelX = accelX;
    }

    public void setAccelY(final int accelY) {
        this.accelY = accelY;
    }

    public final int getAccelX() {
        return this.accelX;
    }

    public final int getAccelY() {
        return this.accelY;
    }

    /**
     * Mode 1 clears both steps and both accelerations. Mode 2 clears only accelX.
     * Other values are recorded without resetting anything.
     */
    public void setMode(final byte newMode) {
        // Mode 1 stops all motion. Mode 2, used by moveTo, drops only the horizontal acceleration
        // before new steps are set.
        switch (newMode) {
            case 1: {
                this.setSteps(0, 0);
                this.accelX = 0;
                this.accelY = 0;
                break;
            }
            case 2: {
                this.accelX = 0;
                break;
            }
        }
        // prevMode is saved after any reset, whatever value newMode has.
        this.prevMode = this.mode;
        this.mode = newMode;
    }

    public byte getMode() {
        return this.mode;
    }

    public boolean isIdle() {
        return false;
    }

    /**
     * The vertical argument is negated, so a positive dy becomes a negative target.
     */
    public void moveAlongDir(final int dx, final int dy) {
        // Example: dx 5 and dy 8 while facing 3 give stepX -5 and stepY -8. Because moveTo sets
        // mode 2, accelX is zeroed.
        this.moveTo(scaleByDir(dx, this.getDirection()), -dy);
    }

    /**
     * Mirror of moveAlongDir: dx is flipped against the facing, so facing 4 with dx 5 gives stepX
     * -5.
     */
    protected void moveAgainstDir(final int dx, final int dy) {
        this.moveTo(-scaleByDir(dx, this.getDirection()), -dy);
    }

    /**
     * Does nothing for startSpeed <= 0. accelX is given the sign opposite the position so decelerate
     * brings it back to zero. Example: startSpeed 10 in direction 4 gives stepX 10 and accelX -decel.
     */
    protected void slideBy(final int startSpeed, final int decel) {
        if (startSpeed > 0) {
            final int scaledByDir = scaleByDir(startSpeed, this.getDirection());
            // The acceleration sign follows the signed step, which is the pairing decelerate needs
            // to recognise a slowdown.
            this.setStepXAndAccel(scaledByDir, (scaledByDir > 0) ? (-decel) : decel);
        }
    }

    /**
     * Same as slideBy but with an explicit direction. The mover's facing is not changed.
     */
    public void slideWith(final byte dir, final int startSpeed, final int decel) {
        if (startSpeed > 0) {
            final int scaledByDir = scaleByDir(startSpeed, dir);
            this.setStepXAndAccel(scaledByDir, (scaledByDir > 0) ? (-decel) : decel);
        }
    }

    /**
     * The one-unit downward nudge comes before moveTo, which zeroes accelX and both steps.
     */
    protected void stopMoving() {
        this.setPosY(this.posY + 1);
        this.moveTo(0, 0);
    }

    /**
     * Meant to run after advanceToward, which calls setStepY once. getPrevStepY then holds the
     * vertical step that was just probed, and blockedX and blockedY hold that call's collision
     * results.
     */
    protected void handleAirborne(final byte jumpAction, final byte fallAction, final byte landAction) {
        final byte action = this.getAction();
        // Rising branch. A ceiling hit zeroes the step. While the grown step is still negative the
        // jump continues. Once it reaches zero or more, a jump action turns into the fall action.
        if (this.getPrevStepY() < 0) {
            if (this.blockedY) {
                this.setStepY(0);
            }
            if (this.getStepY() < 0) {
                return;
            }
            if (action == jumpAction) {
                this.switchAction(fallAction);
            }
            return;
        }
        else {
            // Falling or level branch. A wall zeroes stepX and switches to the fall action unless
            // isStuck or the mover is already falling.
            if (this.blockedX) {
                this.setStepX(0);
                if (!this.isStuck() && action != fallAction) {
                    this.switchAction(fallAction);
                }
            }
            // Vertical blocking while not rising means ground was met. Mode 1 clears every step
            // and acceleration before the land action is applied.
            if (this.blockedY) {
                this.setMode((byte)1);
                if (!this.isStuck()) {
                    this.switchAction(landAction);
                }
                this.postUpdate();
            }
            return;
        }
    }

    /**
     * onPostUpdate runs only when canPostUpdate returns false. The base canPostUpdate returns
     * true, so subclasses must override it to reach the hook.
     */
    protected void postUpdate() {
        if (this.canPostUpdate()) {
            return;
        }
        this.onPostUpdate();
    }

    protected boolean canPostUpdate() {
        return true;
    }

    protected void onPostUpdate() {
    }

    protected boolean isStuck() {
        return false;
    }

    /**
     * accelY is the per-call vertical growth and maxStepY its cap in advanceToward's default
     * branch.
     */
    protected void setGravity(final int accelY, final int maxStepY) {
        this.accelY = accelY;
        this.maxStepY = maxStepY;
    }

    /**
     * Mode 2 clears accelX before the steps are set. accelY is left as it is, so a gravity setting
     * survives.
     */
    protected void moveTo(final int dx, final int dy) {
        this.setMode((byte)2);
        this.setSteps(dx, dy);
    }

    /**
     * The vertical probe is taken from the target before it grows and adds half the acceleration.
     * For example, stepY 4 and accelY 6 probe 7. The horizontal probe reuses stepX unchanged.
     * Afterwards blockedX and blockedY are true when the matching step was cut short.
     */
    protected void advanceToward() {
        final int stepY = this.getStepY();
        final int stepX = this.getStepX();
        final int probeY = stepY + (this.accelY >> 1);
        if (this.usesRoadSpeed()) {
            this.setStepY(this.getStepY() + (this.accelY - Mover.stepUnit));
        }
        else {
            // Outside road speed the vertical value grows by accelY each call and is capped at
            // maxStepY. The road-speed branch adds accelY minus stepUnit and has no cap.
            int maxStepY = stepY + this.accelY;
            if (maxStepY > this.maxStepY) {
                maxStepY = this.maxStepY;
            }
            this.setStepY(maxStepY);
        }
        // X moves first, so the vertical probe sweeps from the new x. Reversing the order would
        // test ground under the old column.
        this.blockedX = this.tryMoveX(stepX, 1);
        this.blockedY = this.tryMoveY(probeY, 1);
    }

    protected boolean usesRoadSpeed() {
        return false;
    }

    /**
     * A zero request returns false without moving. In mode 1 with kind 1 the mover is first
     * shifted up or down one cell height, as detectSlope decides. Then the requested step and
     * each limiter's step are gathered, and the one picked by minAbs (positive request) or maxAbs
     * (negative request) is applied. The result is true when the applied step differs from the
     * request.
     */
    public boolean tryMoveX(final int dx, final int kind) {
        if (dx == 0) {
            return false;
        }
        if (kind == 1 && this.getMode() == 1) {
            // The slope shift happens before probing, so every limiter measures from the raised or
            // lowered body.
            switch (this.detectSlope(dx)) {
                case 1: {
                    this.moveBoth(0, -Mover.terrain.getTileHeight());
                    break;
                }
                case 2: {
                    this.moveBoth(0, Mover.terrain.getTileHeight());
                    break;
                }
            }
        }
        final Game level = Game.getInstance();
        // probeBuf is shared by tryMoveX and tryMoveY, and each call rewrites all seven slots, so
        // no stale value from the other method is used.
        this.probeBuf[0] = dx;
        // Kind 1 sweeps with getBlockMask and kind 2 with mask 6. Any other kind puts 0 here, so
        // min or max always picks 0: the mover does not move and the method returns true.
        this.probeBuf[1] = this.stepForMode(kind, dx);
        this.probeBuf[2] = this.findBlockingStepX(level.doorList, dx);
        this.probeBuf[3] = this.findBlockingStepX(level.moverList, dx);
        this.probeBuf[4] = this.findBlockingStepX(level.enemyList, dx);
        this.probeBuf[5] = this.findBlockingStepX(level.timerList, dx);
        this.probeBuf[6] = this.findBlockingStepX(level.cutsceneList, dx);
        int step;
        // When all candidates share the request's sign, this keeps the shortest. Example: dx 8,
        // terrain 3, all actor lists 8 gives step 3 and returns true.
        if (dx > 0) {
            step = MathUtil.min(this.probeBuf);
        }
        else {
            step = MathUtil.max(this.probeBuf);
        }
        this.moveXBy(step);
        return step != dx;
    }

    /**
     * Unlike tryMoveX, slot 1 always sweeps with mask 128 and the kind only picks slot 2. Kind 3
     * leaves the timer and cutscene lists out of the comparison by filling their slots with dy.
     */
    protected boolean tryMoveY(final int dy, final int kind) {
        if (dy == 0) {
            return false;
        }
        final Game level = Game.getInstance();
        this.probeBuf[0] = dy;
        this.probeBuf[1] = this.stepWide(dy);
        this.probeBuf[2] = this.hopForMode(kind, dy);
        this.probeBuf[3] = this.findBlockingStepY(level.doorList, dy);
        this.probeBuf[4] = this.findBlockingStepY(level.moverList, dy);
        if (kind == 3) {
            this.probeBuf[5] = dy;
            this.probeBuf[6] = dy;
        }
        else {
            // Timers and cutscenes are measured with findClearStep, which uses stepAgainst, while
            // doors and movers use the approach sweeps of findBlockingStepY.
            this.probeBuf[5] = this.findClearStep(level.timerList, dy);
            this.probeBuf[6] = this.findClearStep(level.cutsceneList, dy);
        }
        int step;
        if (dy > 0) {
            step = MathUtil.min(this.probeBuf);
        }
        else {
            step = MathUtil.max(this.probeBuf);
        }
        this.moveYBy(step);
        return step != dy;
    }

    /**
     * Kinds other than 1 and 2 return 0, which blocks the horizontal move completely.
     */
    private int stepForMode(final int kind, final int dx) {
        int stepAhead = 0;
        switch (kind) {
            case 1: {
                stepAhead = this.stepAhead(dx);
                break;
            }
            case 2: {
                stepAhead = this.stepShort(dx);
                break;
            }
        }
        return stepAhead;
    }

    /**
     * Kind 3 uses stepBeside, which sweeps both directions with the plain block mask. Any other
     * kind returns 0.
     */
    private int hopForMode(final int kind, final int dy) {
        int stepMid = 0;
        switch (kind) {
            case 1: {
                stepMid = this.stepMid(dy);
                break;
            }
            case 2: {
                stepMid = this.stepLong(dy);
                break;
            }
            case 3: {
                stepMid = this.stepBeside(dy);
                break;
            }
        }
        return stepMid;
    }

    /**
     * Returns 1 to lift the mover one cell and 2 to drop it one cell, or 0 for no change. It reads
     * terrain direction flags just past the leading foot and just inside it.
     */
    protected byte detectSlope(final int dx) {
        final Rect currentSpan = this.getCurrentSpan();
        // The first probe sits one pixel beyond the leading edge and one pixel below the base. The
        // rise test then checks the two rows above that point.
        final int probeX = (dx > 0) ? (currentSpan.x + currentSpan.width + 1) : (currentSpan.x - 1);
        final int probeY = currentSpan.y + currentSpan.height + 1;
        final int column = Mover.terrain.toColumn(probeX);
        final int row = Mover.terrain.toRow(probeY);
        if (Mover.terrain.getDirectionFlag(column, row - 1, 4) == 4 && Mover.terrain.getDirectionFlag(column, row - 2, 1) == 1) {
            return 1;
        }
        // The second probe sits one pixel inside the leading edge. A drop needs flag 1 under it
        // and flag 4 in the column behind it, against the direction of travel.
        final int innerX = (dx > 0) ? (currentSpan.x + currentSpan.width - 1) : (currentSpan.x + 1);
        final int innerY = currentSpan.y + currentSpan.height + 1;
        final int innerColumn = Mover.terrain.toColumn(innerX);
        final int innerRow = Mover.terrain.toRow(innerY);
        if (dx > 0) {
            if (Mover.terrain.getDirectionFlag(innerColumn, innerRow, 1) == 1 && Mover.terrain.getDirectionFlag(innerColumn - 1, innerRow, 4) == 4) {
                return 2;
            }
        }
        else if (Mover.terrain.getDirectionFlag(innerColumn, innerRow, 1) == 1 && Mover.terrain.getDirectionFlag(innerColumn + 1, innerRow, 4) == 4) {
            return 2;
        }
        return 0;
    }

    /**
     * A positive step is limited with sweepRight using posMask, a negative one with sweepLeft using negMask.
     * Zero is returned unchanged.
     */
    protected int limitStepX(final int step, final int negMask, final int posMask) {
        int limited = step;
        if (step > 0) {
            limited = this.body.sweepRight(step, Mover.terrain, posMask);
        }
        else if (step < 0) {
            limited = this.body.sweepLeft(step, Mover.terrain, negMask);
        }
        return limited;
    }

    /**
     * A positive step is limited with sweepDown using posMask, a negative one with sweepUp using negMask. Zero
     * is returned unchanged.
     */
    protected int limitStepY(final int step, final int negMask, final int posMask) {
        int limited = step;
        if (step > 0) {
            limited = this.body.sweepDown(step, Mover.terrain, posMask);
        }
        else if (step < 0) {
            limited = this.body.sweepUp(step, Mover.terrain, negMask);
        }
        return limited;
    }

    /**
     * Uses the overridable block mask both ways. This is the sweep tryMoveX uses for kind 1.
     */
    protected int stepAhead(final int dx) {
        final int blockMask = this.getBlockMask();
        return this.limitStepX(dx, blockMask, blockMask);
    }

    protected int stepAheadVertical(final int dy) {
        final int blockMask = this.getBlockMask();
        return this.limitStepY(dy, blockMask, blockMask);
    }

    protected int stepShort(final int dx) {
        final int mask = 6;
        return this.limitStepX(dx, mask, mask);
    }

    protected int stepLong(final int dy) {
        final int mask = 6;
        return this.limitStepY(dy, mask, mask);
    }

    /**
     * Only downward sweeps add 0x20. With the default mask 70 that gives 102, the same mask
     * canPass uses, while upward sweeps keep 70.
     */
    protected int stepMid(final int dy) {
        return this.limitStepY(dy, this.getBlockMask(), this.getBlockMask() | 0x20);
    }

    protected int stepBeside(final int dy) {
        final int blockMask = this.getBlockMask();
        return this.limitStepY(dy, blockMask, blockMask);
    }

    /**
     * Mask 128 sweep, always placed in slot 1 of tryMoveY.
     */
    protected int stepWide(final int dy) {
        final int mask = 128;
        return this.limitStepY(dy, mask, mask);
    }

    /**
     * Tests flags below the body, not ahead of it, with the same mask stepMid uses for downward
     * sweeps.
     */
    protected boolean isBlockedAhead() {
        return this.body.flagBelow(Mover.terrain, this.getBlockMask() | 0x20) != 0;
    }

    /**
     * Subclasses override this to change which terrain stops them. stepAhead, stepAheadVertical,
     * stepMid, stepBeside and isBlockedAhead all read it.
     */
    protected int getBlockMask() {
        return 70;
    }

    protected void setStepXAndAccel(final int stepX, final int accelX) {
        this.setStepX(stepX);
        this.accelX = accelX;
    }

    protected void decelerate() {
        // This acts only while accelX points back toward zero against stepX. Example: stepX 10
        // with accelX -4 moves 10, then 6, then 2. Then 2-4 would cross zero, so both are reset.
        final boolean slowingLeft = this.accelX > 0 && this.stepX < 0;
        final boolean slowingRight = this.accelX < 0 && this.stepX > 0;
        // When accelX is zero or has the same sign as stepX, nothing moves and nothing is reset.
        if (slowingLeft || slowingRight) {
            // The collision-checked move uses the current step before it shrinks, so the last
            // partial step is still taken.
            this.tryMoveX(this.stepX, 1);
            final int next = this.stepX + this.accelX;
            if ((slowingLeft && next < 0) || (slowingRight && next > 0)) {
                this.setStepX(next);
            }
            else {
                // Clearing both values stops the slide exactly at zero instead of letting it
                // reverse.
                this.resetStepX();
            }
        }
    }

    protected void resetStepX() {
        this.accelX = 0;
        this.setStepX(0);
    }

    /**
     * Converts all four integers to fixed point before building the hit.
     */
    public static TileHit pointAt(final int x, final int y, final int radius, final int angle) {
        return TileHit.create(FixedMath.fromInt(x), FixedMath.fromInt(y), FixedMath.fromInt(radius), FixedMath.fromInt(angle));
    }

    /**
     * Only code 3 gives the negative magnitude. Any other code gives the positive one, and the
     * sign of value is ignored. Example: -7 with direction 4 gives 7.
     */
    public static int scaleByDir(final int value, final byte dir) {
        final int magnitude = MathUtil.abs(value);
        if (dir == 3) {
            return -magnitude;
        }
        return magnitude;
    }

    public void setPosXY(final int x, final int y) {
        this.setPosX(x);
        this.setPosY(y);
    }

    /**
     * An unchanged position leaves movedX and prevX alone, so prevX keeps the last real previous
     * position.
     */
    public void setPosX(final int x) {
        if (this.posX != x) {
            this.applyX(x);
            this.movedX = true;
        }
    }

    public void setPosY(final int y) {
        if (this.posY != y) {
            this.applyY(y);
            this.movedY = true;
        }
    }

    /**
     * Moves the sprite and the body together with the stored position. prevX is saved first, so
     * getPrevX reports the position before this call.
     */
    protected void applyX(final int x) {
        this.prevX = this.posX;
        this.posX = (short)x;
        if (this.view != null) {
            this.view.setX(x);
        }
        this.body.setOffsetX(x);
    }

    protected void applyY(final int y) {
        this.prevY = this.posY;
        this.posY = (short)y;
        if (this.view != null) {
            this.view.setY(y);
        }
        this.body.setOffsetY(y);
    }

    /**
     * Unlike setPosXY, this skips the equality check and never raises movedX or movedY.
     */
    protected void applyPos(final int x, final int y) {
        this.applyX(x);
        this.applyY(y);
    }

    public void setPrevX(final int x) {
        this.prevX = (short)x;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public void setHidden(final boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * The action switches only once the current animation reaches its last frame, and the call can
     * be repeated every frame until then.
     */
    public void tryAct(final byte newAction) {
        if (!this.view.isLastFrame()) {
            return;
        }
        this.switchAction(newAction);
    }

    public void setCounter(final int value) {
        this.counter = (short)value;
    }

    /**
     * On firing, switchAction changes the action and keeps the direction.
     */
    public boolean tickAndAct(final byte newAction) {
        final boolean fired = this.tickCounter();
        if (fired) {
            this.switchAction(newAction);
        }
        return fired;
    }

    /**
     * Decrements before testing, so counter 3 fires on the third call. A counter already at 0
     * fires at once and keeps dropping below zero.
     */
    public boolean tickCounter() {
        --this.counter;
        if (this.counter <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Example: with 16-pixel tiles starting at 0, column 2 and row 3 place the mover at x 40 and y
     * 64.
     */
    public void setCellPos(final int column, final int row) {
        this.setPosXY(toScreenX(column), toScreenY(row));
    }

    /**
     * Centres the mover horizontally in the given column.
     */
    public static int toScreenX(final int column) {
        return Mover.terrain.getColumnX(column) + (Mover.terrain.getTileWidth() >> 1);
    }

    /**
     * Uses the y of row+1, so the mover stands on the lower edge of the given row.
     */
    public static int toScreenY(final int row) {
        return Mover.terrain.getRowY(row + 1);
    }

    public final int getPosX() {
        return this.posX;
    }

    public final int getPosY() {
        return this.posY;
    }

    public final short getPrevX() {
        return this.prevX;
    }

    public final short getPrevY() {
        return this.prevY;
    }

    /**
     * viewMoved is raised only when the window has moved more than 16 on either axis since the
     * last recorded position. Smaller drifts add up until they pass that. activeArea is the
     * window widened by 32 per side and heightened by 16 per side. Example: (100,50) 240x320
     * becomes (68,34) 304x352.
     */
    public static final void setViewBounds(final Rect rect) {
        Mover.viewMoved = false;
        if (MathUtil.abs(Mover.lastViewX - rect.x) > 16 || MathUtil.abs(Mover.lastViewY - rect.y) > 16) {
            Mover.viewMoved = true;
            Mover.lastViewX = rect.x;
            Mover.lastViewY = rect.y;
        }
        // activeArea is rebuilt on every call, even when viewMoved stays false.
        Mover.activeArea.setFrom(rect);
        Mover.activeArea.x -= 32;
        Mover.activeArea.width += 64;
        Mover.activeArea.y -= 16;
        Mover.activeArea.height += 32;
    }

    /**
     * onScreen is recomputed only when the view moved past the threshold. Otherwise the cached
     * value from the last recalcOnScreen is kept.
     */
    public void refreshIfViewMoved() {
        if (Mover.viewMoved) {
            this.recalcOnScreen();
        }
    }

    /**
     * onScreen means the body overlaps the widened window. The update and paint loops use it to
     * decide whether to act on this mover.
     */
    public void recalcOnScreen() {
        this.onScreen = this.getVisibleSpan().intersects(Mover.activeArea);
    }

    public boolean isOnScreen() {
        return this.onScreen;
    }

    /**
     * Converts the map position through the terrain's viewport. paint draws the view at this
     * point.
     */
    public int getScreenX() {
        return Mover.terrain.getViewport().toScreenX(this.posX);
    }

    public int getScreenY() {
        return Mover.terrain.getViewport().toScreenY(this.posY);
    }

    public int getCellX() {
        return Mover.terrain.toColumn(this.posX);
    }

    public int getCellY() {
        return Mover.terrain.toRow(this.posY);
    }

    /**
     * Moves directly with no terrain or actor checks. tryMoveX uses it for the one-cell slope
     * shift.
     */
    public void moveBoth(final int dx, final int dy) {
        this.moveXBy(dx);
        this.moveYBy(dy);
    }

    public void moveXBy(final int dx) {
        if (dx != 0) {
            this.setPosX(this.posX + dx);
        }
    }

    public void moveYBy(final int dy) {
        if (dy != 0) {
            this.setPosY(this.posY + dy);
        }
    }

    public byte getAction() {
        return this.action;
    }

    public byte getPrevAction() {
        return this.prevAction;
    }

    public byte getDirection() {
        return this.direction;
    }

    /**
     * Faces 3 when this mover's x is at or beyond the other's, otherwise 4, so along x it faces
     * toward the other. Equal x gives 3.
     */
    public void turnAwayFrom(final Mover mover) {
        this.faceDirection((this.getPosX() >= mover.getPosX()) ? ((byte)3) : ((byte)4));
    }

    public void turnAround() {
        this.faceDirection(oppositeDir(this.getDirection()));
    }

    /**
     * Faces opposite the other mover's facing, whatever the positions are. A non-3 facing always
     * gives 3.
     */
    public void turnToward(final Mover mover) {
        this.faceDirection((mover.getDirection() == 3) ? ((byte)4) : ((byte)3));
    }

    /**
     * Pairs 3 with 4 and 1 with 2. Any other value, including the diagonal codes 5 to 8, gives 0.
     */
    public static byte oppositeDir(final byte dir) {
        int opposite = 0;
        if (dir == 3) {
            opposite = 4;
        }
        else if (dir == 4) {
            opposite = 3;
        }
        else if (dir == 1) {
            opposite = 2;
        }
        else if (dir == 2) {
            opposite = 1;
        }
        return (byte)opposite;
    }

    /**
     * The y difference is taken as y1-y2 and the slope is scaled by 1000. 2414 is tan 67.5 degrees
     * times 1000, so shallow slopes give 3 or 4 and steep ones 1 or 2. When the integer ratio
     * truncates to 0, no branch matches and 3 is returned.
     */
    public static int quadrantOf(final int x1, final int y1, final int x2, final int y2) {
        int quadrant = 3;
        final int dx = x2 - x1;
        final int dy = y1 - y2;
        if (dx == 0) {
            quadrant = ((dy >= 0) ? 1 : 2);
        }
        else if (dy == 0) {
            quadrant = ((dx > 0) ? 4 : 3);
        }
        else {
            // Example: from (0,0) to (10,-30), dx is 10 and dy is 30, so slope 3000 is at least
            // 2414 and dy > 0 gives 1.
            final int slope = dy * 1000 / dx;
            if ((slope > -2414 && slope < 0) || (slope > 0 && slope < 2414)) {
                quadrant = ((dx < 0) ? 3 : 4);
            }
            else if (slope <= -2414 || slope >= 2414) {
                quadrant = ((dy > 0) ? 1 : 2);
            }
        }
        return quadrant;
    }

    /**
     * The sectors are direction codes whose dirToAngle values sit at each band's centre: 0 to 22.5
     * gives 4, then 6, 1, 5, and 3 up to 180 inclusive. Angles below 0 or above 180 give 0.
     * Example: 100 falls in 67.5 to 112.5 and gives 1.
     */
    public static byte angleToSector(final int angle) {
        final long deg22 = FixedMath.parse("22.5");
        final long deg67 = FixedMath.parse("67.5");
        final long deg112 = FixedMath.parse("112.5");
        final long deg157 = FixedMath.parse("157.5");
        final long deg0 = FixedMath.fromInt(0L);
        final long deg180 = FixedMath.fromInt(180L);
        int sector = 0;
        final long fixedAngle = FixedMath.fromInt(angle);
        if (fixedAngle >= deg0 && fixedAngle < deg22) {
            sector = 4;
        }
        else if (fixedAngle >= deg22 && fixedAngle < deg67) {
            sector = 6;
        }
        else if (fixedAngle >= deg67 && fixedAngle < deg112) {
            sector = 1;
        }
        else if (fixedAngle >= deg112 && fixedAngle < deg157) {
            sector = 5;
        }
        else if (fixedAngle >= deg157 && fixedAngle <= deg180) {
            sector = 3;
        }
        return (byte)sector;
    }

    /**
     * Diagonals: 5 is 135, 6 is 45, 7 is 225 and 8 is 315. Unknown codes give 0, the same as 4.
     */
    public static int dirToAngle(final byte dir) {
        int angle = 0;
        switch (dir) {
            case 1: {
                angle = 90;
                break;
            }
            case 2: {
                angle = 270;
                break;
            }
            case 3: {
                angle = 180;
                break;
            }
            case 4: {
                angle = 0;
                break;
            }
            case 5: {
                angle = 135;
                break;
            }
            case 6: {
                angle = 45;
                break;
            }
            case 7: {
                angle = 225;
                break;
            }
            case 8: {
                angle = 315;
                break;
            }
        }
        return angle;
    }

    /**
     * Returns the shared spanCache. The next call to this method or to getVisibleSpan overwrites it,
     * so copy it if it must be kept.
     */
    public Rect getCurrentSpan() {
        this.spanCache.setFrom(this.body.getRect());
        return this.spanCache;
    }

    /**
     * Fills the same spanCache from the same body rectangle as getCurrentSpan. recalcOnScreen uses
     * this one.
     */
    public Rect getVisibleSpan() {
        this.spanCache.setFrom(this.body.getRect());
        return this.spanCache;
    }

    /**
     * The source shape is oriented like the sprite and then moved to the map position. A null
     * source leaves rect unchanged.
     */
    protected void copySpan(final Rect rect, final Rect source) {
        if (source != null) {
            rect.setFrom(source);
            if (this.view != null) {
                rect.transform(this.view.getOrientation());
            }
            rect.translate(this.posX, this.posY);
        }
    }

    /**
     * Shortens a step so this body stops at the other mover's body, using the sweep that matches
     * the step's sign. A zero step is returned as is.
     */
    protected int bodyStepX(final Mover mover, final int step) {
        int limited = step;
        if (step > 0) {
            limited = this.body.approachRight(mover.body, step);
        }
        else if (step < 0) {
            limited = this.body.approachLeft(mover.body, step);
        }
        return limited;
    }

    protected int bodyStepY(final Mover mover, final int step) {
        int limited = step;
        if (step > 0) {
            limited = this.body.approachDown(mover.body, step);
        }
        else if (step < 0) {
            limited = this.body.approachUp(mover.body, step);
        }
        return limited;
    }

    protected int computeSeparation(final Mover mover, final int step) {
        return this.body.stepAgainst(mover.body, step);
    }

    /**
     * The list is scanned from the end. Phase-0 actors count only when isOnScreen. Persistent
     * actors are skipped for negative steps. Types 1-3 are skipped once finished, and type 9 while
     * active or ready. These types must be the classes cast to here.
     */
    protected int findClearStep(final Vector vector, final int step) {
        int limited = step;
        int size = vector.size();
        while (--size >= 0) {
            final Actor actor = (Actor)vector.elementAt(size);
            if (actor.isVisible()) {
                final short typeId = actor.getTypeId();
                final byte phase = actor.getPhase();
                boolean atPhaseZero = true;
                if (phase != 0) {
                    atPhaseZero = false;
                }
                if ((!atPhaseZero || actor.isOnScreen()) && (step >= 0 || !actor.isPersistent()) && ((typeId != 1 && typeId != 2 && typeId != 3) || !((AbstractTimedActor)actor).isFinished()) && (typeId != 9 || (!((Timer)actor).isActive() && !((Timer)actor).isReady()))) {
                    final int computeSeparation = this.computeSeparation(actor, step);
                    // Keeps the smallest magnitude seen. Example: step -10 with separations -6 and
                    // -3 ends at -3.
                    if (MathUtil.abs(computeSeparation) < MathUtil.abs(limited)) {
                        limited = computeSeparation;
                    }
                }
            }
        }
        return limited;
    }

    /**
     * leftEdgeFlag is checked before rightEdgeFlag. -1 means neither found a step.
     */
    protected int pickTurnSide() {
        final int maxStepSize = this.maxStepSize();
        if (this.body.leftEdgeFlag(Mover.terrain, maxStepSize) != 0) {
            return 3;
        }
        if (this.body.rightEdgeFlag(Mover.terrain, maxStepSize) != 0) {
            return 4;
        }
        return -1;
    }

    /**
     * Differs from findBlockingStepY: persistent actors count in both directions, and type 39
     * counts only once its isDone is true.
     */
    protected int findBlockingStepX(final Vector vector, final int step) {
        int limited = step;
        int size = vector.size();
        while (--size >= 0) {
            final Actor actor = (Actor)vector.elementAt(size);
            if (actor.isVisible()) {
                final short typeId = actor.getTypeId();
                final byte phase = actor.getPhase();
                boolean atPhaseZero = true;
                if (phase != 0) {
                    atPhaseZero = false;
                }
                if ((!atPhaseZero || actor.isOnScreen()) && ((typeId != 1 && typeId != 2 && typeId != 3) || !((AbstractTimedActor)actor).isFinished()) && (typeId != 39 || ((Enemy)actor).isDone()) && (typeId != 9 || (!((Timer)actor).isActive() && !((Timer)actor).isReady()))) {
                    final int bodyStep = this.bodyStepX(actor, step);
                    if (MathUtil.abs(bodyStep) < MathUtil.abs(limited)) {
                        limited = bodyStep;
                    }
                }
            }
        }
        return limited;
    }

    /**
     * Same filters as findClearStep, but each actor is measured with the approach sweeps of
     * bodyStepY instead of stepAgainst.
     */
    protected int findBlockingStepY(final Vector vector, final int step) {
        int limited = step;
        int size = vector.size();
        while (--size >= 0) {
            final Actor actor = (Actor)vector.elementAt(size);
            if (actor.isVisible()) {
                final short typeId = actor.getTypeId();
                final byte phase = actor.getPhase();
                boolean atPhaseZero = true;
                if (phase != 0) {
                    atPhaseZero = false;
                }
                if ((!atPhaseZero || actor.isOnScreen()) && (step >= 0 || !actor.isPersistent()) && ((typeId != 1 && typeId != 2 && typeId != 3) || !((AbstractTimedActor)actor).isFinished()) && (typeId != 9 || (!((Timer)actor).isActive() && !((Timer)actor).isReady()))) {
                    final int bodyStepY = this.bodyStepY(actor, step);
                    if (MathUtil.abs(bodyStepY) < MathUtil.abs(limited)) {
                        limited = bodyStepY;
                    }
                }
            }
        }
        return limited;
    }

    /**
     * Unlike the step finders, phase-0 actors are always ignored and onScreen is never checked.
     * The scan runs from the end and returns the first match.
     */
    public Actor findOverlapping(final Vector vector) {
        int size = vector.size();
        while (--size >= 0) {
            final Actor actor = (Actor)vector.elementAt(size);
            final byte phase = actor.getPhase();
            final short typeId = actor.getTypeId();
            if (actor.isVisible() && phase != 0 && ((typeId != 1 && typeId != 2 && typeId != 3) || !((AbstractTimedActor)actor).isFinished()) && (typeId != 9 || (!((Timer)actor).isActive() && !((Timer)actor).isReady())) && this.overlapsWith(actor)) {
                return actor;
            }
        }
        return null;
    }

    /**
     * Tests with standsOn, not with overlapsRect as overlapsBody does.
     */
    public boolean overlapsWith(final Mover mover) {
        return this.body.standsOn(mover.body);
    }

    protected boolean overlapsBody(final Mover mover) {
        return this.body.overlapsRect(mover.body);
    }

    /**
     * Every element is cast to Mover. The scan runs in list order and stops at the first overlap.
     */
    protected boolean overlapsAny(final Vector vector) {
        for (int size = vector.size(), i = 0; i < size; ++i) {
            if (this.overlapsBody((Mover)vector.elementAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes mask into flagInside, which tests terrain inside the body. isBlockedAtBody calls it
     * with 6.
     */
    protected int getBodyStep(final int mask) {
        return this.body.flagInside(Mover.terrain, mask);
    }

    private int maxStepSize() {
        return 6;
    }

    /**
     * True only when the span moved by dx finds no terrain step, both in place and one cell lower.
     */
    protected boolean canPass(final int dx) {
        final Rect currentSpan = this.getCurrentSpan();
        // Works on a copy in tmpSpan, so the shifts below leave spanCache unchanged.
        this.tmpSpan.setFrom(currentSpan);
        final int mask = 102;
        this.tmpSpan.translate(dx, 0);
        final int rectStep = ShiftRect.flagBelowRect(this.tmpSpan, Mover.terrain, mask);
        this.tmpSpan.translate(0, Mover.terrain.getTileHeight());
        final int rectStepBelow = ShiftRect.flagBelowRect(this.tmpSpan, Mover.terrain, mask);
        return rectStep == 0 && rectStepBelow == 0;
    }

    /**
     * Sprite and body get the same orientation value, so collision shapes flip with the drawing.
     * Directions 3 and 5 give 2, and all others give 0.
     */
    protected void mirrorWhenFacingLeft(final byte dir) {
        int alpha = 0;
        if (dir == 3 || dir == 5) {
            alpha = 2;
        }
        this.view.setOrientation(alpha);
        this.body.setAlpha(alpha);
    }

    /**
     * Inverse choice of mirrorWhenFacingLeft: directions 4 and 6 give 2, and all others give 0.
     */
    protected void mirrorWhenFacingRight(final byte dir) {
        int alpha = 0;
        if (dir == 4 || dir == 6) {
            alpha = 2;
        }
        this.view.setOrientation(alpha);
        this.body.setAlpha(alpha);
    }

    /**
     * Both hidden and visible must allow drawing, and a null view draws nothing.
     */
    public void paint(final Graphics graphics) {
        if (this.hidden) {
            return;
        }
        if (!this.visible) {
            return;
        }
        if (this.view != null) {
            this.view.paint(graphics, this.getScreenX(), this.getScreenY());
        }
    }

    /**
     * Tests against the raw body rectangle, without the spanCache copy.
     */
    public boolean isOverlapCell(final Rect rect) {
        return rect.intersects(this.body.getRect());
    }

    public static boolean isOverlapping(final Mover mover, final Rect rect) {
        return rect.intersects(mover.body.getRect());
    }

    /**
     * -1 means the current frame. The cell rect is one pixel shorter than in setBodyFromFullCell.
     */
    protected void setBodyFromCell(final int frame) {
        int frameIndex = frame;
        if (frame == -1) {
            frameIndex = this.view.getFrameIndex();
        }
        final Rect cellRect = this.view.layout.getCellRect(frameIndex, 0);
        --cellRect.height;
        this.body.setBoundsFrom(cellRect);
    }

    protected void setBodyFromFullCell(final int frame) {
        int frameIndex = frame;
        if (frame == -1) {
            frameIndex = this.view.getFrameIndex();
        }
        final Rect cellRect = this.view.layout.getCellRect(frameIndex, 0);
        this.body.setBoundsFrom(cellRect);
    }

    /**
     * Takes the body shape from the current frame's bounds. updateBodyFromFrame forwards here.
     */
    protected void setBodyFromFrame() {
        final int frameIndex = this.view.getFrameIndex();
        this.body.setBoundsFrom(this.view.layout.getBounds(frameIndex));
    }

    protected void setBodyFromCurrentCell() {
        this.setBodyFromCell(-1);
    }

    protected void updateBodyFromFrame() {
        this.setBodyFromFrame();
    }

    /**
     * On overlap, the mover is told through takeHit, which calls receiveHit with false.
     */
    public static boolean hitIfOverlapping(final Mover mover, final Rect rect, final int damage) {
        if (rect.intersects(mover.getCurrentSpan())) {
            mover.takeHit(damage);
            return true;
        }
        return false;
    }

    public Mover getStrikeTarget() {
        return this.strikeTarget;
    }

    /**
     * strikeTarget is recorded before the effect and push callbacks run, so they can see it.
     */
    public boolean tryStrike(final Mover target, final Rect rect, final int damage, final int knockback) {
        // The base isSolid returns false, so only subclasses that override it can be struck. A
        // null or non-solid target returns false with nothing recorded.
        if (target == null) {
            return false;
        }
        if (!target.isSolid()) {
            return false;
        }
        // Damage is applied inside hitIfOverlapping before the popup, knockback and onHitLanded
        // steps below.
        final boolean hit = hitIfOverlapping(target, rect, damage);
        if (hit) {
            this.strikeTarget = target;
            if (target.showsDamage(damage)) {
                target.showDamagePopup(damage);
            }
            if (target.takesKnockback(damage)) {
                this.pushOther(target, knockback, true);
            }
            this.onHitLanded();
        }
        return hit;
    }

    public boolean tryStrikeAny(final Vector vector, final Rect rect, final int damage, final int knockback, final boolean single) {
        if (vector == null) {
            return false;
        }
        // An empty or null list returns false and leaves strikeTarget unchanged.
        final int size = vector.size();
        if (size == 0) {
            return false;
        }
        // a single match ends the scan when single is set, otherwise up to five
        int hitsLeft = single ? 1 : 5;
        boolean attached = false;
        for (int i = 0; i < size; ++i) {
            // strikeTarget stays set to the last element examined even when no attach succeeded.
            this.strikeTarget = (Mover)vector.elementAt(i);
            if (this.tryStrike(this.strikeTarget, rect, damage, knockback)) {
                attached = true;
                if (--hitsLeft <= 0) {
                    return attached;
                }
            }
        }
        return attached;
    }

    public void onHitLanded() {
    }

    /**
     * r comes from ArrayUtil.randomRange(0, 21). The popup value is (r+40)*damage, for example r 10 and damage
     * 2 give 100. The flag is true when r >= 10.
     */
    public void showDamagePopup(final int damage) {
        final int spread = 20;
        final int randomInt = ArrayUtil.randomRange(0, spread + 1);
        final int points = (randomInt + 40) * damage;
        // The point is computed before spawning, and popupPoint is reused across calls.
        this.popupPoint = this.computePopupPoint();
        NumberPopup.spawn(points, this.popupPoint.posX, this.popupPoint.posY, randomInt >= spread / 2);
    }

    /**
     * Example: posY 200 and a 40-pixel-tall body give y 168, eight pixels below the body's top
     * edge.
     */
    protected Point computePopupPoint() {
        this.popupPoint.posX = this.getBodyX();
        this.popupPoint.posY = this.getPosY() - this.getCurrentSpan().height + 8;
        return this.popupPoint;
    }

    public boolean showsDamage(final int damage) {
        return true;
    }

    public boolean isAlive() {
        return true;
    }

    public void takeHit(final int damage) {
        this.receiveHit(damage, false);
    }

    public boolean isSolid() {
        return false;
    }

    public void receiveHit(final int damage, final boolean critical) {
    }

    /**
     * With turn set, the target first faces opposite this mover's facing. The slide then runs
     * against the target's facing. Example: this faces 4, so the target turns to 3 and slides with
     * stepX +knockback and accelX -friction.
     */
    public void pushOther(final Mover mover, final int knockback, final boolean turn) {
        if (turn) {
            mover.turnToward(this);
        }
        if (knockback > 0) {
            mover.slideWith(oppositeDir(mover.getDirection()), knockback, Mover.friction);
        }
    }

    public boolean takesKnockback(final int damage) {
        return true;
    }

    /**
     * Unlike tryStrike, this shows no popup, records no strikeTarget and calls no onHitLanded.
     * listener is dereferenced without a null check.
     */
    public boolean tryPush(final Mover listener, final Rect rect, final int damage, final int knockback, final boolean turn) {
        if (listener.isSolid() && hitIfOverlapping(listener, rect, damage)) {
            this.pushOther(listener, knockback, turn);
            return true;
        }
        return false;
    }

    /**
     * Each pushed party is turned to face the other and then slid away from it, the listener by listenerKnockback
     * and this mover by ownKnockback, each only when positive.
     */
    protected void pushAway(final Mover listener, final int listenerKnockback, final int ownKnockback) {
        final byte side = Mover.friction;
        byte listenerFace;
        byte listenerSlide;
        byte ownFace;
        byte ownSlide;
        // A listener at smaller x faces 4 toward this mover and slides toward 3. Equal x takes the
        // else branch.
        if (listener.getPosX() < this.getPosX()) {
            listenerFace = 4;
            listenerSlide = 3;
            ownFace = 3;
            ownSlide = 4;
        }
        else {
            listenerFace = 3;
            listenerSlide = 4;
            ownFace = 4;
            ownSlide = 3;
        }
        if (listenerKnockback > 0) {
            listener.faceDirection(listenerFace);
            listener.slideWith(listenerSlide, listenerKnockback, side);
        }
        if (ownKnockback > 0) {
            this.faceDirection(ownFace);
            this.slideWith(ownSlide, ownKnockback, side);
        }
    }

    public void setVisible(final boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return this.visible;
    }

    /**
     * origin picks the spawn origin: 0 is the body centre, 1 the centre x at the base y, 2 the view
     * anchor, and anything else the centre.
     */
    protected Pickup spawnPickup(final int typeId, final int origin, final boolean show, final boolean overlay) {
        int x;
        int y;
        switch (origin) {
            case 0: {
                x = this.body.getCenterX();
                y = this.body.getCenterY();
                break;
            }
            case 1: {
                x = this.body.getCenterX();
                y = this.body.getBaseY();
                break;
            }
            case 2: {
                x = this.view.getCurrentBounds().getX();
                y = this.view.getCurrentBounds().getY();
                break;
            }
            default: {
                x = this.body.getCenterX();
                y = this.body.getCenterY();
                break;
            }
        }
        // The pickup is given the mover's current facing along with the chosen point.
        final byte direction = this.getDirection();
        return EntityManager.getInstance().spawnFromPackage(typeId, x, y, direction, show, overlay);
    }

    /**
     * The scan runs backwards, so removing an element never shifts one that has not been visited.
     * Every mover is updated whether or not it is on screen.
     */
    public static void updateAndRemoveDead(final Vector vector) {
        int size = vector.size();
        while (--size >= 0) {
            final Mover mover = (Mover)vector.elementAt(size);
            mover.refreshIfViewMoved();
            mover.update();
            if (mover.isHidden()) {
                vector.removeElementAt(size);
            }
        }
    }

    /**
     * Hidden movers are removed even when onScreen is false and they were not updated this pass.
     */
    public static void updateAndRemoveDone(final Vector vector) {
        int size = vector.size();
        while (--size >= 0) {
            final Mover mover = (Mover)vector.elementAt(size);
            mover.refreshIfViewMoved();
            if (mover.isOnScreen()) {
                mover.update();
            }
            if (mover.isHidden()) {
                vector.removeElementAt(size);
            }
        }
    }

    /**
     * Like updateAndRemoveDone but never removes anything, so hidden movers stay in the list.
     */
    public static void updateAllIfCached(final Vector vector) {
        int size = vector.size();
        while (--size >= 0) {
            final Mover mover = (Mover)vector.elementAt(size);
            mover.refreshIfViewMoved();
            if (mover.isOnScreen()) {
                mover.update();
            }
        }
    }

    /**
     * Updates every mover regardless of onScreen and never removes any.
     */
    public static void updateAllForced(final Vector vector) {
        int size = vector.size();
        while (--size >= 0) {
            final Mover mover = (Mover)vector.elementAt(size);
            mover.refreshIfViewMoved();
            mover.update();
        }
    }

    /**
     * Draws in list order, so later elements paint over earlier ones. paint itself skips hidden,
     * invisible and viewless movers.
     */
    public static void paintAll(final Graphics graphics, final Vector vector) {
        for (int size = vector.size(), i = 0; i < size; ++i) {
            ((Mover)vector.elementAt(i)).paint(graphics);
        }
    }

    public static void paintVisible(final Graphics graphics, final Vector vector) {
        for (int size = vector.size(), i = 0; i < size; ++i) {
            final Mover mover = (Mover)vector.elementAt(i);
            if (mover.isOnScreen()) {
                mover.paint(graphics);
            }
        }
    }

    /**
     * Returns true when the queue is at a node with type 0 or less, or when a node finishes with
     * no valid next index. It returns false while a node runs or after jumping to its next node.
     */
    protected boolean runQueue(final ActionList actionQueue) {
        boolean done = false;
        final ActionNode current = actionQueue.current();
        if (current.type <= 0) {
            return true;
        }
        // The state is read before markStarted. On the first call a node is only started, and
        // checkStep first runs on a later call.
        final byte kind = actionQueue.state();
        if (kind == 0) {
            this.onStepStart(current);
            actionQueue.markStarted();
        }
        boolean passed = false;
        if (kind == 1) {
            passed = this.checkStep(current);
        }
        // Only the type is compared. This guards against checkStep having moved the queue to a
        // node of another type, in which case the finished node is not ended.
        if (current.type == actionQueue.current().type && passed) {
            actionQueue.end();
            done = true;
            final short target = current.next;
            if (target >= 0 && target < actionQueue.size()) {
                actionQueue.setPosition(target);
                done = false;
            }
        }
        return done;
    }

    public void onStepStart(final ActionNode actionNode) {
    }

    public boolean checkStep(final ActionNode actionNode) {
        return true;
    }

    /**
     * Advances the view one frame only when no reset is pending and held is false.
     */
    protected void nextFrameUnlessHeld(final boolean held) {
        if (!this.isResetPending() && !held && this.view != null) {
            this.view.nextFrame();
        }
    }

    /**
     * args[0] of 0 keeps the action. args[1] of -1 keeps the direction and -2 reverses it.
     * Example: args 0 and -2 while facing 4 keep the action and face 3.
     */
    protected void applyStepParams(final ActionNode actionNode) {
        final byte stepAction = (byte)actionNode.args[0];
        final byte action = this.getAction();
        byte newAction;
        if (stepAction == 0) {
            newAction = action;
        }
        else {
            newAction = stepAction;
        }
        byte direction = (byte)actionNode.args[1];
        final byte oldDirection = this.getDirection();
        if (direction == -1) {
            direction = oldDirection;
        }
        else if (direction == -2) {
            direction = oppositeDir(oldDirection);
        }
        this.setActionDirection(newAction, direction);
        // Resetting counter here is what lets tickStepCount count calls from the start of this
        // step.
        this.counter = 0;
    }

    /**
     * -1 waits for the last frame and 0 finishes at once. Any other count finishes on the nth call
     * after applyStepParams, for example the third call for 3.
     */
    protected boolean tickStepCount(final ActionNode actionNode) {
        final int count = actionNode.args[2];
        if (count == -1) {
            if (this.view.isLastFrame()) {
                return true;
            }
            return false;
        }
        else {
            if (count == 0) {
                return true;
            }
            ++this.counter;
            if (this.counter >= count) {
                return true;
            }
            return false;
        }
    }

    /**
     * Builds a one-argument node. The byte argument widens to int with its sign kept.
     */
    public ActionNode createTimedAction(final short type, final byte arg) {
        final ActionNode actionNode = new ActionNode(type);
        actionNode.args = new int[1];
        actionNode.args[0] = arg;
        return actionNode;
    }

    /**
     * The flag in args[5] records whether the target x is at or past posX. With args[3] set,
     * offset and accelX take that side's sign, so target 100, posX 40, -3 and -1 become 3 and 1.
     */
    protected void setStepTargetX(final ActionNode actionNode) {
        final int posX = this.getPosX();
        final boolean ahead = actionNode.args[0] >= posX;
        actionNode.args[5] = ActionNode.encodeFlag(ahead);
        int step = actionNode.args[1];
        int stepChange = actionNode.args[2];
        // With args[3] false, the signed values are used exactly as stored, and args[5] still
        // records the side.
        if (ActionNode.toBool(actionNode.args[3])) {
            step = MathUtil.abs(step);
            stepChange = MathUtil.abs(stepChange);
            if (!ahead) {
                step = -step;
                stepChange = -stepChange;
            }
        }
        this.setStepX(step);
        this.setAccelX(stepChange);
    }

    /**
     * args[4] picks a collision-checked move and args[5] is the side flag from setStepTargetX, so
     * that method must have run on this node first.
     */
    protected boolean advanceStepX(final ActionNode actionNode) {
        return this.moveTowardX(actionNode.args[0], ActionNode.toBool(actionNode.args[4]), ActionNode.toBool(actionNode.args[5]));
    }

    /**
     * The move uses the old stepX, either against collisions or raw. x is clamped once the target
     * is reached or passed, and stepX then grows by accelX for the next call. It returns true
     * on arrival.
     */
    protected boolean moveTowardX(final int targetX, final boolean checked, final boolean rightward) {
        final int stepX = this.getStepX();
        final int accelX = this.getAccelX();
        if (checked) {
            this.tryMoveX(stepX, 1);
        }
        else {
            this.moveXBy(stepX);
        }
        final int nextStep = stepX + accelX;
        int posX = this.getPosX();
        boolean arrived = false;
        if (rightward) {
            if (posX >= targetX) {
                posX = targetX;
                arrived = true;
            }
        }
        else if (posX <= targetX) {
            posX = targetX;
            arrived = true;
        }
        // Example: target 100, posX 95, stepX 10 moves to 105, then clamps to 100 and arrives. If
        // collisions stop the mover short, arrived stays false and the step keeps growing.
        this.setPosX(posX);
        this.setStepX(nextStep);
        return arrived;
    }

    /**
     * Vertical twin of setStepTargetX, comparing against posY and filling stepY and accelY.
     */
    protected void setStepTargetY(final ActionNode actionNode) {
        final int posY = this.getPosY();
        final boolean below = actionNode.args[0] >= posY;
        actionNode.args[5] = ActionNode.encodeFlag(below);
        int step = actionNode.args[1];
        int stepChange = actionNode.args[2];
        if (ActionNode.toBool(actionNode.args[3])) {
            step = MathUtil.abs(step);
            stepChange = MathUtil.abs(stepChange);
            if (!below) {
                step = -step;
                stepChange = -stepChange;
            }
        }
        this.setStepY(step);
        this.setAccelY(stepChange);
    }

    /**
     * Vertical counterpart of advanceStepX, which also relies on setStepTargetY having filled
     * args[5].
     */
    protected boolean advanceStepY(final ActionNode actionNode) {
        return this.moveTowardY(actionNode.args[0], ActionNode.toBool(actionNode.args[4]), ActionNode.toBool(actionNode.args[5]));
    }

    /**
     * Vertical twin of moveTowardX: it moves by the old stepY, clamps at targetY, then adds accelY.
     */
    protected boolean moveTowardY(final int targetY, final boolean checked, final boolean downward) {
        final int stepY = this.getStepY();
        final int accelY = this.getAccelY();
        if (checked) {
            this.tryMoveY(stepY, 1);
        }
        else {
            this.moveYBy(stepY);
        }
        final int nextStep = stepY + accelY;
        int posY = this.getPosY();
        boolean arrived = false;
        if (downward) {
            if (posY >= targetY) {
                posY = targetY;
                arrived = true;
            }
        }
        else if (posY <= targetY) {
            posY = targetY;
            arrived = true;
        }
        this.setPosY(posY);
        this.setStepY(nextStep);
        return arrived;
    }

    /**
     * Any non-zero args[0] makes the mover visible.
     */
    protected void setVisibleFromStep(final ActionNode actionNode) {
        this.setVisible(actionNode.args[0] != 0);
    }

    protected boolean isStepReady(final ActionNode actionNode) {
        return true;
    }

    /**
     * args are stored in the order stepTurnSide reads them: the action, then the value it treats
     * as target x, then the step size.
     */
    public ActionNode createPointAction(final short type, final byte newAction, final int dx, final int dy) {
        final ActionNode actionNode = new ActionNode(type);
        actionNode.args = new int[3];
        actionNode.args[0] = newAction;
        actionNode.args[1] = dx;
        actionNode.args[2] = dy;
        return actionNode;
    }

    /**
     * Example: posX 50, target 80, size 3 face 4 and set stepX 3 with accelX 0, so the walk keeps
     * a constant speed.
     */
    protected void stepTurnSide(final ActionNode actionNode) {
        final byte newAction = (byte)actionNode.args[0];
        final int posX = this.getPosX();
        final int targetX = actionNode.args[1];
        final int stepSize = actionNode.args[2];
        final byte face = (byte)((posX <= targetX) ? 4 : 3);
        final int scaledByDir = scaleByDir(stepSize, face);
        this.setActionDirection(newAction, face);
        this.setStepX(scaledByDir);
        this.setAccelX(0);
    }

    /**
     * The side for the clamp comes from the current facing. The mover arrives when it reaches or
     * passes args[1].
     */
    protected boolean stepMoveCheck(final ActionNode actionNode) {
        final int targetX = actionNode.args[1];
        return this.moveTowardX(targetX, true, this.getDirection() == 4);
    }

    /**
     * True when flagInside finds any terrain bit of mask 6 inside the body.
     */
    protected boolean isBlockedAtBody() {
        return this.getBodyStep(this.maxStepSize()) != 0;
    }

    /**
     * The speed field is used as the door id for the lookup. The door's trigger fires for every
     * animType, and the argument is not read.
     */
    public void performAction(final int unused) {
        final DoorData door = Game.getInstance().findDoorDataById(this.speed);
        switch (door.animType) {
            case 1: {
                this.setCellPos(door.x, door.y);
                this.setStepY(door.facing);
                this.setMode((byte)1);
                break;
            }
        }
        Game.getInstance().fireTrigger(door.triggerId);
    }
    static {
        // The shared window exists before any setViewBounds call, so recalcOnScreen can run before
        // the first view update.
        Mover.activeArea = new Rect();
        Mover.viewMoved = false;
    }
}
