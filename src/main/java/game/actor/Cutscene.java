/*
 * Cutscene is a launcher whose reset builds a fresh command queue, starts at startIndex, enters
 * state 1 and takes its hit box from the body. Each update advances the frame, syncs the path and
 * range, and then lets the item layer update its feathers with this actor.
 */
package game.actor;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Cutscene extends Launcher {
	
	// Set while the item layer lets its feathers fly
	public boolean reversed;
	
	public Cutscene() {
		super();
		super.typeId = 8;
		super.phase = 2;
	}
	
	public void load(DataInputStream stream) throws IOException {
		super.load(stream);
	}
	
	public void reset() {
		super.alignTo(Graphics.BOTTOM | Graphics.LEFT);
		// A new queue on each reset discards any commands still queued from before.
		path = new CommandQueue();
		startAtPoint(startIndex);
		super.resetToStart();
		super.switchAction((byte) 1);
		super.setStartFrame(super.delay);
		super.setBodyFromFrame();
		// Copies the body only after setBodyFromFrame, so the hit box matches the start frame.
		hitBox = new app.core.Rect(this.body.getBounds());
		rangeBox = buildHitBox();
	}
	
	protected void applyState(byte newState, byte newDirection) {
		switch (newState) {
			default: {
				break;
			}
			case 1: {
				super.view.setSlot(super.toIndex(0));
				break;
			}
		}
	}
	
	protected void updateState() {
		super.advanceFrame();
		super.syncPath();
		super.updateRange();
		game.ItemLayer.getInstance().updateBirdFeathers(this);
	}
	
}
