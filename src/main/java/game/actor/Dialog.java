/*
 * Dialog holds a choice id and two actions, each with a flag and an icon index, all read from the
 * stream. Command 1 passes both actions to the controller's shared dialog handler and then opens
 * the choice.
 */
package game.actor;

import game.ChoiceDialog;
import game.GameController;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Dialog extends ActorBase {
	private short choiceId;
	private boolean flagA;
	private byte iconIndexA;
	private short actionA;
	private boolean flagB;
	private byte iconIndexB;
	private short actionB;
	
	public Dialog() {
		super.typeId = 23;
		super.phase = 0;
	}
	
	/**
	 * The stream holds the choice id, then a flag, icon index and action for each of two choices.
	 */
	public void load(DataInputStream stream) throws IOException {
		super.load(stream);
		this.choiceId = stream.readShort();
		this.flagA = stream.readBoolean();
		this.iconIndexA = stream.readByte();
		this.actionA = stream.readShort();
		this.flagB = stream.readBoolean();
		this.iconIndexB = stream.readByte();
		this.actionB = stream.readShort();
	}
	
	public void reset() {
		// Without a view, reset does nothing, and applyState also skips setting the slot.
		if (super.view == null) {
			return;
		}
		super.alignTo(Graphics.BOTTOM | Graphics.HCENTER);
		super.resetToStart();
		super.switchAction((byte) 1);
		super.setStartFrame(super.delay);
	}
	
	protected void applyState(byte newState, byte newDirection) {
		if (super.view != null) {
			super.view.setSlot(super.toIndex(0));
		}
	}
	
	public void applyDialog() {
		ChoiceDialog dialog = GameController.getInstance().dialogHandler;
		// maxChoice is 2 only when both flags are false. If either flag is set, it is 1.
		int maxChoice = !this.flagA && !this.flagB ? 2 : 1;
		dialog.setFirstAction(this.flagA, this.iconIndexA, this.actionA);
		dialog.setSecondAction(this.flagB, this.iconIndexB, this.actionB);
		// Both actions are handed to the dialog before openChoice runs.
		GameController.getInstance().openChoice(this.choiceId, (byte) maxChoice);
	}
	
	/**
	 * Only command 1 is handled and returns true. Any other command is ignored and returns false.
	 */
	public boolean onCommand(int command) {
		boolean result = false;
		switch (command) {
			default: {
				break;
			}
			case 1: {
				applyDialog();
				result = true;
				break;
			}
		}
		return result;
	}
	
}
