package game.actor;

/**
 * A non-solid actor switched on and off by stage triggers (commands 1 to 3); it follows its path
 * while on. An active one starts switched on.
 */
public abstract class AbstractTriggerActor extends ActorBase {
	
	/**
	 * Subclasses set up their path first and call this last.
	 */
	public void reset() {
		if (!active) {
			disable();
		}
	}
	
	protected void updateState() {
		syncPath();
	}
	
	public boolean onCommand(int n) {
		return applyEnableCmd(n);
	}
	
}
