/*
 * Describes one animation step advanced a frame at a time: a straight slide along X or Y that
 * gains a fixed acceleration each update, an orbit around a centre point, or a wait of some
 * frames. A static factory fills the fields for one mode, and each update runs only that mode's
 * helper until finished is set; after that, update does nothing. Several fields change meaning by
 * mode.
 */
package game.actor;

import app.core.FixedMath;
import app.core.MathUtil;
import app.core.Point;

/**
 * Một animation step.
 *   mode=1 : move X
 *   mode=2 : move Y
 *   mode=3 : rotate theo góc angle
 *   mode=4 : delay (chờ)
 */
public class ActionItem {

    private byte mode;     

    /**
     * Holds startX for slides, the start angle for rotation, and the frames left for a delay.
     */
    private short remaining;
    /**
     * Start Y for slides; the orbit radius in rotation mode.
     */
    private short startY;
    private short endX;

    private short endY;

    /**
     * Per-update movement: signed velocity for slides, degrees per update for rotation; slides add
     * stepY to it after each move.
     */
    private short stepX;
    private short stepY;

    private short currentX;

    private short currentY;

 
    private boolean movingUp;
    private boolean movingDown;


    private short angle;

    private boolean finished;


    private ActionItem() {}

  
    public static ActionItem forSlide(short startX, short startY,
                                      short endX, short endY,
                                      short velocity,
                                      short acceleration) {
        ActionItem item = new ActionItem();
        item.remaining = startX;
        item.startY = startY;
        item.endX = endX;
        item.endY = endY;
        item.currentX = startX;
        item.currentY = startY;

        short stepA = (short) MathUtil.toFixed(velocity);
        short stepB = (short) MathUtil.toFixed(acceleration);

        // If both axes match, mode 1 wins; if neither matches, mode stays 0 and update changes
        // nothing. Steps are negated when the target is below the start, so startX 50 to endX 10
        // gives a negative stepX.
        if (startY == endY) {
            // chỉ khác X -> move ngang
            item.mode = 1;
            if (endX > startX) {
                item.stepX = stepA;
                item.stepY = stepB;
            } else {
                item.stepX = (short) -stepA;
                item.stepY = (short) -stepB;
            }
        } else if (startX == endX) {
            // chỉ khác Y -> move dọc
            item.mode = 2;
            if (endY > startY) {
                item.stepX = stepA;
                item.stepY = stepB;
            } else {
                item.stepX = (short) -stepA;
                item.stepY = (short) -stepB;
            }
        }
        return item;
    }

    public static ActionItem forRotation(short startAngle, short centerX, short centerY,
                                         short radius, short velocity) {
        ActionItem item = new ActionItem();
        item.mode = 3;
        item.remaining = startAngle;
        item.startY = radius;
        item.angle = startAngle;
        item.endX = centerX;
        item.endY = centerY;
        item.stepX = velocity;
        return item;
    }

    public static ActionItem forDelay(short frameCount) {
        ActionItem item = new ActionItem();
        item.mode = 4;
        item.remaining = frameCount;
        return item;
    }

    public void update() {
        if (finished) return;
        switch (mode) {
            case 1: advanceX(); break;
            case 2: advanceY(); break;
            case 3: advanceAngle(); break;
            case 4: tickDelay(); break;
        }
    }

    // --- Advance helpers ---------------------------------------------------

    private void advanceX() {
        currentX += stepX;
        stepX += stepY; // accelerate
        // remaining still holds startX here, so this picks which side of endX counts as arrival;
        // any overshoot is clamped to endX.
        if (endX >= remaining) {
            if (currentX >= endX) { currentX = endX; finished = true; }
        } else {
            if (currentX <= endX) { currentX = endX; finished = true; }
        }
    }

    private void advanceY() {
        short prevY = currentY;
        currentY += stepX;
        stepX += stepY;
        movingUp = false;
        movingDown = false;
        // movingUp means currentY grew this update and movingDown that it shrank; both stay false
        // when the step was 0.
        if (currentY > prevY) movingUp = true;
        else if (currentY < prevY) movingDown = true;

        if (endY >= startY) {
            if (currentY >= endY) { currentY = endY; finished = true; }
        } else {
            if (currentY <= endY) { currentY = endY; finished = true; }
        }
    }

    private void advanceAngle() {
        // Wraps once into [0, 360): angle 350 plus a step of 20 gives 10. advanceAngle never sets
        // finished.
        angle += stepX;
        if (angle >= 360) angle -= 360;
        else if (angle < 0) angle += 360;

        // in rotation mode startY holds the orbit radius
        Point p = orbitPoint(endX, endY, startY, angle);
        currentX = (short) p.posX;
        currentY = (short) p.posY;
    }

 
    /**
     * Converts degrees to fixed-point radians, scales cos and sin by radius, adds the fixed-point
     * centre and rounds back to int; radius 10 at 0 degrees gives about (cx + 10, cy).
     */
    public static Point orbitPoint(int cx, int cy, int radius, int deg) {
        long rad = FixedMath.degreesToRadians(deg);
        long xOff = radius * FixedMath.cos(rad);
        long yOff = radius * FixedMath.sin(rad);
        long xPos = FixedMath.fromInt(cx) + xOff;
        long yPos = FixedMath.fromInt(cy) + yOff;
        int xi = (int) FixedMath.toIntRounded(xPos);
        int yi = (int) FixedMath.toIntRounded(yPos);
        return new Point(xi, yi);
    }

    /**
     * A count of 3 finishes on the third update; a count of 0 or less finishes on the first,
     * clamped to 0.
     */
    private void tickDelay() {
        remaining--;
        if (remaining <= 0) { remaining = 0; finished = true; }
    }

    public boolean isFinished() { return finished; }
    public short getCurrentX() { return currentX; }
    public short getCurrentY() { return currentY; }
    public byte getMode() { return mode; }
    public boolean isMovingUp() { return movingUp; }
    public boolean isMovingDown() { return movingDown; }
}
