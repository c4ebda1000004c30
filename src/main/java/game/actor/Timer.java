/*
 * Timer waits in state 1 until it is hit. A hit switches it to state 2. At the end of that
 * animation it hides and spawns a pickup of the loaded type. It is solid only while shown, visible
 * and not in state 2.
 */
package game.actor;

import game.anim.ActionNode;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Timer extends ActorBase {
	private boolean repeat;
	/**
	 * Read with readInt, unlike the other fields, and passed to spawnPickup.
	 */
	private int pickupType;
	
	public Timer() {
		super.typeId = 9;
		super.phase = 1;
	}
	
	public void load(DataInputStream stream) throws IOException {
		super.load(stream);
		this.repeat = stream.readBoolean();
		this.pickupType = stream.readInt();
	}
	
	/**
	 * Starts in state 1. State 2 is entered only through receiveHit.
	 */
	public void reset() {
		super.alignTo(Graphics.BOTTOM | Graphics.HCENTER);
		super.resetToStart();
		super.switchAction((byte) 1);
		super.setStartFrame(super.delay);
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
	
	protected void updateState() {
		switch (super.getAction()) {
			// When the state 2 animation ends, the actor hides and drops a pickup of pickupType.
			case 2: {
				if (super.view.isLastFrame()) {
					super.setHidden(true);
					super.spawnPickup(this.pickupType, 1, false, true);
				}
				break;
			}
		}
	}
	
	/**
	 * Every call switches to state 2.
	 */
	public void receiveHit(int damage, boolean critical) {
		super.switchAction((byte) 2);
	}
	
	public boolean isSolid() {
		if (super.isHidden()) {
			return false;
		}
		if (!super.isVisible()) {
			return false;
		}
		if (isActive()) {
			return false;
		} else {
			return true;
		}
	}
	
	public boolean isActive() {
		return super.getAction() == 2;
	}
	
	/**
	 * True when the actor is disabled. Otherwise it returns the repeat flag.
	 */
	public boolean isReady() {
		if (!super.enabled) {
			return true;
		}
		return this.repeat;
	}
	
	/**
	 * Only node type 305 reaches the superclass. checkStep returns false for any other type.
	 */
	public void onStepStart(ActionNode node) {
		switch (node.type) {
			case 305: {
				super.onStepStart(node);
				break;
			}
		}
	}
	
	public boolean checkStep(ActionNode node) {
		boolean result = false;
		switch (node.type) {
			case 305: {
				result = super.checkStep(node);
				break;
			}
		}
		return result;
	}
	
}
