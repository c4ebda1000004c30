/*
 * Marker is a trigger actor that aligns bottom-left and moves to its start before the trigger base
 * resets.
 */
package game.actor;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Marker extends AbstractTriggerActor {
	
	public Marker() {
		super.typeId = 18;
		super.phase = 0;
	}
	
	public void load(DataInputStream stream) throws IOException {
		super.load(stream);
	}
	
	public void reset() {
		super.alignTo(Graphics.BOTTOM | Graphics.LEFT);
		super.resetToStart();
		super.reset();
	}
}
