package game.actor;

import javax.microedition.lcdui.Graphics;

/**
 * Scenery that is always updated and drawn, also out of view, playing its first animation.
 */
public class GridActor extends ActorBase {
	
	public GridActor() {
		super.typeId = 24;
		super.phase = 0;
	}
	
	public void reset() {
		super.alignTo(Graphics.BOTTOM | Graphics.LEFT);
		super.resetToStart();
		super.switchAction((byte) 1);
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
