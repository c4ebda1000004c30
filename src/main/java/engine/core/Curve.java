package engine.core;

/**
 * The rise of a bounce: the height a unit is thrown up by, shrinking with each frame of the hit
 * until it stays at the last value.
 */
public class Curve
{

    private static final int[] heights = { 12, 10, 8, 6, 5, 4, 3, 2 };

    public static int value(int frame)
    {
        if (frame < 0)
            frame = 0;
        return heights[Math.min(frame, heights.length - 1)];
    }

}
