package game.actor;

import game.actor2.MobileActor;
import game.actor2.Mover;
import app.core.Rect;

import java.io.DataInputStream;
import java.io.IOException;

public class CameraSettings {

	public short zoom;
	public boolean enabledA;
	public boolean enabledB;
	public boolean enabledC;
	public boolean enabledD;
	public boolean enabledE;
	public boolean enabledF;

	private boolean locked;

	private Rect cameraBounds;

	/**
	 * By default the four edge checks B to E are on, and A and F are off.
	 */
	public CameraSettings() {
		this.zoom = 0;
		this.enabledA = false;
		this.enabledB = true;
		this.enabledC = true;
		this.enabledD = true;
		this.enabledE = true;
		this.enabledF = false;
		this.cameraBounds = new Rect();
	}

	/**
	 * Reads zoom, then six booleans in A to F order: 8 bytes.
	 */
	public void readSettings(DataInputStream is) throws IOException {
		this.zoom = is.readShort();
		this.enabledA = is.readBoolean();
		this.enabledB = is.readBoolean();
		this.enabledC = is.readBoolean();
		this.enabledD = is.readBoolean();
		this.enabledE = is.readBoolean();
		this.enabledF = is.readBoolean();
	}

	public void applyBounds(Rect boundary) {
		// Writes into the same Rect instance that getCameraBounds returns.
		this.cameraBounds.setFrom(boundary);
	}

	/**
	 * 判定に使う範囲を返す。enabledF の時は地形側の範囲を反映する。
	 */
	private Rect boundsFor(MobileActor actor) {

		// Works on a new Rect so that the enabledF override leaves cameraBounds untouched.
		Rect rect = new Rect(cameraBounds);

		if (enabledF) {
			rect.setFrom(Mover.terrain.getViewport().getBounds());
		}
		return rect;
	}

	public boolean isBlocked(MobileActor actor) {

		// While locked, isBlocked is always false and only isOutside can report; unlocked,
		// isOutside is always false.
		if (locked) {
			return false;
		}
		Rect rect = boundsFor(actor);

		if (!actor.isOverlapCell(rect)) {
			return false;
		}
		// With A off, any overlap blocks. With A on, only crossing an enabled edge during this
		// step blocks: e.g. left = 100, previous x 98 and x 101 with B on.
		if (!enabledA) {
			return true;
		}

		int x = actor.getPosX();
		int y = actor.getPosY();
		int px = actor.getPrevX();
		int py = actor.getPrevY();
		int left = rect.x;
		int right = rect.x + rect.width;
		int top = rect.y;
		int bottom = rect.y + rect.height;
		
		// The previous position must be strictly outside the edge and the current one on or past
		// it; the right and bottom edges are x + width and y + height.
		if (enabledB && px < left && x >= left) {
			return true;
		} else if (enabledC && px > right && x <= right) {
			return true;
		} else if (enabledD && py < top && y >= top) {
			return true;
		} else if (enabledE && py > bottom && y <= bottom) {
			return true;
		}

		return false;
	}

	public boolean isOutside(MobileActor actor) {
		if (locked && !actor.isOverlapCell(boundsFor(actor))) {
			return true;
		}
		return false;
	}

	public void lock() {
		this.locked = true;
	}

	public void unlock() {
		this.locked = false;
	}

	public Rect getCameraBounds() {
		return this.cameraBounds;
	}
}
