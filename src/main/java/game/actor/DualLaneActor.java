package game.actor;

/**
 * A gate that runs between its two points like Cutscene, without the door sounds and the
 * feathers; Game.playEvent raises dust at the middle of its body.
 */
public class DualLaneActor extends Cutscene {
	
	public DualLaneActor() {
		super.typeId = 6;
	}
	
	protected void updateState() {
		super.syncPath();
		super.updateRange();
	}
	
}
