package app.motion;

import app.core.FixedMath;
import app.io.DataReader;

/**
 * A shot's path in fixed point, started at a position. Angles are fixed-point degrees, 0 to the
 * right and growing clockwise on screen (y grows downward).
 */
public abstract class Trajectory extends DataReader
{

    public static final long halfTurn = FixedMath.fromInt(180);

    public static final long fullTurn = FixedMath.fromInt(360);

    /**
     * Angles from leftArcStart to leftArcEnd head to the left.
     */
    public static final long leftArcStart = FixedMath.fromInt(90);

    public static final long leftArcEnd = FixedMath.fromInt(270);

    public void setPosition(long x, long y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Sets the velocity to speed along the angle.
     */
    public void setVelocity(long speed, long angle)
    {
        long radians = FixedMath.divide(FixedMath.multiply(angle, FixedMath.PI), halfTurn);
        velocityX = FixedMath.multiply(speed, FixedMath.cos(radians));
        velocityY = FixedMath.multiply(speed, FixedMath.sin(radians));
    }

}
