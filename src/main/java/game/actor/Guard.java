/*
 * Guard stays invisible until a living player overlaps its body. It then shows itself and plays
 * state 1 followed by state 2. When the player leaves, it plays state 3 and then hides again.
 */
package game.actor;

import javax.microedition.lcdui.Graphics;

public class Guard extends ActorBase {
	/**
	 * Tracks whether the player is inside, so each edge triggers only once.
	 */
	private boolean alerted;
	
	public Guard() {
		super.typeId = 29;
		super.phase = 0;
	}
	
	public void reset() {
		super.alignTo(Graphics.BOTTOM | Graphics.LEFT);
		super.resetToStart();
		super.setStartFrame(super.delay);
		super.view.setVisible(false);
	}
	
	protected void updateState() {
		game.actor2.BattleUnit target = game.GameData.getInstance().player;
		if (this.alerted) {
			// Both transitions require the player to be alive, so a dead player neither starts nor
			// stops an alert.
			if (target.isAlive() && !this.overlapsBody(target)) {
				stopAlert();
			}
		} else {
			if (target.isAlive() && this.overlapsBody(target)) {
				startAlert();
			}
		}
		switch (super.getAction()) {
			case 1: {
				// State 1 runs once and then hands over to state 2 on its last frame.
				if (super.view.isLastFrame()) {
					super.switchAction((byte) 2);
				}
				break;
			}
			case 3: {
				if (super.view.isLastFrame()) {
					super.view.setVisible(false);
				}
				break;
			}
		}
	}
	
	private void stopAlert() {
		this.alerted = false;
		super.switchAction((byte) 3);
	}
	
	private void startAlert() {
		this.alerted = true;
		super.view.setVisible(true);
		super.switchAction((byte) 1);
	}
	
	protected void applyState(byte newState, byte newDirection) {
		switch (newState) {
			case 1: {
				super.view.setSlot(super.toIndex(0));
				break;
			}
			case 2: {
				super.view.setSlot(super.toIndex(1));
				break;
			}
			case 3: {
				super.view.setSlot(super.toIndex(2));
				break;
			}
		}
	}
}
