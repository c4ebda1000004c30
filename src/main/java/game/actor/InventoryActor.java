package game.actor;

import app.core.Rect;
import game.actor2.BattleUnit;

import javax.microedition.lcdui.Graphics;

/**
 * A ladder from point 0 (top) to point 1 (bottom). Its body covers the tiles between them; a unit
 * holds on to it by its centre x.
 */
public class InventoryActor extends ActorBase {
	
	public InventoryActor() {
		super.typeId = 36;
		super.phase = 0;
	}
	
	public void reset() {
		super.alignTo(Graphics.TOP | Graphics.LEFT);
		super.resetToStart();
		super.setBodyOverPoints(0, 0);
	}
	
	// True when the unit's centre is over the ladder and it touches it, so it can climb up
	public boolean canClimbUp(BattleUnit unit) {
		return isOverColumn(unit) && super.overlapsBody(unit);
	}
	
	// True when the ladder goes on below the unit's feet, so it can climb down
	public boolean extendsBelow(BattleUnit unit) {
		if (!isOverColumn(unit)) {
			return false;
		}
		Rect span = super.getCurrentSpan();
		int y = unit.getPosY();
		return y >= span.y && y < span.y + span.height;
	}
	
	// Puts the unit on the ladder's centre line
	public void centerUnit(BattleUnit unit) {
		Rect span = super.getCurrentSpan();
		unit.setPosX(span.x + span.width / 2);
	}
	
	public short getRouteId() {
		return super.getSpeed();
	}
	
	private boolean isOverColumn(BattleUnit unit) {
		Rect span = super.getCurrentSpan();
		int x = unit.getBodyX();
		return x >= span.x && x < span.x + span.width;
	}
	
}
