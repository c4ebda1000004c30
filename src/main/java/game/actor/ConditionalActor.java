package game.actor;

import javax.microedition.lcdui.Graphics;

/**
 * A prop shown only while it is switched on. Stage triggers switch it (commands 1 to 3); an
 * active one starts on.
 */
public class ConditionalActor extends ActorBase {
	
	public ConditionalActor() {
		super.typeId = 20;
		super.phase = 0;
	}
	
	public void reset() {
		super.alignTo(Graphics.BOTTOM | Graphics.LEFT);
		super.resetToStart();
		super.switchAction((byte) 1);
		if (!super.active) {
			super.disable();
		}
	}
	
	protected void applyState(byte newState, byte newDirection) {
		switch (newState) {
			case 1: {
				super.view.setSlot(super.toIndex(0));
				break;
			}
		}
	}
	
	public boolean onCommand(int n) {
		return super.applyEnableCmd(n);
	}
	
	public void paint(Graphics g) {
		if (super.isEnabled()) {
			super.paint(g);
		}
	}
	
}
