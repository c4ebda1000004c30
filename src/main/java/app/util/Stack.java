package app.util;

/**
 * Moves one value from a start to an end: each update adds the speed, and the speed grows by the
 * acceleration. Both are signed, and the move ends, landing exactly on the end, once the value
 * reaches or passes it.
 */
public class Stack
{

    private int value;

    private int end;

    private int speed;

    private int acceleration;

    private boolean active;

    public void setMove(int from, int to, int speed, int acceleration)
    {
        value = from;
        end = to;
        this.speed = speed;
        this.acceleration = acceleration;
    }

    public void start()
    {
        active = true;
    }

    public void update()
    {
        if (!active)
            return;
        boolean up = value <= end;
        value += speed;
        speed += acceleration;
        if (up ? value >= end : value <= end)
        {
            value = end;
            active = false;
        }
    }

    public boolean isActive()
    {
        return active;
    }

    public int getValue()
    {
        return value;
    }

    public void setValue(int value)
    {
        this.value = value;
    }

}
