package game.actor;

import game.GameData;
import game.actor2.BattleUnit;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class DoorTrigger extends ActorBase {
	private short damage;
	private short knockback;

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

		this.damage = is.readShort();
		this.knockback = is.readShort();
		this.offsetX = is.readShort();
		this.offsetY = is.readShort();
	}

	public void reset() {
		super.alignTo(Graphics.BOTTOM | Graphics.LEFT);
		super.resetToStart();

		super.switchAction((byte) 1);
		super.setBodyFromFrame();
	}


	/**
	 * Offsets are pushed to the base before hitStage, on every update.
	 */
	protected void updateState() {
		super.setOffsetX(this.offsetX);
		super.setOffsetY(this.offsetY);

		hitStage();
	}

	private void hitStage() {
		BattleUnit unit = GameData.getInstance().player;
		// Hits the stage unit with damage and knockback when it touches frame 0, each time this
		// runs.
		tryPush(unit, super.view.getFrameBounds(0), damage, knockback, false);
	}

	protected void applyState(byte state, byte newDirection) {
		switch (state) {
		case 1:
			super.view.setSlot(super.toIndex(0));
			break;
		}
	}
}
