package game.actor;

import game.Game;
import game.GameData;
import game.actor2.BattleUnit;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * An unseen zone over the tiles from point 0 to point 1. Each time the stage unit walks into it,
 * it fires the trigger triggerId.
 */
public class TriggerActor extends ActorBase {
	private short triggerId;
	private boolean inside;
	
	public TriggerActor() {
		super.typeId = 12;
		super.phase = 0;
	}
	
	public void load(DataInputStream stream) throws IOException {
		super.load(stream);
		this.triggerId = stream.readShort();
	}
	
	public void reset() {
		super.alignTo(Graphics.TOP | Graphics.LEFT);
		super.setBodyOverPoints(0, 0);
		this.inside = false;
	}
	
	// Entering and leaving count only while the unit can step
	protected void updateState() {
		BattleUnit target = GameData.getInstance().player;
		if (!target.isAlive()) {
			return;
		}
		boolean now = super.overlapsBody(target);
		if (now && !this.inside) {
			Game.getInstance().fireTrigger(this.triggerId);
		}
		this.inside = now;
	}
	
}
