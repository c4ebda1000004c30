/*
 * Keeps a resting position plus two display offsets that an ActionScheduler tweens. slide, bounce
 * and hold queue scheduler actions and set a direction code. advance is then called each frame to
 * copy the tween value into one offset, and it switches to a new direction once the scheduler
 * stops. The direction decides the axis through isHorizontal, and for bounce it decides where the
 * overshoot lands.
 */
package game.anim;

import app.core.Config;

public class Walker {

    
    private ActionScheduler animator = new ActionScheduler();
    private int posX;
    private int posY;   
    private int offsetX;

    private int offsetY;
    private byte direction;


    public void setX(int v) {
        posX = v;
    }

    public void setY(int v) {
        posY = v;
    }

    public void setPosition(int x, int y) {
        setX(x);
        setY(y);
    }

    public int getX() {
        return posX;
    }

    public int getY() {
        return posY;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public byte getDirection() {
        return direction;
    }

    public void setDirection(byte dir) {
        direction = dir;
    }

    public void setOffsetX(int v) {
        offsetX = v;
        // Keeps the scheduler tween's value in step with offsetX, so the next step continues from
        // it.
        animator.getTween().setValue(v);
    }

    /**
     * horizontal comes from the caller, not from direction, so it picks which offset receives the
     * tween value. nextDir replaces the direction only on the step where the scheduler stops
     * running.
     */
    public void advance(boolean horizontal, byte nextDir) {
        animator.step();
        int value = animator.getTween().getValue();

        if (horizontal) {
            offsetX = value;
        } else {
            offsetY = value;
        }

        if (!animator.isRunning()) {
            // step complete → bật hướng mới
            setDirection(nextDir);
        }
    }

    /**
     * Puts the moving axis at its start value and resets the other offset to the resting position,
     * e.g. horizontal with value 10 and posY 50 gives offsetX 10, offsetY 50.
     */
    private void assignOffset(int value, boolean horizontal) {
        if (horizontal) {
            offsetX = value;
            offsetY = posY;
        } else {
            offsetY = value;
            offsetX = posX;
        }
    }


    /**
     * Directions 2-5 are horizontal and 6-9 vertical. Any other value, including the 1 set by
     * hold, counts as horizontal.
     */
    public boolean isHorizontal(byte dir) {
        boolean result = true;
        switch (dir) {
            case 4:
            case 5:
            case 2:
            case 3:
                result = true;
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Queues a single move from from to to; the offsets already show the start before the first
     * advance.
     */
    public void slide(int from, int to,
                      int speed, int acceleration,
                      byte newDirection) {

        boolean horizontal = isHorizontal(newDirection);
        animator.begin(1);
        animator.addMove(from, to, speed, acceleration);
        animator.finish();
        assignOffset(from, horizontal);
        setDirection(newDirection);
    }

    /**
     * Queues only a delay and sets direction 1 while it runs.
     */
    public void hold(int frames) {
        animator.begin(1);
        animator.addDelay(frames);
        animator.finish();
        setDirection((byte) 1);
    }


    public void bounce(int from, int to,
                       int firstSpeed, int firstAcceleration,
                       int secondSpeed, int secondAcceleration,
                       byte newDirection) {

        // điểm giữa lệch 16 so với đầu hoặc cuối, theo hướng di chuyển
        // For from 10 and to 40, directions 2/4/6/8 give 56 and 3/5/7/9 give -6. Any other
        // direction leaves from.
        int midPos = from;
        switch (newDirection) {
            case 8:
            case 6:
            case 4:
            case 2:
                midPos = to + (to >= from ? 16 : -16);
                break;
            case 9:
            case 7:
            case 5:
            case 3:
                midPos = from + (to >= from ? -16 : 16);
                break;
        }

        boolean horizontal = isHorizontal(newDirection);

        animator.begin(2);
        animator.addMove(from, midPos, firstSpeed, firstAcceleration);
        animator.addMove(midPos, to, secondSpeed, secondAcceleration);
        animator.finish();
        assignOffset(from, horizontal);
        setDirection(newDirection);
    }
    /**
     * Travels from from into posX with overshoot: from 100 and posX 40 gives midPos 24, reached at
     * speed -32, then a return to 40 at speed 8.
     */
    public void slideLeft(int from) {
        bounce(from, posX, -32, -48, 8, -2, (byte) 4);
    }

    /**
     * Direction 5 winds back 16 before posX, away from to, then moves to to; isHorizontal treats 5
     * as horizontal.
     */
    public void slideDown(int to) {
        bounce(posX, to, 8, -2, -32, -48, (byte) 5);
    }

  
    /**
     * Same overshoot pattern as slideLeft, but it ends at posY on a vertical direction.
     */
    public void slideRight(int from) {
        bounce(from, posY, 32, 48, -8, 2, (byte) 6);
    }

    public void slideUp(int to) {
        bounce(posY, to, -8, 2, 32, 48, (byte) 7);
    }

    /**
     * Starts at the mirror of posY and overshoots into posY.
     */
    public void reverseX() {
        slideRight(-posY);
    }
    public void slideUpByGap() {
        slideUp(Config.verticalGap + posY);
    }

    /**
     * Enters from posX plus the configured horizontal gap and settles on posX.
     */
    public void show() {
        slideLeft(Config.horizontalGap + posX);
    }

    /** Slide xuống tới -posX. */
    public void slideOut() {
        slideDown(-posX);
    }
}
