package game.actor;

import java.io.DataInputStream;
import java.io.IOException;

public class Teleport extends AbstractTriggerActor {
	private short startX;
	public short targetId;
	
	public Teleport() {
		super.typeId = 4;
		super.phase = 0;
	}
	
	public void load(DataInputStream stream) throws IOException {
		super.load(stream);
		this.startX = stream.readShort();
		this.targetId = stream.readShort();
	}
	
	/**
	 * The bounce path is built before resetToStart, and the base reset runs last.
	 */
	public void reset() {
		super.alignTo(36);
		super.bouncePath(this.startX, this.targetId, (short) 0);
		super.resetToStart();
		super.reset();
	}
}
