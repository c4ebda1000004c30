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
    public byte direction;
    private byte prevDirection;
    public static byte sideLeft;
    public static byte stepUnit;
    public static byte moveSpeed;
    public static byte dirSide;
    public static ClippedBox terrain;
    private byte action;
    private byte prevAction;
    public PieceSprite view;
    protected byte pendingStep;
    protected short speed;
    public short scale;
    protected ShiftRect body;
    private short posX;
    private short posY;
    private short prevX;
    private short prevY;
    public boolean hidden;
    public boolean movedX;
    public boolean movedY;
    private boolean resetPending;
    private int frameCounter;
    public short hitRadius;
    private int curPos;
    private int targetPos;
    private int prevPos;
    private int prevTargetPos;
    private int velocity;
    private int accel;
    private int maxPos;
    protected boolean wantsTurn;
    protected boolean onEdge;
    private byte prevMode;
    private byte mode;
    private int[] probeBuf;
    public static Rect scratchRect;
    private boolean blocked;
    public static boolean viewMoved;
    private static int lastViewX;
    private static int lastViewY;
    private Rect spanCache;
    private Rect tmpSpan;
    private Mover parent;
    private Point bounds;
    protected boolean visible;
    protected short counter;

    public abstract void update();

    protected abstract void applyState(final byte p0, final byte p1);

    public Mover() {
        this.body = new ShiftRect();
        this.probeBuf = new int[7];
        this.spanCache = new Rect();
        this.tmpSpan = new Rect();
        this.bounds = new Point();
        this.visible = true;
    }

    /**
     * The new view gets no position from this call. setPosX and setPosY skip unchanged values, so
     * use applyPos to place it.
     */
    public void setView(final Image image, final SpriteData spriteData) {
        this.view = new PieceSprite(image, spriteData);
    }

    public void setView(final AlphaImage alphaImage, final SpriteData spriteData) {
        this.view = new PieceSprite(alphaImage, spriteData);
    }

    /**
     * paint and applyX tolerate a null view, but tryAct, setTurnMode, setTurnModeAlt and the path
     * methods dereference it.
     */
    public void clearView() {
        this.view = null;
    }

    public void setViewActive(final boolean b) {
        if (this.view != null) {
            this.view.setVisible(b);
        }
    }

    public short getSpeed() {
        return this.speed;
    }

    public void setSpeed(final int speed) {
        this.speed = (short)speed;
    }

    public short getSpriteId() {
        return this.scale;
    }

    public int getBodyX() {
        return this.body.getCenterX();
    }

    public int getBodyY() {
        return this.body.getCenterY();
    }

    /**
     * Despite the name, the argument becomes the new action and the current direction is kept.
     */
    public void setDirection(final byte b) {
        this.setActionDirection(b, this.direction);
    }

    /**
     * Despite the name, the argument becomes the new direction and the current action is kept.
     */
    public void setAction(final byte b) {
        this.setActionDirection(this.action, b);
    }

    /**
     * Nothing happens when both values already match, so repeated calls do not restart the
     * animation or call applyState.
     */
    public void setActionDirection(final byte b, final byte b2) {
        if (this.action != b || this.direction != b2) {
            this.changeState(b, b2);
        }
    }

    /**
     * applyState runs before the fields change, so a subclass sees the new action and direction as
     * arguments while getAction and getDirection still return the old ones. The frame counter is
     * then zeroed through setResetPending.
     */
    protected void changeState(final byte b, final byte b2) {
        this.applyState(b, b2);
        this.setResetPending(true);
        this.prevDirection = this.direction;
        this.prevAction = this.action;
        this.direction = b2;
        this.action = b;
    }

    protected void setResetPending(final boolean resetPending) {
        // This is an assignment inside the condition. The frame counter is zeroed only when the
        // flag is set to true.
        if (this.resetPending = resetPending) {
            this.frameCounter = 0;
        }
    }

    protected void advanceFrame() {
        ++this.frameCounter;
        // Wraps to 0 a little below Integer.MAX_VALUE, so the increment can never overflow to a
        // negative count.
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

    public void setTargets(final int curPos, final int targetPos) {
        this.setCurPos(curPos);
        this.setTargetPos(targetPos);
    }

    public void setCurPos(final int curPos) {
        this.prevPos = this.curPos;
        this.curPos = curPos;
    }

    public void setTargetPos(final int targetPos) {
        this.prevTargetPos = this.targetPos;
        this.targetPos = targetPos;
    }

    public final int getCurPos() {
        return this.curPos;
    }

    public final int getTargetPos() {
        return this.targetPos;
    }

    public int getPrevTargetPos() {
        return this.prevTargetPos;
    }

    public void setVelocity(final int velocity) {
        this.velocity = velocity;
    }

    public void setAccel(final int accel) {
        this.accel = accel;
    }

    public final int getVelocity() {
        return this.velocity;
    }

    public final int getAccel() {
        return this.accel;
    }

    /**
     * Mode 1 clears both axes, targets and rates. Mode 2 clears only the horizontal velocity.
     * Other values are recorded without resetting anything.
     */
    public void setMode(final byte b) {
        switch (b) {
            case 1: {
                this.setTargets(0, 0);
                this.velocity = 0;
                this.accel = 0;
                break;
            }
            case 2: {
                this.velocity = 0;
                break;
            }
        }
        this.prevMode = this.mode;
        this.mode = b;
    }

    public byte getMode() {
        return this.mode;
    }

    public boolean isIdle() {
        return false;
    }

    /**
     * The vertical argument is negated, so a positive n2 becomes a negative target.
     */
    public void moveAlongDir(final int n, final int n2) {
        this.moveTo(scaleByDir(n, this.getDirection()), -n2);
    }

    protected void moveAgainstDir(final int n, final int n2) {
        this.moveTo(-scaleByDir(n, this.getDirection()), -n2);
    }

    /**
     * Does nothing for n <= 0. The velocity is given the sign opposite the position so decelerate
     * brings it back to zero. Example: n 10 in direction 4 gives curPos 10 and velocity -n2.
     */
    protected void slideBy(final int n, final int n2) {
        if (n > 0) {
            final int scaledByDir = scaleByDir(n, this.getDirection());
            this.setPosAndVel(scaledByDir, (scaledByDir > 0) ? (-n2) : n2);
        }
    }

    public void slideWith(final byte b, final int n, final int n2) {
        if (n > 0) {
            final int scaledByDir = scaleByDir(n, b);
            this.setPosAndVel(scaledByDir, (scaledByDir > 0) ? (-n2) : n2);
        }
    }

    /**
     * The one-unit downward nudge comes before moveTo, which zeroes velocity and both targets.
     */
    protected void stopMoving() {
        this.setPosY(this.posY + 1);
        this.moveTo(0, 0);
    }

    protected void handleTurn(final byte b, final byte b2, final byte b3) {
        final byte action = this.getAction();
        if (this.getPrevTargetPos() < 0) {
            if (this.onEdge) {
                this.setTargetPos(0);
            }
            if (this.getTargetPos() < 0) {
                return;
            }
            if (action == b) {
                this.setDirection(b2);
            }
            return;
        }
        else {
            if (this.wantsTurn) {
                this.setCurPos(0);
                if (!this.isStuck() && action != b2) {
                    this.setDirection(b2);
                }
            }
            if (this.onEdge) {
                this.setMode((byte)1);
                if (!this.isStuck()) {
                    this.setDirection(b3);
                }
                this.postUpdate();
            }
            return;
        }
    }

    /**
     * onPostUpdate runs only when canPostUpdate is false. The base version returns true, so here
     * it never runs.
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

    protected void setAccelLimit(final int accel, final int maxPos) {
        this.accel = accel;
        this.maxPos = maxPos;
    }

    protected void moveTo(final int n, final int n2) {
        this.setMode((byte)2);
        this.setTargets(n, n2);
    }

    /**
     * The vertical probe is taken from the target before it grows and adds half the acceleration.
     * For example, targetPos 4 and accel 6 probe 7. The horizontal probe reuses curPos unchanged.
     * Afterwards wantsTurn and onEdge are true when the matching step was cut short.
     */
    protected void advanceToward() {
        final int targetPos = this.getTargetPos();
        final int curPos = this.getCurPos();
        final int n = targetPos + (this.accel >> 1);
        if (this.usesRoadSpeed()) {
            this.setTargetPos(this.getTargetPos() + (this.accel - Mover.stepUnit));
        }
        else {
            // Outside road speed the vertical value grows by accel each call and is capped at
            // maxPos. The road-speed branch adds accel minus stepUnit and has no cap.
            int maxPos = targetPos + this.accel;
            if (maxPos > this.maxPos) {
                maxPos = this.maxPos;
            }
            this.setTargetPos(maxPos);
        }
        this.wantsTurn = this.tryTurn(curPos, 1);
        this.onEdge = this.tryPivot(n, 1);
    }

    protected boolean usesRoadSpeed() {
        return false;
    }

    /**
     * A zero request returns false without moving. In mode 1 with n2 of 1 the mover is first
     * shifted up or down one cell height, as detectTurnSide decides. Then the requested step and
     * each limiter's step are gathered, and the one picked by minAbs (positive request) or maxAbs
     * (negative request) is applied. The result is true when the applied step differs from the
     * request.
     */
    public boolean tryTurn(final int n, final int n2) {
        if (n == 0) {
            return false;
        }
        if (n2 == 1 && this.getMode() == 1) {
            switch (this.detectTurnSide(n)) {
                case 1: {
                    this.moveBoth(0, -Mover.terrain.getCellHeight2());
                    break;
                }
                case 2: {
                    this.moveBoth(0, Mover.terrain.getCellHeight2());
                    break;
                }
            }
        }
        final Game level = Game.getInstance();
        // probeBuf is shared by tryTurn and tryPivot, and each call rewrites all seven slots, so
        // no stale value from the other method is used.
        this.probeBuf[0] = n;
        this.probeBuf[1] = this.stepForMode(n2, n);
        this.probeBuf[2] = this.findBlockingStep(level.doorList, n);
        this.probeBuf[3] = this.findBlockingStep(level.moverList, n);
        this.probeBuf[4] = this.findBlockingStep(level.enemyList, n);
        this.probeBuf[5] = this.findBlockingStep(level.timerList, n);
        this.probeBuf[6] = this.findBlockingStep(level.cutsceneList, n);
        int n3;
        if (n > 0) {
            n3 = MathUtil.min(this.probeBuf);
        }
        else {
            n3 = MathUtil.max(this.probeBuf);
        }
        this.moveXBy(n3);
        return n3 != n;
    }

    protected boolean tryPivot(final int n, final int n2) {
        if (n == 0) {
            return false;
        }
        final Game level = Game.getInstance();
        this.probeBuf[0] = n;
        this.probeBuf[1] = this.stepWide(n);
        this.probeBuf[2] = this.hopForMode(n2, n);
        this.probeBuf[3] = this.findBlockingStepAlt(level.doorList, n);
        this.probeBuf[4] = this.findBlockingStepAlt(level.moverList, n);
        // In mode 3 platforms and carriers are not consulted. Their slots just repeat the request.
        if (n2 == 3) {
            this.probeBuf[5] = n;
            this.probeBuf[6] = n;
        }
        else {
            this.probeBuf[5] = this.findClearStep(level.timerList, n);
            this.probeBuf[6] = this.findClearStep(level.cutsceneList, n);
        }
        int n3;
        if (n > 0) {
            n3 = MathUtil.min(this.probeBuf);
        }
        else {
            n3 = MathUtil.max(this.probeBuf);
        }
        this.moveYBy(n3);
        return n3 != n;
    }

    /**
     * Any mode other than 1 or 2 puts 0 in this slot.
     */
    private int stepForMode(final int n, final int n2) {
        int stepAhead = 0;
        switch (n) {
            case 1: {
                stepAhead = this.stepAhead(n2);
                break;
            }
            case 2: {
                stepAhead = this.stepShort(n2);
                break;
            }
        }
        return stepAhead;
    }

    private int hopForMode(final int n, final int n2) {
        int stepMid = 0;
        switch (n) {
            case 1: {
                stepMid = this.stepMid(n2);
                break;
            }
            case 2: {
                stepMid = this.stepLong(n2);
                break;
            }
            case 3: {
                stepMid = this.stepBeside(n2);
                break;
            }
        }
        return stepMid;
    }

    /**
     * Samples the terrain one pixel past the leading edge and one pixel below the span. The result
     * is 1 when the two rows above match the flag tests, 2 when the cell below the leading edge
     * and its inward neighbour match, and 0 otherwise.
     */
    protected byte detectTurnSide(final int n) {
        final Rect currentSpan = this.getCurrentSpan();
        final int n2 = (n > 0) ? (currentSpan.x + currentSpan.width + 1) : (currentSpan.x - 1);
        final int n3 = currentSpan.y + currentSpan.height + 1;
        final int column = Mover.terrain.toColumn(n2);
        final int row = Mover.terrain.toRow(n3);
        if (Mover.terrain.getDirectionFlag(column, row - 1, 4) == 4 && Mover.terrain.getDirectionFlag(column, row - 2, 1) == 1) {
            return 1;
        }
        final int n4 = (n > 0) ? (currentSpan.x + currentSpan.width - 1) : (currentSpan.x + 1);
        final int n5 = currentSpan.y + currentSpan.height + 1;
        final int column2 = Mover.terrain.toColumn(n4);
        final int row2 = Mover.terrain.toRow(n5);
        if (n > 0) {
            if (Mover.terrain.getDirectionFlag(column2, row2, 1) == 1 && Mover.terrain.getDirectionFlag(column2 - 1, row2, 4) == 4) {
                return 2;
            }
        }
        else if (Mover.terrain.getDirectionFlag(column2, row2, 1) == 1 && Mover.terrain.getDirectionFlag(column2 + 1, row2, 4) == 4) {
            return 2;
        }
        return 0;
    }

    /**
     * A positive step is limited with sweepRight using n3, a negative one with sweepLeft using n2.
     * Zero is returned unchanged.
     */
    protected int limitStepPos(final int n, final int n2, final int n3) {
        int n4 = n;
        if (n > 0) {
            n4 = this.body.sweepRight(n, Mover.terrain, n3);
        }
        else if (n < 0) {
            n4 = this.body.sweepLeft(n, Mover.terrain, n2);
        }
        return n4;
    }

    /**
     * A positive step is limited with sweepDown using n3, a negative one with sweepUp using n2. Zero
     * is returned unchanged.
     */
    protected int limitStepNeg(final int n, final int n2, final int n3) {
        int n4 = n;
        if (n > 0) {
            n4 = this.body.sweepDown(n, Mover.terrain, n3);
        }
        else if (n < 0) {
            n4 = this.body.sweepUp(n, Mover.terrain, n2);
        }
        return n4;
    }

    protected int stepAhead(final int n) {
        final int baseSpeed = this.getBaseSpeed();
        return this.limitStepPos(n, baseSpeed, baseSpeed);
    }

    protected int stepAheadVertical(final int n) {
        final int baseSpeed = this.getBaseSpeed();
        return this.limitStepNeg(n, baseSpeed, baseSpeed);
    }

    protected int stepShort(final int n) {
        final int n2 = 6;
        return this.limitStepPos(n, n2, n2);
    }

    protected int stepLong(final int n) {
        final int n2 = 6;
        return this.limitStepNeg(n, n2, n2);
    }

    /**
     * 0x20 is added only to the value used for positive steps.
     */
    protected int stepMid(final int n) {
        return this.limitStepNeg(n, this.getBaseSpeed(), this.getBaseSpeed() | 0x20);
    }

    protected int stepBeside(final int n) {
        final int baseSpeed = this.getBaseSpeed();
        return this.limitStepNeg(n, baseSpeed, baseSpeed);
    }

    protected int stepWide(final int n) {
        final int n2 = 128;
        return this.limitStepNeg(n, n2, n2);
    }

    protected boolean isBlockedAhead() {
        return this.body.flagBelow(Mover.terrain, this.getBaseSpeed() | 0x20) != 0;
    }

    protected int getBaseSpeed() {
        return 70;
    }

    protected void setPosAndVel(final int curPos, final int velocity) {
        this.setCurPos(curPos);
        this.velocity = velocity;
    }

    protected void decelerate() {
        // This acts only while velocity points back toward zero against curPos. Example: curPos 10
        // with velocity -4 moves 10, then 6, then 2. Then 2-4 would cross zero, so both are reset.
        final boolean b = this.velocity > 0 && this.curPos < 0;
        final boolean b2 = this.velocity < 0 && this.curPos > 0;
        if (b || b2) {
            this.tryTurn(this.curPos, 1);
            final int n = this.curPos + this.velocity;
            if ((b && n < 0) || (b2 && n > 0)) {
                this.setCurPos(n);
            }
            else {
                this.resetVelocity();
            }
        }
    }

    protected void resetVelocity() {
        this.velocity = 0;
        this.setCurPos(0);
    }

    public static TileHit makeBox(final int n, final int n2, final int n3, final int n4) {
        return TileHit.create(FixedMath.fromInt(n), FixedMath.fromInt(n2), FixedMath.fromInt(n3), FixedMath.fromInt(n4));
    }

    /**
     * Only direction 3 yields a negative value; every other direction yields the magnitude.
     * Example: (-5, 4) gives 5 and (5, 3) gives -5.
     */
    public static int scaleByDir(final int n, final byte b) {
        final int n2 = MathUtil.abs(n);
        if (b == 3) {
            return -n2;
        }
        return n2;
    }

    public void setPosXY(final int n, final int n2) {
        this.setPosX(n);
        this.setPosY(n2);
    }

    /**
     * Unchanged values are skipped. movedX is only ever set here, never cleared, and the stored
     * value is truncated to a short.
     */
    public void setPosX(final int n) {
        if (this.posX != n) {
            this.applyX(n);
            this.movedX = true;
        }
    }

    public void setPosY(final int n) {
        if (this.posY != n) {
            this.applyY(n);
            this.movedY = true;
        }
    }

    /**
     * prevX keeps the old value. The view, when present, and the body always follow the new x.
     */
    protected void applyX(final int n) {
        this.prevX = this.posX;
        this.posX = (short)n;
        if (this.view != null) {
            this.view.setX(n);
        }
        this.body.setOffsetX(n);
    }

    protected void applyY(final int n) {
        this.prevY = this.posY;
        this.posY = (short)n;
        if (this.view != null) {
            this.view.setY(n);
        }
        this.body.setOffsetY(n);
    }

    protected void applyPos(final int n, final int n2) {
        this.applyX(n);
        this.applyY(n2);
    }

    public void setPrevX(final int n) {
        this.prevX = (short)n;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public void setHidden(final boolean hidden) {
        this.hidden = hidden;
    }

    public void tryAct(final byte b) {
        if (!this.view.isLastFrame()) {
            return;
        }
        this.setDirection(b);
    }

    public void setCounter(final int n) {
        this.counter = (short)n;
    }

    /**
     * On firing, setDirection changes the action, not the direction.
     */
    public boolean tickAndAct(final byte b) {
        final boolean tickCounter = this.tickCounter();
        if (tickCounter) {
            this.setDirection(b);
        }
        return tickCounter;
    }

    /**
     * Decrements first, so a counter of 1 fires on the first call. Once at or below zero it keeps
     * firing.
     */
    public boolean tickCounter() {
        --this.counter;
        if (this.counter <= 0) {
            return true;
        }
        return false;
    }

    public void setCellPos(final int n, final int n2) {
        this.setPosXY(toScreenX(n), toScreenY(n2));
    }

    /**
     * Centres the mover horizontally in column n.
     */
    public static int toScreenX(final int n) {
        return Mover.terrain.getColumnX(n) + (Mover.terrain.getCellWidth2() >> 1);
    }

    /**
     * Uses row n+1's y, so the mover stands on that edge of row n.
     */
    public static int toScreenY(final int n) {
        return Mover.terrain.getRowY(n + 1);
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
     * last recorded position. Smaller drifts add up until they pass that. scratchRect is the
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
        Mover.scratchRect.setFrom(rect);
        Mover.scratchRect.x -= 32;
        Mover.scratchRect.width += 64;
        Mover.scratchRect.y -= 16;
        Mover.scratchRect.height += 32;
    }

    public void refreshIfViewMoved() {
        if (Mover.viewMoved) {
            this.recalcBlocked();
        }
    }

    /**
     * blocked means the body overlaps the widened window. The update and paint loops use it to
     * decide whether to act on this mover.
     */
    public void recalcBlocked() {
        this.blocked = this.getSpanCopy().intersects(Mover.scratchRect);
    }

    public boolean isBlocked() {
        return this.blocked;
    }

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

    public void moveBoth(final int n, final int n2) {
        this.moveXBy(n);
        this.moveYBy(n2);
    }

    public void moveXBy(final int n) {
        if (n != 0) {
            this.setPosX(this.posX + n);
        }
    }

    public void moveYBy(final int n) {
        if (n != 0) {
            this.setPosY(this.posY + n);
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
     * When the x positions are equal, the direction becomes 3.
     */
    public void turnAwayFrom(final Mover mover) {
        this.setAction((this.getPosX() >= mover.getPosX()) ? ((byte)3) : ((byte)4));
    }

    public void turnAround() {
        this.setAction(oppositeDir(this.getDirection()));
    }

    public void turnToward(final Mover mover) {
        this.setAction((mover.getDirection() == 3) ? ((byte)4) : ((byte)3));
    }

    /**
     * Swaps 3 with 4 and 1 with 2. Any other code gives 0.
     */
    public static byte oppositeDir(final byte b) {
        int n = 0;
        if (b == 3) {
            n = 4;
        }
        else if (b == 4) {
            n = 3;
        }
        else if (b == 1) {
            n = 2;
        }
        else if (b == 2) {
            n = 1;
        }
        return (byte)n;
    }

    /**
     * The y difference is taken as n2-n4 and the slope is scaled by 1000. 2414 is tan 67.5 degrees
     * times 1000, so shallow slopes give 3 or 4 and steep ones 1 or 2. When the integer ratio
     * truncates to 0, no branch matches and 3 is returned.
     */
    public static int quadrantOf(final int n, final int n2, final int n3, final int n4) {
        int n5 = 3;
        final int n6 = n3 - n;
        final int n7 = n2 - n4;
        if (n6 == 0) {
            n5 = ((n7 >= 0) ? 1 : 2);
        }
        else if (n7 == 0) {
            n5 = ((n6 > 0) ? 4 : 3);
        }
        else {
            final int n8 = n7 * 1000 / n6;
            if ((n8 > -2414 && n8 < 0) || (n8 > 0 && n8 < 2414)) {
                n5 = ((n6 < 0) ? 3 : 4);
            }
            else if (n8 <= -2414 || n8 >= 2414) {
                n5 = ((n7 > 0) ? 1 : 2);
            }
        }
        return n5;
    }

    /**
     * Splits 0..180 degrees into 45-degree sectors around 0, 45, 90, 135 and 180, returning the
     * codes dirToAngle maps back: 4, 6, 1, 5, 3. Angles outside 0..180 give 0.
     */
    public static byte angleToSector(final int n) {
        final long parse = FixedMath.parse("22.5");
        final long parse2 = FixedMath.parse("67.5");
        final long parse3 = FixedMath.parse("112.5");
        final long parse4 = FixedMath.parse("157.5");
        final long fromInt = FixedMath.fromInt(0L);
        final long fromInt2 = FixedMath.fromInt(180L);
        int n2 = 0;
        final long fromInt3 = FixedMath.fromInt(n);
        if (fromInt3 >= fromInt && fromInt3 < parse) {
            n2 = 4;
        }
        else if (fromInt3 >= parse && fromInt3 < parse2) {
            n2 = 6;
        }
        else if (fromInt3 >= parse2 && fromInt3 < parse3) {
            n2 = 1;
        }
        else if (fromInt3 >= parse3 && fromInt3 < parse4) {
            n2 = 5;
        }
        else if (fromInt3 >= parse4 && fromInt3 <= fromInt2) {
            n2 = 3;
        }
        return (byte)n2;
    }

    /**
     * Unknown codes give 0, the same angle as direction 4.
     */
    public static int dirToAngle(final byte b) {
        int n = 0;
        switch (b) {
            case 1: {
                n = 90;
                break;
            }
            case 2: {
                n = 270;
                break;
            }
            case 3: {
                n = 180;
                break;
            }
            case 4: {
                n = 0;
                break;
            }
            case 5: {
                n = 135;
                break;
            }
            case 6: {
                n = 45;
                break;
            }
            case 7: {
                n = 225;
                break;
            }
            case 8: {
                n = 315;
                break;
            }
        }
        return n;
    }

    /**
     * Returns the shared spanCache. The next call to this method or to getSpanCopy overwrites it,
     * so copy it if it must be kept.
     */
    public Rect getCurrentSpan() {
        this.spanCache.setFrom(this.body.getRect());
        return this.spanCache;
    }

    public Rect getSpanCopy() {
        this.spanCache.setFrom(this.body.getRect());
        return this.spanCache;
    }

    /**
     * A null source leaves rect untouched. The orientation is applied before the translation to
     * posX, posY.
     */
    protected void copySpan(final Rect rect, final Rect rect2) {
        if (rect2 != null) {
            rect.setFrom(rect2);
            if (this.view != null) {
                rect.transform(this.view.getOrientation());
            }
            rect.translate(this.posX, this.posY);
        }
    }

    protected int computeBodyStep(final Mover mover, final int n) {
        int n2 = n;
        if (n > 0) {
            n2 = this.body.approachRight(mover.body, n);
        }
        else if (n < 0) {
            n2 = this.body.approachLeft(mover.body, n);
        }
        return n2;
    }

    protected int computeBodyStepAlt(final Mover mover, final int n) {
        int n2 = n;
        if (n > 0) {
            n2 = this.body.approachDown(mover.body, n);
        }
        else if (n < 0) {
            n2 = this.body.approachUp(mover.body, n);
        }
        return n2;
    }

    protected int computeSeparation(final Mover mover, final int n) {
        return this.body.stepAgainst(mover.body, n);
    }

    /**
     * The list is scanned from the end. Phase-0 actors count only when isBlocked. Persistent
     * actors are skipped for negative steps. Types 1-3 are skipped once finished, and type 9 while
     * active or ready. These types must be the classes cast to here.
     */
    protected int findClearStep(final Vector vector, final int n) {
        int n2 = n;
        int size = vector.size();
        while (--size >= 0) {
            final Actor actor = (Actor)vector.elementAt(size);
            if (actor.isVisible()) {
                final short typeId = actor.getTypeId();
                final byte phase = actor.getPhase();
                boolean b = true;
                if (phase != 0) {
                    b = false;
                }
                if ((!b || actor.isBlocked()) && (n >= 0 || !actor.isPersistent()) && ((typeId != 1 && typeId != 2 && typeId != 3) || !((AbstractTimedActor)actor).isFinished()) && (typeId != 9 || (!((Timer)actor).isActive() && !((Timer)actor).isReady()))) {
                    final int computeSeparation = this.computeSeparation(actor, n);
                    if (MathUtil.abs(computeSeparation) < MathUtil.abs(n2)) {
                        n2 = computeSeparation;
                    }
                }
            }
        }
        return n2;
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
     * Same filter as findClearStep except that persistent actors are not skipped, and type 39
     * counts only once isDone.
     */
    protected int findBlockingStep(final Vector vector, final int n) {
        int n2 = n;
        int size = vector.size();
        while (--size >= 0) {
            final Actor actor = (Actor)vector.elementAt(size);
            if (actor.isVisible()) {
                final short typeId = actor.getTypeId();
                final byte phase = actor.getPhase();
                boolean b = true;
                if (phase != 0) {
                    b = false;
                }
                if ((!b || actor.isBlocked()) && ((typeId != 1 && typeId != 2 && typeId != 3) || !((AbstractTimedActor)actor).isFinished()) && (typeId != 39 || ((Enemy)actor).isDone()) && (typeId != 9 || (!((Timer)actor).isActive() && !((Timer)actor).isReady()))) {
                    final int bodyStep = this.computeBodyStep(actor, n);
                    if (MathUtil.abs(bodyStep) < MathUtil.abs(n2)) {
                        n2 = bodyStep;
                    }
                }
            }
        }
        return n2;
    }

    protected int findBlockingStepAlt(final Vector vector, final int n) {
        int n2 = n;
        int size = vector.size();
        while (--size >= 0) {
            final Actor actor = (Actor)vector.elementAt(size);
            if (actor.isVisible()) {
                final short typeId = actor.getTypeId();
                final byte phase = actor.getPhase();
                boolean b = true;
                if (phase != 0) {
                    b = false;
                }
                if ((!b || actor.isBlocked()) && (n >= 0 || !actor.isPersistent()) && ((typeId != 1 && typeId != 2 && typeId != 3) || !((AbstractTimedActor)actor).isFinished()) && (typeId != 9 || (!((Timer)actor).isActive() && !((Timer)actor).isReady()))) {
                    final int computeBodyStepAlt = this.computeBodyStepAlt(actor, n);
                    if (MathUtil.abs(computeBodyStepAlt) < MathUtil.abs(n2)) {
                        n2 = computeBodyStepAlt;
                    }
                }
            }
        }
        return n2;
    }

    /**
     * Unlike the step filters, phase-0 actors never match. The highest-index match is returned,
     * and null when none match.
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

    public boolean overlapsWith(final Mover mover) {
        return this.body.standsOn(mover.body);
    }

    protected boolean overlapsBody(final Mover mover) {
        return this.body.overlapsRect(mover.body);
    }

    protected boolean overlapsAny(final Vector vector) {
        for (int size = vector.size(), i = 0; i < size; ++i) {
            if (this.overlapsBody((Mover)vector.elementAt(i))) {
                return true;
            }
        }
        return false;
    }

    protected int getBodyStep(final int n) {
        return this.body.flagInside(Mover.terrain, n);
    }

    private int maxStepSize() {
        return 6;
    }

    /**
     * True only when the span moved by n finds no terrain step, both in place and one cell lower.
     */
    protected boolean canPass(final int n) {
        final Rect currentSpan = this.getCurrentSpan();
        this.tmpSpan.setFrom(currentSpan);
        final int n2 = 102;
        this.tmpSpan.translate(n, 0);
        final int rectStep = ShiftRect.flagBelowRect(this.tmpSpan, Mover.terrain, n2);
        this.tmpSpan.translate(0, Mover.terrain.getCellHeight2());
        final int rectStepBelow = ShiftRect.flagBelowRect(this.tmpSpan, Mover.terrain, n2);
        return rectStep == 0 && rectStepBelow == 0;
    }

    /**
     * Directions 3 and 5 select orientation 2 and the rest select 0. The view and the body must be
     * given the same value.
     */
    protected void setTurnMode(final byte b) {
        int alpha = 0;
        if (b == 3 || b == 5) {
            alpha = 2;
        }
        this.view.setOrientation(alpha);
        this.body.setAlpha(alpha);
    }

    protected void setTurnModeAlt(final byte b) {
        int alpha = 0;
        if (b == 4 || b == 6) {
            alpha = 2;
        }
        this.view.setOrientation(alpha);
        this.body.setAlpha(alpha);
    }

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

    public boolean isOverlapCell(final Rect rect) {
        return rect.intersects(this.body.getRect());
    }

    public static boolean isOverlapping(final Mover mover, final Rect rect) {
        return rect.intersects(mover.body.getRect());
    }

    /**
     * -1 means the current frame. The cell rect is one pixel shorter than in pathMove.
     */
    protected void pathMoveBack(final int n) {
        int frameIndex = n;
        if (n == -1) {
            frameIndex = this.view.getFrameIndex();
        }
        final Rect cellRect = this.view.layout.getCellRect(frameIndex, 0);
        --cellRect.height;
        this.body.setBoundsFrom(cellRect);
    }

    protected void pathMove(final int n) {
        int frameIndex = n;
        if (n == -1) {
            frameIndex = this.view.getFrameIndex();
        }
        final Rect cellRect = this.view.layout.getCellRect(frameIndex, 0);
        this.body.setBoundsFrom(cellRect);
    }

    protected void moveAlongPath() {
        final int frameIndex = this.view.getFrameIndex();
        this.body.setBoundsFrom(this.view.layout.getBounds(frameIndex));
    }

    protected void stepBackOnPath() {
        this.pathMoveBack(-1);
    }

    protected void stepOnPath() {
        this.moveAlongPath();
    }

    /**
     * On overlap, the mover is told through moveToPath, which calls onMove with false.
     */
    public static boolean tryMoveAlong(final Mover mover, final Rect rect, final int n) {
        if (rect.intersects(mover.getCurrentSpan())) {
            mover.moveToPath(n);
            return true;
        }
        return false;
    }

    public Mover getParent() {
        return this.parent;
    }

    /**
     * parent is recorded before the effect and push callbacks run, so they can see it.
     */
    public boolean tryAttachTo(final Mover parent, final Rect rect, final int n, final int n2) {
        if (parent == null) {
            return false;
        }
        if (!parent.isSolid()) {
            return false;
        }
        final boolean tryMoveAlong = tryMoveAlong(parent, rect, n);
        if (tryMoveAlong) {
            this.parent = parent;
            if (parent.canStepAt(n)) {
                parent.spawnEffect(n);
            }
            if (parent.canAttachAt(n)) {
                this.pushOther(parent, n2, true);
            }
            this.onAttached();
        }
        return tryMoveAlong;
    }

    public boolean tryAttachAny(final Vector vector, final Rect rect, final int n, final int n2, final boolean b) {
        if (vector == null) {
            return false;
        }
        final int size = vector.size();
        if (size == 0) {
            return false;
        }
        // a single match ends the scan when b is set, otherwise up to five
        int n3 = b ? 1 : 5;
        boolean b2 = false;
        for (int i = 0; i < size; ++i) {
            // parent stays set to the last element examined even when no attach succeeded.
            this.parent = (Mover)vector.elementAt(i);
            if (this.tryAttachTo(this.parent, rect, n, n2)) {
                b2 = true;
                if (--n3 <= 0) {
                    return b2;
                }
            }
        }
        return b2;
    }

    public void onAttached() {
    }

    /**
     * r comes from ArrayUtil.randomRange(0, 21). The popup value is (r+40)*n, for example r 10 and n
     * 2 give 100. The flag is true when r >= 10.
     */
    public void spawnEffect(final int n) {
        final int n2 = 20;
        final int randomInt = ArrayUtil.randomRange(0, n2 + 1);
        final int n3 = (randomInt + 40) * n;
        this.bounds = this.computeBounds();
        NumberPopup.spawn(n3, this.bounds.posX, this.bounds.posY, randomInt >= n2 / 2);
    }

    protected Point computeBounds() {
        this.bounds.posX = this.getBodyX();
        // Places the point 8 below the top of the body, measured from posY.
        this.bounds.posY = this.getPosY() - this.getCurrentSpan().height + 8;
        return this.bounds;
    }

    public boolean canStepAt(final int n) {
        return true;
    }

    public boolean canStepNow() {
        return true;
    }

    public void moveToPath(final int n) {
        this.onMove(n, false);
    }

    public boolean isSolid() {
        return false;
    }

    public void onMove(final int n, final boolean b) {
    }

    /**
     * turnToward changes the mover's direction first, so oppositeDir then slides it away from this
     * one.
     */
    public void pushOther(final Mover mover, final int n, final boolean b) {
        if (b) {
            mover.turnToward(this);
        }
        if (n > 0) {
            mover.slideWith(oppositeDir(mover.getDirection()), n, Mover.dirSide);
        }
    }

    public boolean canAttachAt(final int n) {
        return true;
    }

    public boolean tryPush(final Mover listener, final Rect rect, final int n, final int n2, final boolean b) {
        if (listener.isSolid() && tryMoveAlong(listener, rect, n)) {
            this.pushOther(listener, n2, b);
            return true;
        }
        return false;
    }

    /**
     * Each pushed party is turned to face the other and then slid away from it, the listener by n
     * and this mover by n2, each only when positive.
     */
    protected void pushAway(final Mover listener, final int n, final int n2) {
        final byte side = Mover.dirSide;
        byte b;
        byte b2;
        byte b3;
        byte b4;
        if (listener.getPosX() < this.getPosX()) {
            b = 4;
            b2 = 3;
            b3 = 3;
            b4 = 4;
        }
        else {
            b = 3;
            b2 = 4;
            b3 = 4;
            b4 = 3;
        }
        if (n > 0) {
            listener.setAction(b);
            listener.slideWith(b2, n, side);
        }
        if (n2 > 0) {
            this.setAction(b3);
            this.slideWith(b4, n2, side);
        }
    }

    public void setVisible(final boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return this.visible;
    }

    /**
     * n2 picks the spawn origin: 0 is the body centre, 1 the centre x at the base y, 2 the view
     * anchor, and anything else the centre.
     */
    protected Pickup findPath(final int n, final int n2, final boolean b, final boolean b2) {
        int x;
        int y;
        switch (n2) {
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
        final byte direction = this.getDirection();
        return EntityManager.getInstance().create(n, x, y, direction, b, b2);
    }

    /**
     * The scan runs backward so removeElementAt does not skip the next element. A hidden mover is
     * removed right after its update.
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
     * Hidden movers are removed even when blocked is false and they were not updated this pass.
     */
    public static void updateAndRemoveDone(final Vector vector) {
        int size = vector.size();
        while (--size >= 0) {
            final Mover mover = (Mover)vector.elementAt(size);
            mover.refreshIfViewMoved();
            if (mover.isBlocked()) {
                mover.update();
            }
            if (mover.isHidden()) {
                vector.removeElementAt(size);
            }
        }
    }

    public static void updateAllIfCached(final Vector vector) {
        int size = vector.size();
        while (--size >= 0) {
            final Mover mover = (Mover)vector.elementAt(size);
            mover.refreshIfViewMoved();
            if (mover.isBlocked()) {
                mover.update();
            }
        }
    }

    public static void updateAllForced(final Vector vector) {
        int size = vector.size();
        while (--size >= 0) {
            final Mover mover = (Mover)vector.elementAt(size);
            mover.refreshIfViewMoved();
            mover.update();
        }
    }

    public static void paintAll(final Graphics graphics, final Vector vector) {
        for (int size = vector.size(), i = 0; i < size; ++i) {
            ((Mover)vector.elementAt(i)).paint(graphics);
        }
    }

    public static void paintVisible(final Graphics graphics, final Vector vector) {
        for (int size = vector.size(), i = 0; i < size; ++i) {
            final Mover mover = (Mover)vector.elementAt(i);
            if (mover.isBlocked()) {
                mover.paint(graphics);
            }
        }
    }

    /**
     * An exhausted node reports done at once. A kind-0 node runs onStepStart and advances. The
     * node is popped only when the check passes and advance did not change loops. A valid jump
     * target makes the result false so the queue continues.
     */
    protected boolean runQueue(final ActionList actionQueue) {
        boolean b = false;
        final ActionNode current = actionQueue.current();
        if (current.type <= 0) {
            return true;
        }
        final byte kind = actionQueue.state();
        if (kind == 0) {
            this.onStepStart(current);
            actionQueue.markStarted();
        }
        boolean b2 = false;
        if (kind == 1) {
            b2 = this.checkStep(current);
        }
        if (current.type == actionQueue.current().type && b2) {
            actionQueue.end();
            b = true;
            final short target = current.next;
            if (target >= 0 && target < actionQueue.size()) {
                actionQueue.setPosition(target);
                b = false;
            }
        }
        return b;
    }

    public void onStepStart(final ActionNode actionNode) {
    }

    public boolean checkStep(final ActionNode actionNode) {
        return true;
    }

    /**
     * Advances the view one frame only when no reset is pending and b is false.
     */
    protected void stopViewIfIdle(final boolean b) {
        if (!this.isResetPending() && !b && this.view != null) {
            this.view.nextFrame();
        }
    }

    /**
     * An action of 0 keeps the current one. A direction of -1 keeps the current one and -2
     * reverses it. counter is zeroed for tickStepCount.
     */
    protected void applyStepParams(final ActionNode actionNode) {
        final byte b = (byte)actionNode.args[0];
        final byte action = this.getAction();
        byte b2;
        if (b == 0) {
            b2 = action;
        }
        else {
            b2 = b;
        }
        byte direction = (byte)actionNode.args[1];
        final byte direction2 = this.getDirection();
        if (direction == -1) {
            direction = direction2;
        }
        else if (direction == -2) {
            direction = oppositeDir(direction2);
        }
        this.setActionDirection(b2, direction);
        this.counter = 0;
    }

    /**
     * -1 waits for the last frame and 0 finishes at once. Any other n finishes on the nth call
     * after applyStepParams, for example the third call for 3.
     */
    protected boolean tickStepCount(final ActionNode actionNode) {
        final int n = actionNode.args[2];
        if (n == -1) {
            if (this.view.isLastFrame()) {
                return true;
            }
            return false;
        }
        else {
            if (n == 0) {
                return true;
            }
            ++this.counter;
            if (this.counter >= n) {
                return true;
            }
            return false;
        }
    }

    public ActionNode createTimedAction(final short n, final byte b) {
        final ActionNode actionNode = new ActionNode(n);
        actionNode.args = new int[1];
        actionNode.args[0] = b;
        return actionNode;
    }

    /**
     * The flag in args[5] records whether the target x is at or past posX. With args[3] set,
     * offset and velocity take that side's sign, so target 100, posX 40, -3 and -1 become 3 and 1.
     */
    protected void setStepTarget(final ActionNode actionNode) {
        final int posX = this.getPosX();
        final boolean b = actionNode.args[0] >= posX;
        actionNode.args[5] = ActionNode.encodeFlag(b);
        int n = actionNode.args[1];
        int n2 = actionNode.args[2];
        if (ActionNode.toBool(actionNode.args[3])) {
            n = MathUtil.abs(n);
            n2 = MathUtil.abs(n2);
            if (!b) {
                n = -n;
                n2 = -n2;
            }
        }
        this.setCurPos(n);
        this.setVelocity(n2);
    }

    protected boolean advanceStepMove(final ActionNode actionNode) {
        return this.moveToward(actionNode.args[0], ActionNode.toBool(actionNode.args[4]), ActionNode.toBool(actionNode.args[5]));
    }

    /**
     * The move uses the old curPos, either against collisions or raw. x is clamped once the target
     * is reached or passed, and curPos then grows by velocity for the next call. It returns true
     * on arrival.
     */
    protected boolean moveToward(final int n, final boolean b, final boolean b2) {
        final int curPos = this.getCurPos();
        final int velocity = this.getVelocity();
        if (b) {
            this.tryTurn(curPos, 1);
        }
        else {
            this.moveXBy(curPos);
        }
        final int n2 = curPos + velocity;
        int posX = this.getPosX();
        boolean b3 = false;
        if (b2) {
            if (posX >= n) {
                posX = n;
                b3 = true;
            }
        }
        else if (posX <= n) {
            posX = n;
            b3 = true;
        }
        this.setPosX(posX);
        this.setCurPos(n2);
        return b3;
    }

    /**
     * Vertical twin of setStepTarget, comparing against posY and filling targetPos and accel.
     */
    protected void setStepPos(final ActionNode actionNode) {
        final int posY = this.getPosY();
        final boolean b = actionNode.args[0] >= posY;
        actionNode.args[5] = ActionNode.encodeFlag(b);
        int n = actionNode.args[1];
        int n2 = actionNode.args[2];
        if (ActionNode.toBool(actionNode.args[3])) {
            n = MathUtil.abs(n);
            n2 = MathUtil.abs(n2);
            if (!b) {
                n = -n;
                n2 = -n2;
            }
        }
        this.setTargetPos(n);
        this.setAccel(n2);
    }

    protected boolean stepTo(final ActionNode actionNode) {
        return this.moveTowardAlt(actionNode.args[0], ActionNode.toBool(actionNode.args[4]), ActionNode.toBool(actionNode.args[5]));
    }

    /**
     * Vertical twin of moveToward: it moves by the old targetPos, clamps at n, then adds accel.
     */
    protected boolean moveTowardAlt(final int n, final boolean b, final boolean b2) {
        final int targetPos = this.getTargetPos();
        final int accel = this.getAccel();
        if (b) {
            this.tryPivot(targetPos, 1);
        }
        else {
            this.moveYBy(targetPos);
        }
        final int n2 = targetPos + accel;
        int posY = this.getPosY();
        boolean b3 = false;
        if (b2) {
            if (posY >= n) {
                posY = n;
                b3 = true;
            }
        }
        else if (posY <= n) {
            posY = n;
            b3 = true;
        }
        this.setPosY(posY);
        this.setTargetPos(n2);
        return b3;
    }

    protected void setVisibleFromStep(final ActionNode actionNode) {
        this.setVisible(actionNode.args[0] != 0);
    }

    protected boolean isStepReady(final ActionNode actionNode) {
        return true;
    }

    public ActionNode createPointAction(final short n, final byte b, final int n2, final int n3) {
        final ActionNode actionNode = new ActionNode(n);
        actionNode.args = new int[3];
        actionNode.args[0] = b;
        actionNode.args[1] = n2;
        actionNode.args[2] = n3;
        return actionNode;
    }

    /**
     * Faces 4 when posX is at or left of the target, otherwise 3. Velocity 0 keeps the speed
     * constant.
     */
    protected void stepTurnSide(final ActionNode actionNode) {
        final byte b = (byte)actionNode.args[0];
        final int posX = this.getPosX();
        final int n = actionNode.args[1];
        final int n2 = actionNode.args[2];
        final byte b2 = (byte)((posX <= n) ? 4 : 3);
        final int scaledByDir = scaleByDir(n2, b2);
        this.setActionDirection(b, b2);
        this.setCurPos(scaledByDir);
        this.setVelocity(0);
    }

    /**
     * Direction 4 is treated as heading toward larger x.
     */
    protected boolean stepMoveCheck(final ActionNode actionNode) {
        final int n = actionNode.args[1];
        return this.moveToward(n, true, this.getDirection() == 4);
    }

    protected boolean isBlockedAtBody() {
        return this.getBodyStep(this.maxStepSize()) != 0;
    }

    /**
     * The speed field is the door lookup key. Only animType 1 moves the mover.
     */
    public void performAction(final int n) {
        final DoorData door = Game.getInstance().findDoorDataById(this.speed);
        switch (door.animType) {
            case 1: {
                this.setCellPos(door.endX, door.startY);
                this.setTargetPos(door.flags);
                this.setMode((byte)1);
                break;
            }
        }
        Game.getInstance().hasFlag(door.startX);
    }
    static {
        Mover.scratchRect = new Rect();
        Mover.viewMoved = false;
    }
}
