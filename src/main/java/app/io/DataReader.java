package app.io;

/**
 * A stream of fixed-point positions and velocities, one step per advance: the path a shot
 * follows.
 */
public abstract class DataReader
{

    /**
     * The mask a weapon carries when it names no special kind.
     */
    public static final long DEFAULT_ID = -1L;

    protected long x;

    protected long y;

    protected long velocityX;

    protected long velocityY;

    /**
     * Called once, after the first position has been read.
     */
    public void begin()
    {
    }

    public abstract void advance();

    public long getX()
    {
        return x;
    }

    public long getY()
    {
        return y;
    }

    public long getVelocityX()
    {
        return velocityX;
    }

    public long getVelocityY()
    {
        return velocityY;
    }

}
