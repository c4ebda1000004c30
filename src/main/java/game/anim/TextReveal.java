package game.anim;

/**
 * "Letter reveal" animation — characters move in one after another,
 * hold, then move on out of the box.
 */
public class TextReveal {

    /** State.1 = revealing(), 2 = holding(), 3 = dismissing() */
    private byte state;

    /** Total character count */
    private int count;

    /** Number of characters currently moving during revealing / dismissing */
    private int revealedCount;

    /** Text block dimensions (total bounding box) */
    private int width, height;

    /** Extra distance past 'height' before dismissing ends */
    private int gap;

    /** Per-character horizontal offset (from reveal origin) */
    private int[] offsets;

    /** Per-character vertical progress towards final Y */
    private int[] progress;

    /** Frames to hold between reveal and dismiss */
    private int holdLimit;

    /** Frames spent so far in holding() */
    private int holdCounter;

    /** Per-frame vertical step */
    private int speed = 3;

    /** Master on/off flag */
    private boolean running;

    public TextReveal() {
        holdLimit = 15;
    }

    /** Set overall text box dimensions. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Set per-char advance widths and the inter-character spacing baked
     * into the horizontal offsets.
     *
     * @param charWidths per-char advance widths
     * @param gap        extra distance past the box before dismissing ends
     * @param pad        optional horizontal pad between chars
     */
    public void setCharWidths(int[] charWidths, int gap, int pad) {
        // offsets[0] stays 0 and each later offset adds pad plus the width before it. Widths
        // [5, 6, 7] with pad 0 give [0, 5, 11].
        count = charWidths.length;
        offsets = new int[count];
        progress = new int[count];

        for (int i = 1; i < count; i++) {
            offsets[i] = offsets[i - 1] + pad + charWidths[i - 1];
        }
        this.gap = gap;
    }

    /** Transition helper. */
    private void setState(byte target) {
        switch (target) {
            case 1:
                // A restart clears progress so every character starts again from 0.
                revealedCount = 0;
                for (int i = 0; i < count; i++) {
                    progress[i] = 0;
                }
                break;
            case 2:
                holdCounter = 0;
                break;
            case 3:
                // Progress is kept, so characters leave from where holding left them.
                revealedCount = 0;
                break;
        }
        state = target;
    }

    /** Advance the animation one frame. */
    public void update() {
        // Does nothing before start or after stop. Progress is kept, so the last frame can still
        // be drawn.
        if (!running) {
            return;
        }
        switch (state) {
            case 1:
                // revealing(): unveil one more char, advance each up to 'height'
                if (revealedCount < count) {
                    // One more character joins each frame, which staggers their starts. With speed
                    // 3 and height 12, a character settles 4 frames after it joins.
                    revealedCount++;
                }
                for (int i = 0; i < revealedCount; i++) {
                    if (progress[i] < height) {
                        progress[i] += speed;
                        // The clamp makes every character rest exactly at height while holding.
                        if (progress[i] > height) {
                            progress[i] = height;
                        }
                    }
                }
                // done once the last char has reached 'height'
                if (revealedCount == count
                        && (count == 0 || progress[revealedCount - 1] >= height)) {
                    setState((byte) 2);
                }
                break;

            case 2:
                // holding(): just count frames
                holdCounter++;
                // holdLimit is 15, so holding lasts 15 updates.
                if (holdCounter >= holdLimit) {
                    setState((byte) 3);
                }
                break;

            case 3:
                // dismissing(): push each char further on out of view
                if (revealedCount < count) {
                    revealedCount++;
                }
                for (int i = 0; i < revealedCount; i++) {
                    progress[i] += speed;
                }
                // Stops once the last character is gap past height. With height 12 and gap 12,
                // that is when its progress reaches 24.
                if (revealedCount == count
                        && (count == 0 || progress[revealedCount - 1] - gap >= height)) {
                    stop();
                }
                break;
        }
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public int getCount() { return count; }

    public int getOffset(int i) {
        return offsets[i];
    }

    public int getProgress(int i) {
        return progress[i];
    }

    public void start() {
        running = true;
        setState((byte) 1);
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
