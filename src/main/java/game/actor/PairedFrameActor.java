package game.actor;

import javax.microedition.lcdui.Graphics;

/**
 * Kept in a list that is only reset and searched by id; it reads nothing beyond the base and only
 * takes its start position.
 */
public class PairedFrameActor extends ActorBase {
	
	public PairedFrameActor() {
		super.typeId = 37;
		super.phase = 0;
	}
	
	public void reset() {
		super.alignTo(Graphics.BOTTOM | Graphics.LEFT);
		super.resetToStart();
	}
	
}
