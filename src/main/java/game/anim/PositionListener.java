package game.anim;

/**
 * Callback invoked whenever the tracked position changes.
 */
public interface PositionListener {
    /**
     * @param x the new X position
     * @param y the new Y position
     */
    void onPositionChanged(int x, int y);
}
