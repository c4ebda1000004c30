package app.sprite;

import app.core.FixedMath;
import app.core.TileHit;

public class MotionPath extends Modifier {

    private int startX;
    private int startY;
    private long speed;

    public void setStart(int x, int y) {
        startX = x;
        startY = y;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    /**
     * Sets velocity to point from the current position toward the start point, scaled by speed.
     * Any earlier velocity is replaced.
     */
    public void update(SpriteState s) {
        TileHit direction = new TileHit(FixedMath.fromInt(startX), FixedMath.fromInt(startY));
        direction.subtract(s.position);
        direction.normalize();
        direction.scale(speed);
        s.velocity.set(direction);
    }
}
