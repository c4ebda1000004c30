package game.actor;

import game.ChoiceDialog;
import game.GameController;

import java.io.DataInputStream;
import java.io.IOException;

public class Dialog extends ActorBase {
	private short soundId;
	private boolean flagA;
	private byte valueA;
	private short timeA;
	private boolean flagB;
	private byte valueB;
	private short timeB;
	
	public Dialog() {
		super.typeId = 23;
		super.phase = 0;
	}
	
	/**
	 * The stream holds the sound id, then a flag, value and time for each of the two actions.
	 */
	public void load(DataInputStream stream) throws IOException {
		super.load(stream);
		this.soundId = stream.readShort();
		this.flagA = stream.readBoolean();
		this.valueA = stream.readByte();
		this.timeA = stream.readShort();
		this.flagB = stream.readBoolean();
		this.valueB = stream.readByte();
		this.timeB = stream.readShort();
	}
	
	/**
	 * Without a sprite, reset does nothing and applyState skips the slot change.
	 */
	public void reset() {
		if (super.view == null) {
			return;
		}
		super.alignTo(33);
		super.resetToStart();
		super.setDirection((byte) 1);
		super.setDelayTimer(super.delay);
	}
	
	protected void applyState(byte newState, byte oldState) {
		if (super.view != null) {
			super.view.setSlot(super.toIndex(0));
		}
	}
	
	public void applyDialog() {
		ChoiceDialog dialog = GameController.getInstance().dialogHandler;
		// Two choices only when neither flag is set. Either flag limits it to one choice.
		int maxChoice = !this.flagA && !this.flagB ? 2 : 1;
		dialog.setFirstAction(this.flagA, this.valueA, this.timeA);
		dialog.setSecondAction(this.flagB, this.valueB, this.timeB);
		// Both actions are handed to the dialog before checkChoice runs.
		GameController.getInstance().checkChoice(this.soundId, (byte) maxChoice);
	}
	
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
