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
        // Keeps the scheduler queue's value in step with offsetX, so the next step continues from
        // it.
        animator.getQueue().setValue(v);
    }

    /**
     * The scheduled value goes to the axis chosen by horizontal. The direction switches to nextDir
     * only once the scheduler stops running.
     */
    public void advance(boolean horizontal, byte nextDir) {
        animator.step();
        int value = animator.getQueue().getValue();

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
     * The axis not being animated falls back to the base position.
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

    public void slide(int startX, int startY,
                      int endX, int endY,
                      byte newDirection) {

        boolean horizontal = isHorizontal(newDirection);
        animator.begin(1);
        animator.addMove(startX, startY, endX, endY);
        animator.finish();
        assignOffset(startX, horizontal);
        setDirection(newDirection);
    }

    /**
     * Queues only a delay of the given frames and sets direction 1.
     */
    public void hold(int frames) {
        animator.begin(1);
        animator.addDelay(frames);
        animator.finish();
        setDirection((byte) 1);
    }


    public void bounce(int x1, int y1,
                       int midX, int midY,
                       int endX, int endY,
                       byte newDirection) {

        // điểm giữa lệch 16 so với đầu hoặc cuối, theo hướng di chuyển
        int startX = x1;
        int startY = y1;
        // For startX 10 and startY 40, directions 2/4/6/8 give 56 and 3/5/7/9 give -6. Any other
        // direction leaves startX.
        int midPos = startX;
        switch (newDirection) {
            case 8:
            case 6:
            case 4:
            case 2:
                midPos = startY + (startY >= startX ? 16 : -16);
                break;
            case 9:
            case 7:
            case 5:
            case 3:
                midPos = startX + (startY >= startX ? -16 : 16);
                break;
        }

        boolean horizontal = isHorizontal(newDirection);

        // The count passed to begin matches the moves added before finish. The second move starts
        // from the mid value.
        animator.begin(2);
        animator.addMove(startX, midPos, midX, midY);
        animator.addMove(midPos, startY, endX, endY);
        animator.finish();
        assignOffset(startX, horizontal);
        setDirection(newDirection);
    }
    /**
     * By isHorizontal, directions 4 and 6 are horizontal and 5 and 7 are vertical.
     */
    public void slideLeft(int targetX) {
        bounce(targetX, posX, -32, -48, 8, -2, (byte) 4);
    }

    public void slideDown(int targetY) {
        bounce(posX, targetY, 8, -2, -32, -48, (byte) 5);
    }

  
    public void slideRight(int targetX) {
        bounce(targetX, posY, 32, 48, -8, 2, (byte) 6);
    }

    public void slideUp(int targetY) {
        bounce(posY, targetY, -8, 2, 32, 48, (byte) 7);
    }

    public void reverseX() {
        slideRight(-posY);
    }
    public void slideUpByGap() {
        slideUp(Config.verticalGap + posY);
    }

    public void show() {
        slideLeft(Config.horizontalGap + posX);
    }

    /** Slide xuống tới -posX. */
    public void slideOut() {
        slideDown(-posX);
    }
}
