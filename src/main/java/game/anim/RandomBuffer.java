package game.anim;

import app.core.ArrayUtil;

public class RandomBuffer {
    /** Buffer size (number of slots) */
    private int size;

  
    private int seed;

    private int[] digits;

    private int[] values;

 
    private boolean[] filled;

    public RandomBuffer(int slots) {
        size = slots;
        values = new int[slots];
        filled = new boolean[slots];
    }

    /**
     * Must run before fillAt or fillAll, because both read digits.
     */
    public void setSeed(int seed) {
        this.seed = seed;
        digits = ArrayUtil.toDigits(seed);
    }

    /** Reset all slots to "not filled". */
    public void resetAll() {
        for (int i = 0; i < size; i++) {
            clearAt(i);
        }
    }

    public void clearAt(int index) {
        filled[index] = false;
    }

    /** Populate all slots from the seed digits. */
    public void fillAll() {
        for (int i = 0; i < size; i++) {
            fillAt(i);
        }
    }

    /** Populate a single slot from the seed digits. */
    public void fillAt(int index) {
        filled[index] = true;
        // filled is written first, so an index outside [0, size) throws before this check. Slots
        // past the last digit get 0 but still count as filled.
        if (index >= 0 && index < digits.length) {
            values[index] = digits[index];
        } else {
            // past the digits — store 0
            values[index] = 0;
        }
    }

    /** Visible value vector (may contain seed-derived or random fills). */
    public int[] getValues() {
        // Returns the live array, so later fills show through to callers.
        return values;
    }

    /** @return true if any slot is still {@code false} (not yet filled). */
    public boolean hasUnfilled() {
        for (int i = 0; i < size; i++) {
            if (!filled[i]) return true;
        }
        return false;
    }

    /** Fill any unfilled slot with a fresh random value. */
    public void fillMissing() {
        // Random fills do not mark slots as filled, so hasUnfilled stays true afterwards.
        for (int i = 0; i < size; i++) {
            if (!filled[i]) {
                randomize(i);
            }
        }
    }

    /** Write a random value into one slot. */
    private void randomize(int index) {
        values[index] = ArrayUtil.randomRange(0, 10);
    }
}
