/*
 * Holds a value and a remaining amount that tick wears down; a remaining of -1 makes tick always
 * return false.
 */
package game.actor2;

public class Countdown {
    private int value;
    private int remaining;
    private int limit;

    public Countdown(int value, int remaining, int limit) {
        this.value = value;
        this.remaining = remaining;
        this.limit = limit;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Returns true only when remaining was already 0: remaining 3 with tick(3) returns false, and
     * the next call returns true.
     */
    public boolean tick(int amount) {
        if (this.remaining == -1) {
            return false;
        }
        if (this.remaining == 0) {
            return true;
        }
        this.remaining -= amount;
        if (this.remaining <= 0) {
            this.remaining = 0;
        }
        return false;
    }
}
