package app.tilemap;

/**
 * Shaker class provides simple screen shake effects for a Viewport.
 * It moves the viewport vertically following a fixed pattern or an alternating offset.
 */
public class Shaker {

	// Reference to the Viewport that will be shaken
	private Viewport target;

	// Shaking state
	private byte mode;         // 1 = one-off shake, 2 = repeated shake
	private int amplitude;     // Vertical offset for repeated shake
	private int step;          // Internal step counter
	private int maxSteps;      // Total number of steps for repeated shake (0 = unlimited)
	private boolean running;   // Whether the shake is currently active
	private byte strength;     // Intensity of the shake for one-off shake

	// Fixed shake pattern offsets
	private static final byte[] WAVE_TABLE = { -9, 11, -7, 7, -5, 5, -6, 4 };

	/**
	 * Sets the viewport that should be shaken.
	 *
	 * @param viewport The target Viewport.
	 */
	public void setTarget(Viewport viewport) {
		this.target = viewport;
	}

	/**
	 * Prepares a one-off shake using the shake pattern.
	 * The shake does not run until {@link #resume()} is called.
	 *
	 * @param strength Strength multiplier for the one-off shake.
	 */
	public void startShake(int strength) {
		// Only arms the shake. tick does nothing until resume is called.
		this.mode = 1;
		this.running = false;
		// Stored as a byte, so strengths outside -128 to 127 wrap.
		this.strength = (byte) strength;
	}

	/**
	 * Runs the shake from the beginning.
	 */
	public void resume() {
		// Always restarts at step 0 rather than continuing.
		this.step = 0;
		this.running = true;
	}

	/**
	 * Stops any ongoing shake effect.
	 */
	public void stop() {
		this.step = 0;
		this.running = false;
	}

	/**
	 * Returns whether the shake is currently active.
	 *
	 * @return true if shaking; otherwise false.
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * Updates the shake effect and moves the viewport accordingly.
	 * Should be called every frame during the game loop.
	 */
	public void tick() {
		if (!running) {
			return;
		}

		if (mode == 1) {
			// One-off shake using the pattern table
			int newPosY = target.getPosY() + (WAVE_TABLE[step] * strength);
			target.setPosY(newPosY);
			step++;

			if (step >= WAVE_TABLE.length) {
				stop(); // End the shake after pattern completes
			}

		} else if (mode == 2) {
			// Sawtooth-style shaking with reversal
			boolean negate = (step & 0x1) == 0;
			int offset = negate ? -amplitude : amplitude;

			if (step > 0) {
				offset *= 2; // Double the offset once it's bounced
			}

			int newPosY = target.getPosY() + offset;
			target.setPosY(newPosY);
			step++;

			if (step >= Integer.MAX_VALUE - 10) {
				step = 0; // Prevent integer overflow
			}

			// maxSteps 0 keeps it running until stop is called.
			if (maxSteps > 0 && step >= maxSteps) {
				stop(); // End after max steps if specified
			}
		}
	}

	/**
	 * Returns the length of the shake pattern table.
	 *
	 * @return Length of the shake table.
	 */
	public static int getDuration() {
		return WAVE_TABLE.length;
	}
}
