/*
 * Spawner is a timed actor that moves on a bounce path built from waitTime and velocity.
 */
package game.actor;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Spawner extends AbstractTimedActor {
	
	private short waitTime;
	private short velocity;
	
	public Spawner() {
		super.typeId = 2;
		super.phase = 2;
	}
	
	public void load(DataInputStream stream) throws IOException {
		super.load(stream);
		this.waitTime = stream.readShort();
		this.velocity = stream.readShort();
	}
	
	public void reset() {
		super.alignTo(Graphics.BOTTOM | Graphics.LEFT);
		// The path is set before resetToStart and the superclass reset, which run on it.
		super.bouncePath(this.waitTime, this.velocity, (short) 0);
		super.resetToStart();
		super.reset();
	}
	
}
