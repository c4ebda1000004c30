/*
 * Mover is a platform that, in state 2, pushes the player and every unit overlapping it by
 * pushSpeed along its facing. reset picks state 2 when reversed is set and state 1 otherwise, with
 * direction moveDir. Commands 1 to 3 switch between the two states or flip the facing. Each state
 * has a separate slot for direction 4 and for any other direction.
 */
package game.actor;

import game.GameData;
import game.actor2.Combatant;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Mover extends ActorBase {
	private byte moveDir;
	private short pushSpeed;
	/**
	 * Set from the stream and by reverse or forward. It decides which state reset enters.
	 */
	private boolean reversed;
	
	public Mover() {
		super.typeId = 35;
		super.phase = 1;
	}
	
	public void load(DataInputStream stream) throws IOException {
		super.load(stream);
		this.moveDir = stream.readByte();
		this.pushSpeed = stream.readShort();
		this.reversed = stream.readBoolean();
	}
	
	public void reset() {
		super.alignTo(Graphics.BOTTOM | Graphics.LEFT);
		super.resetToStart();
		if (this.reversed) {
			super.changeState((byte) 2, this.moveDir);
		} else {
			super.changeState((byte) 1, this.moveDir);
		}
		super.setStartFrame(super.delay);
	}
	
	protected void updateState() {
		switch (super.getAction()) {
			default: {
				break;
			}
			// Only state 2 pushes. State 1 leaves units untouched.
			case 2: {
				applyMove(GameData.getInstance().player);
				Vector units = GameData.getInstance().units;
				for (int i = 0, size = units.size(); i < size; ++i) {
					applyMove((Combatant) units.elementAt(i));
				}
				break;
			}
		}
	}
	
	// pushes a unit standing on this actor along its direction
	private void applyMove(game.actor2.Mover mover) {
		if (!mover.isHidden() && mover.overlapsWith(this)) {
			short prevX = mover.getPrevX();
			// The unit's own x change this frame, measured before the push is applied.
			int offsetX = mover.getPosX() - prevX;
			// Direction 3 moves the unit by -pushSpeed and direction 4 by +pushSpeed. Other
			// directions move nothing.
			switch (super.getDirection()) {
				case 3: {
					mover.tryMoveX(-this.pushSpeed, 1);
					// When the unit's own step this frame went the other way, its previous x is
					// set back after tryMoveX.
					if (offsetX > 0) {
						mover.setPrevX(prevX);
					}
					break;
				}
				case 4: {
					mover.tryMoveX(this.pushSpeed, 1);
					// Mirrors the direction 3 case: a unit that stepped left keeps its previous x.
					if (offsetX < 0) {
						mover.setPrevX(prevX);
					}
					break;
				}
			}
		}
	}
	
	protected void applyState(byte newState, byte newDirection) {
		switch (newState) {
			case 1: {
				// Direction 4 uses slots 0 and 1. Any other direction uses slots 2 and 3.
				if (newDirection == 4) {
					super.view.setSlot(super.toIndex(0));
				} else {
					super.view.setSlot(super.toIndex(2));
				}
				break;
			}
			case 2: {
				if (newDirection == 4) {
					super.view.setSlot(super.toIndex(1));
				} else {
					super.view.setSlot(super.toIndex(3));
				}
				break;
			}
		}
	}
	
	/**
	 * State 2 is the pushing state.
	 */
	public void reverse() {
		this.reversed = true;
		super.switchAction((byte) 2);
	}
	
	public void forward() {
		this.reversed = false;
		super.switchAction((byte) 1);
	}
	
	/**
	 * Any direction other than 4 becomes 4.
	 */
	public void toggleDir() {
		if (super.getDirection() == 4) {
			super.faceDirection((byte) 3);
		} else {
			super.faceDirection((byte) 4);
		}
	}
	
	/**
	 * Returns true for commands 1, 2 and 3. Any other command returns false and has no effect.
	 */
	public boolean onCommand(int command) {
		boolean result = false;
		switch (command) {
			default: {
				break;
			}
			case 1: {
				reverse();
				result = true;
				break;
			}
			case 2: {
				forward();
				result = true;
				break;
			}
			case 3: {
				toggleDir();
				result = true;
				break;
			}
		}
		return result;
	}
	
}
