/*
 * A straight-line path whose speed changes by a fixed acceleration each step, rebuilding the
 * velocity from speed and angle after every change.
 */
package app.motion;

/**
 * A straight path whose speed grows by the acceleration every step.
 */
public class AcceleratedTrajectory extends Trajectory
{

    private long speed;

    private long acceleration;

    private long angle;

    public void setSpeed(long speed)
    {
        this.speed = speed;
        setVelocity(speed, angle);
    }

    public void setAcceleration(long acceleration)
    {
        this.acceleration = acceleration;
    }

    public void setAngle(long angle)
    {
        this.angle = angle;
        setVelocity(speed, angle);
    }

    public void advance()
    {
        // Moves by the current velocity before adding the acceleration, so with speed 2 and
        // acceleration 1 the steps are 2, then 3.
        x += velocityX;
        y += velocityY;
        speed += acceleration;
        setVelocity(speed, angle);
    }

}
