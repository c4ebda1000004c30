package game.actor;

import java.io.DataInputStream;
import java.io.IOException;

public class Door extends AbstractTimedActor {
	
	private short doorX;
	private short doorY;
	private boolean locked;
	private short keyId;
	
	public Door() {
		super.typeId = 3;
		super.phase = 2;
	}
	
	public void load(DataInputStream stream) throws IOException {
		super.load(stream);
		this.doorX = stream.readShort();
		this.doorY = stream.readShort();
		this.locked = stream.readBoolean();
		this.keyId = stream.readShort();
	}
	
	/**
	 * doorX is replaced by its scaled value, so each further reset scales it again. The path gets
	 * the scaled x before moveTo.
	 */
	public void reset() {
		super.alignTo(3);
		this.doorX = super.scaleX(this.doorX);
		super.startPath(this.doorY, this.locked, this.keyId, this.doorX);
		super.moveTo(this.doorX, this.doorY);
		super.reset();
	}
	
}
