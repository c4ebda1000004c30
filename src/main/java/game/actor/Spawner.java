package game.actor;

import java.io.DataInputStream;
import java.io.IOException;

public class Spawner extends AbstractTimedActor {
	
	private short spawnX;
	private short spawnY;
	
	public Spawner() {
		super.typeId = 2;
		super.phase = 2;
	}
	
	public void load(DataInputStream stream) throws IOException {
		super.load(stream);
		this.spawnX = stream.readShort();
		this.spawnY = stream.readShort();
	}
	
	/**
	 * The bounce path from the spawn point is built before resetToStart, and the base reset runs
	 * last.
	 */
	public void reset() {
		super.alignTo(36);
		super.bouncePath(this.spawnX, this.spawnY, (short) 0);
		super.resetToStart();
		super.reset();
	}
	
}
