/*
 * Actor that on reset aligns bottom-left, returns to its start, enters action 1 and takes its body
 * from the frame; state 1 shows slot toIndex(0).
 */
package game.actor;

import javax.microedition.lcdui.Graphics;

public class ShopPanel extends ActorBase {
	public ShopPanel() {
		super();
		this.typeId=0x1b;
		this.phase=0x00;
	}
	public void reset(){
		super.alignTo(Graphics.BOTTOM | Graphics.LEFT);
		super.resetToStart();
		super.switchAction((byte) 1);
		super.setBodyFromFrame();
	}

	protected void applyState(byte state, byte turnMode) {
		switch (state) {
		case 1:
			super.view.setSlot(super.toIndex(0));
			break;

		}
	}

}
