package game.actor;

import javax.microedition.lcdui.Graphics;

/**
 * A trigger actor kept with Teleport and Marker. It reads nothing beyond the base and only sets
 * its start position before the base reset.
 */
public class LinkedTriggerActor extends AbstractTriggerActor {
	
	public LinkedTriggerActor() {
		super.typeId = 5;
		super.phase = 0;
	}
	
	public void reset() {
		super.alignTo(Graphics.BOTTOM | Graphics.LEFT);
		super.resetToStart();
		super.reset();
	}
	
}
