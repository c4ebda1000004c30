package game.actor;

import javax.microedition.lcdui.Graphics;

/**
 * Kept in a list that is only reset and searched by id; it reads nothing beyond the base and only
 * takes its start position.
 */
public class MessageActor extends ActorBase {
	
	public MessageActor() {
		super.typeId = 38;
		super.phase = 0;
	}
	
	public void reset() {
		super.alignTo(Graphics.BOTTOM | Graphics.LEFT);
		super.resetToStart();
	}
	
}
