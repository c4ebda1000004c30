package app.tilemap;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.core.FixedMath;
import app.core.Rect;

/**
 * Represents a 2D viewport with position, size, and offsets.
 * Supports synchronization with another Viewport.
 */
public class Viewport {
	
	// --- Position of the viewport in world coordinates ---
	protected int posX, posY;
	/**
	 * Position before the last change on each axis. Listeners read posX - prevX as the step to
	 * copy, so prevX changes only when posX really changes.
	 */
	protected int prevX, prevY;

	// --- Size of the viewport ---
	protected int viewWidth, viewHeight;

	// --- Screen offset for drawing ---
	protected int offsetX, offsetY;
	/**
	 * Eight-sample histories. pushYSample averages yHistory, and jumpTo fills both with the jump
	 * target so smoothing restarts there.
	 */
	private int[] xHistory = new int[8];  // History of X positions
	private int[] yHistory = new int[8];  // History of Y positions

	// --- Ratio between X axis movement ---
	protected int ratioX = 1;
	/**
	 * A follower moves by the leader's delta × leader ratio / its own ratio, truncated toward
	 * zero. A ratio-1 leader moving 10 moves a ratio-2 follower by 5, and a move of 1 moves it by
	 * 0. A listening viewport's ratio must not be 0, or the division throws.
	 */
	protected int ratioY = 1;

	/**
	 * When false, moves of the viewports this one listens to are ignored on that axis.
	 */
	private boolean followX = true;
	private boolean followY = true;
	
	/**
	 * Viewports told of every position change. Notification is synchronous, and a follower that
	 * moves notifies its own listeners, so moves pass down chains.
	 */
	private Vector listeners = new Vector();
    /**
     * The x position in FixedMath units. setFixedX keeps the fraction here while posX takes the
     * rounded integer, so small moveFixedX steps accumulate.
     */
    protected long fixedX;

	/**
	 * Default constructor.
	 */
	public Viewport() {}

	/**
	 * Constructor with offset and size.
	 *
	 * @param offsetX Horizontal offset on screen.
	 * @param offsetY Vertical offset on screen.
	 * @param width   Width of the viewport.
	 * @param height  Height of the viewport.
	 */
	public Viewport(int offsetX, int offsetY, int width, int height) {
		// Position starts at 0,0.
		setOffset(offsetX, offsetY);
		setViewSize(width, height);
	}

	/** Returns the rectangular bounds of the viewport. */
	public Rect getBounds() {
		// A new Rect on each call, in world coordinates.
		return new Rect(posX, posY, viewWidth, viewHeight);
	}

	/** Returns the rectangular bounds including offsets. */
	public Rect getArea() {
		// Same size as getBounds, but placed at the screen offset.
		return new Rect(offsetX, offsetY, viewWidth, viewHeight);
	}

	// -------------------------------------------------------------------------
	// Position
	// -------------------------------------------------------------------------

	/** Sets the horizontal position of the viewport. */
	public void setPosX(int value) {
		// An unchanged value neither touches prevX nor notifies listeners.
		if (posX != value) {
			prevX = posX;
			posX = value;
			notifyXMoved();
		}
	}

	/** Sets the vertical position of the viewport. */
	public void setPosY(int value) {
		if (posY != value) {
			prevY = posY;
			posY = value;
			notifyYMoved();
		}
	}

	/** Sets both X and Y position. */
	public void setPos(int x, int y) {
		// X is set and notified before Y, so listeners get two separate callbacks.
		setPosX(x);
		setPosY(y);
	}

	/** Moves the viewport horizontally. */
	public void moveX(int delta) {
		setPosX(posX + delta);
	}

	/** Moves the viewport vertically. */
	public void moveY(int delta) {
		setPosY(posY + delta);
	}

	public int getPosX() {
		return posX;
	}

	public int getPosY() {
		return posY;
	}

	public int getPrevX() {
		return prevX;
	}

	public int getPrevY() {
		return prevY;
	}

	// -------------------------------------------------------------------------
	// Offset
	// -------------------------------------------------------------------------

	/** Sets horizontal offset. */
	public void setOffsetX(int value) {
		offsetX = value;
	}

	/** Sets vertical offset. */
	public void setOffsetY(int value) {
		offsetY = value;
	}

	/** Sets both offsets. */
	public void setOffset(int x, int y) {
		setOffsetX(x);
		setOffsetY(y);
	}

	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	// -------------------------------------------------------------------------
	// Size
	// -------------------------------------------------------------------------

	/** Sets the viewport size. */
	public void setViewSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}

	public int getViewWidth() {
		return viewWidth;
	}

	public int getViewHeight() {
		return viewHeight;
	}

	// --- Coordinate conversion ---

	/**
	 * Converts a world X-coordinate to screen-space coordinate.
	 *
	 * @param worldX X in world space.
	 * @return X in screen space.
	 */
	public final int toScreenX(int worldX) {
		// Example: posX 100, offsetX 8 and worldX 130 give screen x 38.
		return worldX - posX + offsetX;
	}

	/**
	 * Converts a world Y-coordinate to screen-space coordinate.
	 *
	 * @param worldY Y in world space.
	 * @return Y in screen space.
	 */
	public final int toScreenY(int worldY) {
		return worldY - posY + offsetY;
	}

	/**
	 * Centers the viewport at the given world coordinates.
	 */
	public void setCenter(int centerX, int centerY) {
		// Halving truncates. Width 16 and centerX 100 give a left edge of 92. jumpTo is used so
		// the smoothing history restarts here.
		int topLeftX = centerX - (viewWidth / 2);
		int topLeftY = centerY - (viewHeight / 2);
		jumpTo(topLeftX, topLeftY);
	}

	/**
	 * Applies a smoothed Y position using sample averaging.
	 *
	 * @param newY New raw Y position.
	 */
	public void pushYSample(int newY) {
		// Average of the last eight samples, including this one. From a history of zeros, pushing
		// 80 gives 10, and it takes eight pushes of 80 to reach 80.
		int smoothedY = averageSamples(yHistory, newY);
		setPosY(smoothedY);
	}

	// --- Private smoothing helper ---

	private int averageSamples(int[] buffer, int value) {
		int size = buffer.length;

		// Shift buffer left
		for (int i = 1; i < size; i++) {
			buffer[i - 1] = buffer[i];
		}

		// Add new sample
		buffer[size - 1] = value;

		// Compute average
		int sum = 0;
		for (int i = 0; i < size; i++) {
			sum += buffer[i];
		}

		// Integer division truncates toward zero.
		return sum / size;
	}

	/** Fills the history buffer with a constant X value. */
	private void fillXHistory(int value) {
		for (int i = 0; i < xHistory.length; i++) {
			xHistory[i] = value;
		}
	}

	/** Fills the history buffer with a constant Y value. */
	private void fillYHistory(int value) {
		for (int i = 0; i < yHistory.length; i++) {
			yHistory[i] = value;
		}
	}

	/**
	 * Instantly jumps to the given world position, bypassing interpolation.
	 */
	public void jumpTo(int x, int y) {
		// setPos runs first so listeners see the real jump as a delta. The histories are then
		// filled so the next pushYSample averages from y, not from older samples.
		setPos(x, y);
		fillXHistory(x);
		fillYHistory(y);
	}

	/**
	 * A viewport added more than once is notified once per entry.
	 */
	public void addListener(Viewport listener) //导致 通知！
	{
		listeners.addElement(listener);
	}

	public void clearListeners() 
	{
		listeners.removeAllElements();
	}

	protected void notifyXMoved()
	{
		// The count is taken once, so listeners added during notification are not called in this
		// round.
		int count = getListenerCount();
		for (int i = 0; i < count; i++){
			((Viewport)listeners.elementAt(i)).onTargetXMoved(this);
		}
	}

	protected void notifyYMoved() 
	{
		int count = getListenerCount();
		for (int i = 0; i < count; i++){
			((Viewport)listeners.elementAt(i)).onTargetYMoved(this);
		}			
	}

	/**
	 * Returns the number of listeners attached to this viewport.
	 *
	 * @return The count of listeners.
	 */
	public int getListenerCount() {
		return listeners.size();
	}

	public void setFollowX(boolean value) {
		followX = value;
	}

	public void setFollowY(boolean value) {
		followY = value;
	}

	protected void onTargetXMoved(Viewport other) 
	{
		if (followX) {
			// Example: leader moved 12 with ratio 1 and this ratio is 3, so this viewport moves 4.
			moveX((other.getPosX() - other.getPrevX()) * other.getRatioX() / ratioX);
		}
	}

	protected void onTargetYMoved(Viewport other) 
	{
		if (followY) {
			moveY((other.getPosY() - other.getPrevY()) * other.getRatioY() / ratioY);
		}
	}

	// -- Ratio for X and Y Axis --
	public void setRatioX(int value) { ratioX = value; }
	public void setRatioY(int value) { ratioY = value; }

	public int getRatioX() { return ratioX; }
	public int getRatioY() { return ratioY; }
	
	/**
     * Sets the fixed-point x value and derives the X position from it.
     *
     * @param value The new fixed-point x.
     */
    public void setFixedX(long value) {
        fixedX = value;
        // setPosX notifies only when the rounded value changes.
        setPosX((int) FixedMath.toIntRounded(fixedX));
    }
    
    /**
     * Moves the fixed-point x by a given delta and updates the view position.
     *
     * @param delta The fixed-point difference to add.
     */
    public void moveFixedX(long delta) {
        setFixedX(fixedX + delta);
    }
    
    /**
     * Fills a rectangle in screen space using world coordinates.
     *
     * @param g Graphics context to draw into.
     * @param x X position in world space.
     * @param y Y position in world space.
     * @param w Width in world space.
     * @param h Height in world space.
     */
    public void fillViewRect(Graphics g, int x, int y, int w, int h) {
        // Only the corner is translated; w and h are passed as they are.
        g.fillRect(toScreenX(x), toScreenY(y), w, h);
    }
    
    /**
     * Fills the given rectangle on the screen.
     *
     * @param g    Graphics context to draw into.
     * @param rect The rectangle in world coordinates.
     */
    public void fillBounds(Graphics g, Rect rect) {
        fillViewRect(g, rect.x, rect.y, rect.width, rect.height);
    }

}
