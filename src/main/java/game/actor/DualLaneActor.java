package game.actor;

/**
 * A gate that runs between its two points like Cutscene, without the door sounds and the
 * feathers; Game.playEvent raises dust at the middle of its body.
 */
public class DualLaneActor extends Launcher {
	
	public DualLaneActor() {
		super.typeId = 6;
		super.phase = 2;
	}
	
	public void reset() {
		super.alignTo(36);
		path = new CommandQueue();
		addPoint(startIndex);
		super.resetToStart();
		super.setDirection((byte) 1);
		super.setDelayTimer(super.delay);
		hitBox = new app.core.Rect(this.body.getBounds());
		rangeBox = buildHitBox();
	}
	
	protected void applyState(byte newState, byte oldState) {
		switch (newState) {
			case 1: {
				super.view.setSlot(super.toIndex(0));
				break;
			}
		}
	}
	
	protected void updateState() {
		super.syncPath();
		super.updateRange();
	}
	
}
