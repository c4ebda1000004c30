/*
 * Flood shows a frame and stamps the terrain tiles under its body with flags 7, or with 0 if it is
 * hidden at reset. In state 2 it hides itself once its animation reaches the last frame.
 */
package game.actor;

import app.core.Rect;

import javax.microedition.lcdui.Graphics;

public class Flood extends ActorBase {
	
	public Flood() {
		super();
		super.typeId = 34;
		super.phase = 0;
	}
	
	public void reset() {
		super.alignTo(Graphics.BOTTOM | Graphics.LEFT);
		super.resetToStart();
		super.switchAction((byte) 1);
		super.setStartFrame(super.delay);
		// The area filled is the bounds of the shown frame.
		super.setBodyFromFrame();
		fillRows(super.isHidden() ? 0 : 7);
	}
	
	/**
	 * Only whole tiles count, because integer division drops any remainder. Rows go upward from
	 * the row above the cell. For example, with a body 48 high and tiles 16 high, 3 rows are set:
	 * cellY-1, cellY-2 and cellY-3.
	 */
	private void fillRows(int tileFlags) {
		Rect rect = super.body.getRect();
		int rowCount = rect.height / game.actor2.Mover.terrain.getTileHeight();
		int colCount = rect.width / game.actor2.Mover.terrain.getTileWidth();
		int startCol = super.getCellX();
		int lastRow = super.getCellY() - 1;
		for (int r = 0; r < rowCount; ++r) {
			int row = lastRow - r;
			for (int c = 0; c < colCount; ++c) {
				game.actor2.Mover.terrain.setTileFlags(startCol + c, row, tileFlags);
			}
		}
	}
	
	protected void updateState() {
		switch (super.getAction()) {
			case 2: {
				if (super.view.isLastFrame()) {
					super.setHidden(true);
				}
				break;
			}
		}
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
		}
	}
	
}
