package game.actor;

import app.core.Rect;
import game.GameData;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A door driven by script nodes, with a hint bubble that shows while the stage unit stands in
 * front of it. The hint mode, key kind and number follow the base record.
 */
public abstract class AbstractSequenceActor extends ActorBase {
	private byte hintMode;
	private int hintKind;
	private short hintValue;
	private boolean hintShown;
	
	// Frame-0 rect of the current state's frame, set by applyState
	protected Rect frame;
	
	protected HintOverlay overlay;
	
	// The zone in front of the door where the hint shows
	protected CameraSettings hintZone;
	
	public void load(DataInputStream stream) throws IOException {
		super.load(stream);
		this.hintMode = stream.readByte();
		this.hintKind = stream.readInt();
		this.hintValue = stream.readShort();
	}
	
	/**
	 * Runs first in the subclass reset, before the state sets frame.
	 */
	public void reset() {
		this.overlay = new HintOverlay();
		this.overlay.createSprite();
		this.hintZone = new CameraSettings();
		this.hintShown = false;
	}
	
	// Places the hint at point n
	protected void setupPosition(int n) {
		this.overlay.setHintPos(super.points[n][0], super.points[n][1]);
	}
	
	/**
	 * The hint zone is the body, so the body must be set first.
	 */
	protected void setupFrame() {
		this.overlay.setHintMode(this.hintMode);
		this.overlay.setHintKind(this.hintKind);
		this.overlay.setHintValue(this.hintValue);
		this.hintZone.applyBounds(super.getCurrentSpan());
	}
	
	/**
	 * Runs at the end of each update. The bubble opens toward the door's direction.
	 */
	protected void updateHintBubble() {
		boolean near = GameData.getInstance().player.isOverlapCell(this.hintZone.getCameraBounds());
		if (near && hasHint() && !checkDone()) {
			if (!this.hintShown) {
				this.overlay.openHint(super.getDirection());
				this.hintShown = true;
			}
		} else if (this.hintShown) {
			this.overlay.hideHint();
			this.hintShown = false;
		}
		this.overlay.updateHint();
	}
	
	// True when the door needs no hint any more
	protected boolean checkDone() {
		return false;
	}
	
	// True when the door shows a hint at all
	protected boolean hasHint() {
		return isDone();
	}
	
	public boolean isStateThree() {
		return false;
	}
	
	public boolean isDone() {
		return false;
	}
	
}
