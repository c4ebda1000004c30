package game.actor;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A stage exit: the world, stage and entry point a door with this id leads to.
 */
public class ItemActor extends ActorBase {
	private short targetWorld;
	private short targetStage;
	private short entryPoint;
	
	public ItemActor() {
		super.typeId = 14;
		super.phase = 0;
	}
	
	public void load(DataInputStream stream) throws IOException {
		super.load(stream);
		this.targetWorld = stream.readShort();
		this.targetStage = stream.readShort();
		this.entryPoint = stream.readShort();
	}
	
	public int getTargetWorld() {
		return this.targetWorld;
	}
	
	public int getTargetStage() {
		return this.targetStage;
	}
	
	// Within the same stage this is the x the unit is moved to
	public int getEntryPoint() {
		return this.entryPoint;
	}
	
}
