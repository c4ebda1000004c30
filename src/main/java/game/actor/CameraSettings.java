package game.actor;

import game.actor2.MobileActor;
import game.actor2.Mover;
import app.core.Rect;

import java.io.DataInputStream;
import java.io.IOException;

public class CameraSettings {

	public short id;
	public boolean crossingOnly;
	public boolean fromLeft;
	public boolean fromRight;
	public boolean fromTop;
	public boolean fromBottom;
	public boolean useViewport;

	private boolean locked;

	private Rect cameraBounds;

	/**
	 * By default the four edge checks are on, and crossingOnly and useViewport are off.
	 */
	public CameraSettings() {
		this.id = 0;
		this.crossingOnly = false;
		this.fromLeft = true;
		this.fromRight = true;
		this.fromTop = true;
		this.fromBottom = true;
		this.useViewport = false;
		this.cameraBounds = new Rect();
	}

	/**
	 * Reads the id, then the six booleans in field order: 8 bytes.
	 */
	public void readSettings(DataInputStream is) throws IOException {
		this.id = is.readShort();
		this.crossingOnly = is.readBoolean();
		this.fromLeft = is.readBoolean();
		this.fromRight = is.readBoolean();
		this.fromTop = is.readBoolean();
		this.fromBottom = is.readBoolean();
		this.useViewport = is.readBoolean();
	}

	public void applyBounds(Rect boundary) {
		// Writes into the same Rect instance that getCameraBounds returns.
		this.cameraBounds.setFrom(boundary);
	}

	/**
	 * 判定に使う範囲を返す。useViewport の時は地形側の範囲を反映する。
	 */
	private Rect boundsFor(MobileActor actor) {

		// Works on a new Rect so that the useViewport override leaves cameraBounds untouched.
		Rect rect = new Rect(cameraBounds);

		if (useViewport) {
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
		// With crossingOnly off, any overlap blocks. With it on, only crossing an enabled edge during
		// this step blocks: e.g. left = 100, previous x 98 and x 101 with fromLeft on.
		if (!crossingOnly) {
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
		if (fromLeft && px < left && x >= left) {
			return true;
		} else if (fromRight && px > right && x <= right) {
			return true;
		} else if (fromTop && py < top && y >= top) {
			return true;
		} else if (fromBottom && py > bottom && y <= bottom) {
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
