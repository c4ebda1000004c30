/*
 * Message only aligns bottom-left and moves to its start point.
 */
package game.actor;

import javax.microedition.lcdui.Graphics;

public class Message extends ActorBase {
	public Message() {
		super.typeId = 49;
		super.phase = 0;
	}
	
	public void reset() {
		super.alignTo(Graphics.BOTTOM | Graphics.LEFT);
		super.resetToStart();
	}
	
}
