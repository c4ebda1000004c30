package game.actor;

import javax.microedition.lcdui.Graphics;

/**
 * Scenery that plays its first animation in a loop, in the back, front or top layer.
 */
public class IdleActor extends ActorBase {
	
	public IdleActor() {
		super.typeId = 17;
		super.phase = 0;
	}
	
	public void reset() {
		super.alignTo(Graphics.BOTTOM | Graphics.LEFT);
		super.resetToStart();
		super.switchAction((byte) 1);
		super.setStartFrame(super.delay);
	}
	
	protected void applyState(byte newState, byte newDirection) {
		switch (newState) {
			case 1: {
				super.view.setSlot(super.toIndex(0));
				break;
			}
		}
	}
	
}
