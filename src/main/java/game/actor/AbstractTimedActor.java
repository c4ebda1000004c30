package game.actor;

/**
 * A platform (types 1 to 3) that rests until a unit stands on it, then follows its path. With a
 * delay it gives way after the unit has stood on it that many updates, and is no longer solid.
 */
public abstract class AbstractTimedActor extends ActorBase {
	
	private boolean finished;
	
	/**
	 * Subclasses set up their path first and call this last. An active platform runs at once.
	 */
	public void reset() {
		finished = false;
		setCounter(delay);
		if (!active) {
			disable();
		}
	}
	
	protected void updateState() {
		syncPath();
	}
	
	/**
	 * Called on every update a unit stands on it; a delay of -1 never runs out.
	 */
	public void checkRepeat() {
		if (delay != -1 && tickCounter()) {
			finished = true;
		}
	}
	
	public boolean isFinished() {
		return finished;
	}
	
}
