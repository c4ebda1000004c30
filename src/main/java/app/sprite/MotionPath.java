package app.sprite;

import app.core.FixedMath;
import app.core.FixedVector;

public class MotionPath extends Modifier {

    private int startX;
    private int startY;
    private long time;

    public void setStart(int x, int y) {
        startX = x;
        startY = y;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Sets velocity to point from the current position toward the start point, scaled by time.
     * Any earlier velocity is replaced.
     */
    public void update(SpriteState s) {
        FixedVector direction = new FixedVector(FixedMath.fromInt(startX), FixedMath.fromInt(startY));
        direction.subtract(s.position);
        direction.normalize();
        direction.scale(time);
        s.velocity.set(direction);
    }
}
