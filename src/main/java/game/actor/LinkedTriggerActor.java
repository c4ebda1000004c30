package game.actor;

/**
 * A trigger actor kept with Teleport and Marker. It reads nothing beyond the base and only sets
 * its start position before the base reset.
 */
public class LinkedTriggerActor extends AbstractTriggerActor {
	
	public LinkedTriggerActor() {
		super.typeId = 5;
		super.phase = 0;
	}
	
	public void reset() {
		super.alignTo(36);
		super.resetToStart();
		super.reset();
	}
	
}
