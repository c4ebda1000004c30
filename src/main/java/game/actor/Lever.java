/*
 * Lever loops through four actions, ON, OFF, OFF_WAIT and IDLE, then back to ON. Its ON and
 * OFF_WAIT steps are timed by counters loaded with onTime and offWaitTime. On every update it also
 * sets the player's y to its span's y when the two spans overlap.
 */
package game.actor;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import app.core.Rect;
import game.GameData;
import game.actor2.MobileActor;

public class Lever extends Actor {
	
	/*  Records  */
	
	private short onTime;
	
	private short offWaitTime;
	
	/*  Initialization  */
	
    public Lever () {
        typeId = 47;
        // Phase 3 makes Actor.update advance the view and set the body from the current cell on
        // every frame.
        phase = 3;
    }
    
    public void load(DataInputStream input) throws IOException {
        super.load(input);
        
        onTime = input.readShort();
        offWaitTime = input.readShort();
        
        return;
    }

    public void reset () {    
        // Alignment runs before resetToStart, so the start point is read after the points are
        // converted.
        alignTo(Graphics.BOTTOM | Graphics.LEFT);
        resetToStart();
        
        int faceR = 1;
        // The value 1 equals ACT_ON, so a reset lever begins in its ON action.
        switchAction((byte) faceR);
        
        setBodyFromCell(-1);
        
        return;
    }

    
    /*  Behavior  */
    
    protected void updateState() {
    	byte cmd = getAction();
    	
    	switch (cmd) {
	        // ON and OFF_WAIT use tickAndAct, and their applyState cases load the counter; OFF and
	        // IDLE use tryAct.
	        case ACT_ON: {
	        	final byte next = ACT_OFF;
	            tickAndAct(next);
	            break;
	        }
	        
	        case ACT_OFF: {
	        	final byte next = ACT_OFF_WAIT;
	            tryAct(next);
	            break;
	        }
	            
	        case ACT_OFF_WAIT: {
	        	final byte next = ACT_IDLE;
		    	tickAndAct(next);
	            break;
	        }
	                
	        case ACT_IDLE: {
	        	final byte next = ACT_ON;
	            tryAct(next);
	            break;
	        }
	        
	        default:
	        	break;
        }
    	
    	// Check collision between actor and mover
    	MobileActor mover = GameData.getInstance().player;
    	// This runs after the state switch on every update, whatever the action.
    	checkCollision(mover);
    	
        return;
    }
    
    private void checkCollision(MobileActor mover) {
    	Rect sp = getCurrentSpan();
    	Rect collisionArea = sp;
    	
    	Rect moverSp = mover.getCurrentSpan();
    	// On overlap the player's y is set to sp.y.
    	if (moverSp.intersects(collisionArea)) {
    		int y = sp.y;
    		mover.setPosY(y);
    	}
    	
        return;
    }
    

    /*  Animation  */
    
    protected void applyState(byte id, byte newDirection) {
        switch (id) {
            case ACT_ON: {
                int n = 0;
                // Local slots 0 to 3 map to view slots from baseIndex-1 upward, one per action.
                view.setSlot(toIndex(n));
                // Entering ON loads the counter with onTime; entering OFF_WAIT loads
                // offWaitTime.
                setCounter(onTime);
                break;
            }
            
            case ACT_OFF: {
                int n = 1;
                view.setSlot(toIndex(n));
                break;
            }
            
            case ACT_OFF_WAIT: {
                int n = 2;
                view.setSlot(toIndex(n));
                setCounter(offWaitTime);
                break;
            }
            
            case ACT_IDLE: {
                int n = 3;
                view.setSlot(toIndex(n));
                break;
            }
        }
        
        return;
    }
    
	
	/*  Types  */
	
	private static final byte ACT_ON = 1;
	
	private static final byte ACT_OFF = 2;
	
	private static final byte ACT_OFF_WAIT = 3;
	
	private static final byte ACT_IDLE = 4;
	
}

/* end of class Lever */
