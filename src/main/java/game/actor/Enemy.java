/*
 * Enemy is a sequence actor with seven states, which map in order to slots 0 to 6. The loaded
 * patrolState picks the start state and its direction. Each update first asks states 2, 3, 5 and 6
 * to move on with tryAct, and then, if the enemy patrols, compares the player's position with two
 * bounds rectangles taken from slots 3 and 6. Action nodes of types 300 and 301 start walks and
 * report when a step is finished.
 */
package game.actor;

import app.core.Rect;
import game.anim.ActionNode;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Enemy extends AbstractSequenceActor {
	/**
	 * Start state from the stream. States 1, 5, 6 and 7 start with direction 4, and states 2, 3
	 * and 4 with direction 3. Any other value leaves the state unchanged.
	 */
	private byte patrolState;
	private boolean patrols;
	private short speed4;
	private Rect leftBound;
	private Rect rightBound;
	
	public Enemy() {
		super.typeId = 39;
		super.phase = 4;
	}
	
	public void load(DataInputStream stream) throws IOException {
		super.load(stream);
		this.patrolState = stream.readByte();
		this.patrols = stream.readBoolean();
		this.speed4 = stream.readShort();
	}
	
	public void reset() {
		// setupState runs before setBodyFromFrame and setupFrame, so those use the chosen state's
		// slot. loadBounds needs the view, so it comes last.
		super.reset();
		super.alignTo(Graphics.BOTTOM | Graphics.LEFT);
		super.resetToStart();
		setupState();
		super.setBodyFromFrame();
		super.setupPosition(0);
		super.setupFrame();
		loadBounds();
	}
	
	private void setupState() {
		switch (this.patrolState) {
			default: {
				break;
			}
			case 1:
			case 5:
			case 6:
			case 7: {
				super.changeState(this.patrolState, (byte) 4);
				break;
			}
			case 2:
			case 3:
			case 4: {
				super.changeState(this.patrolState, (byte) 3);
				break;
			}
		}
	}
	
	protected void applyState(byte newState, byte newDirection) {
		switch (newState) {
			case 1: {
				super.view.setSlot(super.toIndex(0));
				// States 1, 4 and 7 also refresh frame from frame 0 of the new slot.
				super.frame = super.view.getFrameBounds(0);
				break;
			}
			case 2: {
				super.view.setSlot(super.toIndex(1));
				break;
			}
			case 3: {
				super.view.setSlot(super.toIndex(2));
				break;
			}
			case 4: {
				super.view.setSlot(super.toIndex(3));
				super.frame = super.view.getFrameBounds(0);
				break;
			}
			case 5: {
				super.view.setSlot(super.toIndex(4));
				break;
			}
			case 6: {
				super.view.setSlot(super.toIndex(5));
				break;
			}
			case 7: {
				super.view.setSlot(super.toIndex(6));
				super.frame = super.view.getFrameBounds(0);
				break;
			}
		}
	}
	
	public void paint(Graphics g) {
		super.paint(g);
		super.overlay.paintHint(g);
	}
	
	protected void updateState() {
		// The tryAct targets are: state 2 goes to 1, state 3 to 4, state 5 to 1 and state 6 to 7.
		// States 1, 4 and 7 stay put here.
		switch (super.getAction()) {
			default: {
				break;
			}
			case 2: {
				tryAct((byte) 1);
				break;
			}
			case 3: {
				tryAct((byte) 4);
				break;
			}
			case 5: {
				tryAct((byte) 1);
				break;
			}
			case 6: {
				tryAct((byte) 7);
				break;
			}
		}
		checkBounds();
		super.updateHintBubble();
	}
	
	/**
	 * Mode 3 selects state 3 and mode 4 selects state 6. walkRight selects state 2 or 5 for the
	 * same modes. Any other mode changes nothing.
	 */
	private void walkLeft(byte mode) {
		if (mode == 3) {
			super.changeState((byte) 3, mode);
		} else if (mode == 4) {
			super.changeState((byte) 6, mode);
		}
	}
	
	private void walkRight(byte mode) {
		if (mode == 3) {
			super.changeState((byte) 2, mode);
		} else if (mode == 4) {
			super.changeState((byte) 5, mode);
		}
	}
	
	/**
	 * True only in states 4 and 7.
	 */
	public boolean isMoving() {
		byte state = super.getAction();
		if (state == 4 || state == 7) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isDone() {
		if (super.getAction() == 1) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Type 300 starts a walk through walkLeft, and type 301 goes through walkRight. checkStep
	 * reports type 300 done while the enemy is moving and type 301 done in state 1. Other types
	 * return false.
	 */
	public void onStepStart(ActionNode node) {
		switch (node.type) {
			case 300: {
				onLeft(node);
				break;
			}
			case 301: {
				onRight(node);
				break;
			}
		}
	}
	
	public boolean checkStep(ActionNode node) {
		boolean result = false;
		switch (node.type) {
			case 300: {
				result = checkMoving(node);
				break;
			}
			case 301: {
				result = checkIdle(node);
				break;
			}
		}
		return result;
	}
	
	/**
	 * The mode is stored in args[0] and narrowed back to a byte in onLeft.
	 */
	public ActionNode createMoveAction(byte mode) {
		ActionNode node = new ActionNode();
		node.type = 300;
		node.args = new int[1];
		node.args[0] = mode;
		return node;
	}
	
	private void onLeft(ActionNode node) {
		walkLeft((byte) node.args[0]);
	}
	
	private boolean checkMoving(ActionNode node) {
		return isMoving();
	}
	
	private void onRight(ActionNode node) {
		walkRight((byte) node.args[0]);
	}
	
	private boolean checkIdle(ActionNode node) {
		return isDone();
	}
	
	private void loadBounds() {
		if (this.patrols) {
			// Each bounds rectangle is the bounds of the first item of slot 3 or slot 6.
			int frameIndex = super.view.layout.getItem(super.toIndex(3), 0);
			this.leftBound = super.view.getBoundsAt(frameIndex, 0);
			frameIndex = super.view.layout.getItem(super.toIndex(6), 0);
			this.rightBound = super.view.getBoundsAt(frameIndex, 0);
		}
	}
	
	/**
	 * In state 4, the left edges of the bounds are tested. In state 7, the right edges (x + width)
	 * are tested. For example, in state 7 with rightBound x 100 and width 20, a player at x 121
	 * with direction 4 triggers turnBack.
	 */
	protected void checkBounds() {
		if (!this.patrols) {
			return;
		}
		game.actor2.Mover hero = game.GameData.getInstance().player;
		int x = hero.getPosX();
		byte direction = hero.getDirection();
		byte state = super.getAction();
		if (state == 4) {
			if (x < this.leftBound.x && direction == 3 || x > this.rightBound.x && direction == 4) {
				turnBack();
			}
		} else if (state == 7) {
			if (x > this.rightBound.x + this.rightBound.width && direction == 4 || x < this.leftBound.x + this.leftBound.width && direction == 3) {
				turnBack();
			}
		}
	}
	
	/**
	 * Direction 3 leads to walkRight with mode 4, which is state 5. Direction 4 leads to walkRight
	 * with mode 3, which is state 2. Other directions change nothing.
	 */
	private void turnBack() {
		byte direction = super.getDirection();
		if (direction == 3) {
			walkRight((byte) 4);
		} else if (direction == 4) {
			walkRight((byte) 3);
		}
	}
}
