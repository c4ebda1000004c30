/*
 * Toggler is a switch with two modes chosen by the loaded advanced flag. Simple mode goes from
 * WAIT to ON when triggered and returns to WAIT through tryAct. Advanced mode runs WAIT, ON,
 * ON_WAIT, IDLE and back to WAIT, with triggers accepted in WAIT and in ON_WAIT. checkTrigger asks
 * Game.fireTrigger and GameController.openChoice, and either one returning true moves the state.
 */
package game.actor;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import game.GameController;
import game.Game;

public class Toggler extends Actor {
    
	/*  Records  */
	
	private boolean advanced;
	
	private short variant;
	
    private short choiceId;
    
    private short triggerId;
    
    
    /*  Initialization  */
	
	public Toggler () {
		typeId = 13;
        // Phase 0 is not path-driven, so Actor.update calls nextFrameUnlessHeld for it.
        phase = 0;
    }

    public void load (DataInputStream input) throws IOException {
        super.load(input);
        
        advanced = input.readBoolean();
        variant = input.readShort();
        choiceId = input.readShort();
        triggerId = input.readShort();
        
        return;
    }

    public void reset () {    
        // Anchored top-left, unlike Lever's bottom-left.
        alignTo(Graphics.TOP | Graphics.LEFT);
        resetToStart();
        
        if (advanced) {
            // Set start animation type
            int n;
            // Variant 1 starts in ACT_WAIT (1); any other variant starts in ACT_ON_WAIT (3).
            // Simple mode always starts in ACT_WAIT.
            boolean onRight = (variant == 1);
            if (onRight) {
                n = 1;
            }
            else {
                n = 3;
            }
            switchAction((byte) n);
        }
        else {
            switchAction((byte) 1);
        }
        
        // delay holds the loaded value minus one, so a loaded 0 passes -1.
        setBodyFromCell(delay);    

        return;
    }
    
	
	/*  Animation  */
    
    protected void applyState(byte id, byte newDirection) {
        if (advanced) {
            applyAdvanced(id, newDirection);
        }
        else {
            applySimple(id, newDirection);
        }
        
        return;
    }
      
    
    /*  Behavior  */
    
    public boolean checkTrigger () {
        boolean result = false;
        if (isInTrigger()) {
            // Test switch conditions
            boolean v = Game.getInstance().fireTrigger(triggerId);
            if (v) {
                result = true;
            }
    
            // Test task conditions
            byte q = 2;
            GameController game = GameController.getInstance();
            boolean complete = game.openChoice(choiceId, q);
            if (complete) {
                result = true;
            }
        }

        // Apply effects
        if (result) {
            // Effects apply only after both queries; if the action does not accept a trigger,
            // neither query runs and false is returned.
            if (advanced) {
                triggerAdvanced();
            }
            else {
                triggerSimple();
            }
        }
        
        return result;
    }
    
    protected void updateState() {
        if (advanced) {
            updateAdvanced();
        }
        else {
            updateSimple();
        }
        
        return;
    }
    
    private boolean isInTrigger () {
        // Test if the current state accepts a trigger
        boolean result;
        byte cmd = getAction();
        if (advanced) {
            // Advanced mode accepts a trigger in two actions, simple mode only in WAIT.
            result = (cmd == ACT_WAIT || cmd == ACT_ON_WAIT);
        }
        else {
            result = (cmd == ACT_WAIT);
        }
        
        return result;
    }
    

    /*  Implementation  */
    
    // Simple mode frames
    private void applySimple (byte id, byte newDirection) {
        switch (id) {
            case ACT_WAIT: {
                int n = 0;
                view.setSlot(toIndex(n));
                break;
            }
            
            case ACT_ON: {
                int n = 1;
                view.setSlot(toIndex(n));
                break;
            }
        }
        return;
    }
    
    // Simple mode state update
    private void updateSimple() {
        switch (getAction()) {
            case ACT_ON: {
            	final byte next = ACT_WAIT;
                // In simple mode only ON moves on its own, back to WAIT; WAIT changes only through
                // triggerSimple.
                tryAct(next);
                break;
            }
        }
        return;
    }
    
    // Simple mode trigger
    private void triggerSimple () {
        byte cmd = getAction();
        if (cmd == ACT_WAIT) {
            switchAction(ACT_ON);
        }
        return;
    }

    // Advanced mode frames
    private void applyAdvanced(byte id, byte newDirection) {
        switch (id) {
	        case ACT_WAIT: {
	            int n = 0;
	            view.setSlot(toIndex(n));
	            break;
	        }
	            
	        case ACT_ON: {
	            int n = 1;
	            view.setSlot(toIndex(n));
	            break;
	        }
	        
	        case ACT_ON_WAIT: {
	            int n = 2;
	            view.setSlot(toIndex(n));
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

    // Advanced mode state update
    private void updateAdvanced() {  
        // ON and IDLE advance through tryAct; WAIT and ON_WAIT wait for triggerAdvanced.
        switch (getAction()) {
	        case ACT_ON: {
	        	final byte next = ACT_ON_WAIT;
	            tryAct(next);
	            break;
	        }
	        
	        case ACT_IDLE: {
	        	final byte next = ACT_WAIT;
	            tryAct(next);
	            break;
	        }
        }
        return;
    }
    
    // Advanced mode trigger
    private void triggerAdvanced () {
        byte action = getAction();
        
        // A trigger in WAIT turns the switch on, and one in ON_WAIT sends it to IDLE.
        if (action == ACT_WAIT) {
            switchAction(ACT_ON);
        }
        else if (action == ACT_ON_WAIT) {
            switchAction(ACT_IDLE);
        }
        return;
    }
    
    

    /*  Types  */
    
	private static final byte ACT_WAIT = 1;
	
	/**
	 * Values 1 to 4 also pick the action numbers reset passes to switchAction.
	 */
	private static final byte ACT_ON = 2;
	
	private static final byte ACT_ON_WAIT = 3;
	
	private static final byte ACT_IDLE = 4;
	
}

/* end of class Toggler */
