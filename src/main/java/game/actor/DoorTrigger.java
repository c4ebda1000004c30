package game.actor;

import game.GameData;
import game.actor2.BattleUnit;

import java.io.DataInputStream;
import java.io.IOException;

public class DoorTrigger extends ActorBase {
	private short targetX;
	private short targetY;

	/**
	 * オフセット座標
	 */
	private short offsetX;
	private short offsetY;

	public DoorTrigger() {
		super();
		this.typeId = 0x30;
		this.phase = 0x00;
	}

	/**
	 * Fields are read in this fixed order after the base record; moving any read shifts every
	 * later field in the stream.
	 */
	public void load(DataInputStream is) throws IOException {
		super.load(is);

		this.targetX = is.readShort();
		this.targetY = is.readShort();
		this.offsetX = is.readShort();
		this.offsetY = is.readShort();
	}

	public void reset() {
		super.alignTo(36);
		super.resetToStart();

		super.setDirection((byte) 1);
		super.moveAlongPath();
	}


	/**
	 * Offsets are pushed to the base before openDoor, on every update.
	 */
	protected void updateState() {
		super.setOffsetX(this.offsetX);
		super.setOffsetY(this.offsetY);

		openDoor();
	}

	private void openDoor() {
		BattleUnit map = GameData.getInstance().stage;
		// Passes the action's first argument and the stored target tile to the stage map each time
		// this runs.
		tryPush(map, super.view.getFrameBounds(0), targetX, targetY, false);
	}

	protected void applyState(byte state, byte newDirection) {
		switch (state) {
		case 1:
			super.view.setSlot(super.toIndex(0));
			break;
		}
	}
}
