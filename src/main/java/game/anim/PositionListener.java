package game.anim;

/**
 * Callback invoked whenever the tracked value changes.
 */
public interface PositionListener {
    /**
     * @param oldValue the value before the change
     * @param newValue the value after it
     */
    void onValueChanged(int oldValue, int newValue);
}
