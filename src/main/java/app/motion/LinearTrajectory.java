package app.motion;

/**
 * A straight path at a constant velocity.
 */
public class LinearTrajectory extends Trajectory
{

    public void advance()
    {
        x += velocityX;
        y += velocityY;
    }

}
