/*
 * Actor driven by a list of step values read in load. Reset builds three cursor arrows, sets the
 * alignment, enters action 1 and selects the start value. Selecting a value turns it into a facing
 * through Mover.angleToSector, places the arrows around an origin 20 units above the start
 * position, and shows the two rotate arrows by where the value sits in the list. applyState picks
 * the view slot from state and turnMode, and paint draws the arrows only during action 2.
 */
package game.actor;

import game.GameData;
import game.actor2.BattleUnit;
import game.actor2.Mover;
import app.core.FixedMath;
import app.core.TileHit;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class MenuPanel extends ActorBase {
	private byte alignMode;

	private short[] stepValues;
	private short startValue;
	private short minValue;
	private short maxValue;
	private short firstStep;
	private short lastStep;

	private short selectedValue;
	private short originX;
	private short originY;
	private CannonArrow shootArrow;
	private CannonArrow rotateUpArrow;
	private CannonArrow rotateDownArrow;

	public MenuPanel() {
		super();
		this.typeId = 0x20;
		this.phase = 0x03;
	}

	public void load(DataInputStream is) throws IOException {
		super.load(is);

		this.alignMode = is.readByte();

		// At least one value is needed, since stepValues[0] is read below and throws when count is
		// 0.
		int count = is.readShort();
		this.stepValues = new short[count];
		for (int i = 0; i < count; i++) {
			this.stepValues[i] = is.readShort();
		}

		this.startValue = is.readShort();
		this.minValue = is.readShort();
		this.maxValue = is.readShort();

		this.firstStep = stepValues[0];
		this.lastStep = stepValues[count - 1];
	}

	public void reset() {
		// Arrows are created fresh on each reset and must exist before selectValue lays them out.
		createCursors();
		// An alignMode outside 1 to 3 keeps the current alignment.
		switch (this.alignMode) {
		case 1:
			super.alignTo(Graphics.BOTTOM | Graphics.LEFT);
			break;
		case 2:
			super.alignTo(Graphics.BOTTOM | Graphics.HCENTER);
			break;
		case 3:
			super.alignTo(Graphics.BOTTOM | Graphics.RIGHT);
			break;
		}

		super.resetToStart();
		super.switchAction((byte) 1);
		// setOrigin is measured from the current position, so it comes after resetToStart; the
		// origin ends 20 units above, e.g. start (100, 200) gives (100, 180).
		setOrigin(0, -20);
		this.selectValue(startValue);
	}

	private int stepCount() {
		return this.stepValues.length;
	}

	private void selectValue(int value) {
		this.selectedValue = (short) value;
		// The facing is set before layoutCursors, which reads it through getDirection.
		int angle = Mover.angleToSector(value);
		faceDirection((byte) angle);
		layoutCursors();
		updateCursors();
	}

	/**
	 * Returns the first matching index, or 0 when the value is absent, so an unknown value is
	 * treated like the first step.
	 */
	private int indexOfValue(int value) {
		int index = 0;

		int count = stepCount();
		for (int i = 0; i < count; i++) {
			if (stepValues[i] == value) {
				index = i;
				break;
			}
		}
		return index;
	}

	protected void updateState() {
		int mode = getAction();
		switch (mode) {
		case 3:
			if (super.view.getFrame() == 3) {
				GameData data=GameData.getInstance();
				BattleUnit map=data.player;
			}
			// When the action 3 animation ends, the menu returns to action 1 and the start value.
			if (super.view.isLastFrame()) {
				resetMenu();
				this.selectValue(this.startValue);
			}
			break;
		}
	}

	protected void setBodyFromCurrentCell() {
		// Only action 1 takes its body from a cell.
		if (getAction() == 1) {
			setBodyFromCell(-1);
		}
	}

	/**
	 * Target index is (state - 1) plus 0 for turnMode 1, 3 for turnModes 3 and 4, and 6 for
	 * turnModes 5 and 6; e.g. state 2 with turnMode 5 gives 7. Other turnModes keep the previous
	 * target, but mirrorWhenFacingLeft still runs.
	 */
	protected void applyState(byte state, byte turnMode) {
		switch (state) {
		case 1:
			switch (turnMode) {
			case 1:
				super.view.setSlot(0);
				break;
			case 3:
				super.view.setSlot(3);
				break;
			case 4:
				super.view.setSlot(3);
				break;
			case 5:
				super.view.setSlot(6);
				break;
			case 6:
				super.view.setSlot(6);
				break;
			}
			break;
		case 2:
			switch (turnMode) {
			case 1:
				super.view.setSlot(1);
				break;
			case 3:
				super.view.setSlot(4);
				break;
			case 4:
				super.view.setSlot(4);
				break;
			case 5:
				super.view.setSlot(7);
				break;
			case 6:
				super.view.setSlot(7);
				break;
			}
			// Only state 2 forwards turnMode to the arrows as their frame.
			this.setCursorState(turnMode);
			break;
		case 3:
			switch (turnMode) {
			case 1:
				super.view.setSlot(2);
				break;
			case 3:
				super.view.setSlot(5);
				break;
			case 4:
				super.view.setSlot(5);
				break;
			case 5:
				super.view.setSlot(8);
				break;
			case 6:
				super.view.setSlot(8);
				break;
			}
			break;
		}
		// Runs for every state, including ones that set no slot.
		super.mirrorWhenFacingLeft(turnMode);
	}

	public void resetMenu() {
		super.switchAction((byte) 1);
	}

	/********************************
	 * 位置関係に関するパーツ
	 ********************************/
	/**
	 * アニメーションの原点を保持するメソッド。
	 * 
	 * @see #getPosX()
	 */
	public void setOrigin(int x, int y) {
		// Offsets are relative to the current position, and the sum is narrowed to short.
		this.originX = (short) (getPosX() + x);
		this.originY = (short) (getPosY() + y);
	}

	/**************
	 * 画像表示に関するパーツ
	 **************/
	public void paint(Graphics g) {
		super.paint(g);
		// The arrows are drawn over the base image, and only during action 2.
		if (getAction() == 2) {
			shootArrow.draw(g);
			rotateUpArrow.draw(g);
			rotateDownArrow.draw(g);
		}
	}

	/**
	 * カーソルアローを生成します。
	 */
	private void createCursors() {
		this.shootArrow = new CannonArrow(CannonArrow.MODE_SHOOT);
		this.shootArrow.applyMode();
		this.rotateUpArrow = new CannonArrow(CannonArrow.MODE_ROTATE_UP);
		this.rotateUpArrow.applyMode();
		this.rotateDownArrow = new CannonArrow(CannonArrow.MODE_ROTATE_DOWN);
		this.rotateDownArrow.applyMode();
	}

	private void setCursorState(byte state) {
		this.shootArrow.setFrame(state);
		this.rotateUpArrow.setFrame(state);
		this.rotateDownArrow.setFrame(state);
	}

	private void layoutCursors() {
		// shootArrow sits 30 units out along the facing angle; the other two sit 12 units out at
		// that angle plus and minus 30.
		int baseAngle = Mover.dirToAngle(getDirection());

		// 中央
		TileHit shootPos = Mover.pointAt(this.originX, this.originY, 30, baseAngle);
		// Each pointAt result is rounded to whole units before positioning the arrow.
		int x = (int) FixedMath.toIntRounded(shootPos.x);
		int y = (int) FixedMath.toIntRounded(shootPos.y);
		this.shootArrow.setPosition(x, y);

		TileHit upPos = Mover.pointAt(this.originX, this.originY, 12, baseAngle + 30);
		int x0 = (int) FixedMath.toIntRounded(upPos.x);
		int y0 = (int) FixedMath.toIntRounded(upPos.y);
		this.rotateUpArrow.setPosition(x0, y0);

		TileHit downPos = Mover.pointAt(this.originX, this.originY, 12, baseAngle - 30);
		int x1 = (int) FixedMath.toIntRounded(downPos.x);
		int y1 = (int) FixedMath.toIntRounded(downPos.y);
		this.rotateDownArrow.setPosition(x1, y1);
	}

	private void updateCursors() {
		// Because indexOfValue gives 0 for a value not in the list, such a value shows only
		// rotateUpArrow when there are several steps.
		int valueIndex = indexOfValue(this.selectedValue);
		int stepCount = stepCount();

		// shootArrow is never hidden here; only the other two track whether a step back or forward
		// exists. With 3 steps and the value at index 2, only rotateDownArrow shows.
		if (stepCount == 1) {
			// 戻すも進めるもできない
			rotateUpArrow.hide();
			rotateDownArrow.hide();
		} else if (valueIndex == 0) {
			// 進めるのみ
			rotateUpArrow.show();
			rotateDownArrow.hide();
		} else if (valueIndex == stepCount - 1) {
			// 戻すのみ
			rotateUpArrow.hide();
			rotateDownArrow.show();
		} else {
			// 戻しも進めるもできる
			rotateUpArrow.show();
			rotateDownArrow.show();
		}
	}
}
