package game.actor;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import app.core.Draw;
import app.core.Rect;
import game.ItemLayer;
import game.actor2.Mover;

public abstract class Launcher extends Actor {
    
    /*  Records  */
	
	protected short pauseTime;
	
	protected short returnSpeed;
	
	protected short outAcceleration;
	
	protected short trimSize;
	
    protected Rect hitBox;
    
    protected Rect rangeBox;
    
	
    /*  Initialization  */

	public void load (DataInputStream input) throws IOException {
	    super.load(input);	    
	    
	    pauseTime = input.readShort();
	    returnSpeed = input.readShort();
	    outAcceleration = input.readShort();
	    trimSize = input.readShort();
	    
	    return;
	}
	
	
	/*  State handling  */

	public boolean isMovingUp() {
	    // True only when a current command exists, has mode 2 and moves up; isMovingDown is the same
	    // test for moving down.
	    ActionItem cmd = path.getCommand();
	    
	    boolean result = false;
	    if (cmd != null) {
	        int mode = cmd.getMode();
	        if (mode == 2) {
                boolean up = cmd.isMovingUp();
                if (up) {
                    result = true;
                }
	        }
	    }
	    return result;
	}
	
	public boolean isMovingDown() {
	    ActionItem cmd = path.getCommand();

	    boolean result = false;
	    if (cmd != null) {
	        int mode = cmd.getMode();
	        if (mode == 2) {
	            boolean down = cmd.isMovingDown();
	            if (down) {
	                result = true;
	            }
	        }
	    }
	    
	    return result;
	}
	
	/**
	 * Needs an exact match with point 1, a ready path and path type 2; hasArrivedAtStart checks
	 * point 0 instead.
	 */
	public boolean hasArrivedAtEnd () {
	    // Check if actor is at the second point
	    boolean atPos = atPoint(1);
	    if (!atPos || !path.isReady()) {
	        return false;
	    }
	    
	    // Check the path command type
	    boolean down = (path.getType() == 2);
	    if (!down) {
	        return false;
	    }
	    
	    return true;
	}
	
	public boolean hasArrivedAtStart () {
	    // Check if actor is at the first point
	    boolean atPos = atPoint(0);
	    if (!atPos || !path.isReady()) {
	        return false;
	    }
	    
	    // Check the path command type
	    boolean down = (path.getType() == 2);
	    if (!down) {
	        return false;
	    }
	    
	    return true;
	}
	
	// Return the distance from the actor down to the second point
	public int getRemainingHeight () {
	    // Positive while the actor's y is smaller than point 1's y.
	    return points[1][1] - getPosY();
	}
	
	
	/*  Calculations  */
	
    protected Rect buildHitBox () {
        // The top is point 0's y plus the anchor minus trimSize, and the height reaches down to
        // the actor's anchored y. For example, point y 100, anchor -20, trim 8 and posY 160 give y
        // 72 and height 68.
        Rect area = new Rect();
        
        // Get current frame offsets
        int n = view.getSlot();        
        int spotY = view.layout.getBounds(n).y;
        int spotX = view.layout.getBounds(n).x;
        int w = view.layout.getWidth(n);
        
        // Get range area
        short offsetY = points[0][1];
        
        area.x = getPosX() + spotX;
        area.width = w;
        area.y = offsetY + spotY - trimSize;
        area.height = getPosY() + spotY - area.y;
            
        return area;
    }
    
    /**
     * rangeBox stays in world coordinates. The copy is moved by minus the position to match
     * hitBox, which must be set before this runs. The body becomes their overlap.
     */
    protected void updateRange () {
        rangeBox = buildHitBox();
        
        // Copy launcher range area, relative to the actor
        Rect mask = new Rect(rangeBox);
        int cx = -getPosX();
        int cy = -getPosY();
        mask.translate(cx, cy);
        
        // Get the intersection area of the hit box and launcher range area
        Rect spot = new Rect();
        hitBox.intersectInto(mask, spot);
        
        // Save result
        body.setBoundsFrom(spot);
        
        return;
    }
    

    /*  Behavior  */
    
	public boolean onCommand (int cmdType) {
		// Returns true only when steps were queued. Case 3 picks whichever end the actor is at;
		// case 4 queues both legs with a pauseTime wait between them. Other types return false.
		boolean result = false;
		
		switch (cmdType) {
		    case 1: {
		        if (atPoint(1)) {
		            addSteadyStep(0, returnSpeed);
		            result = true;
		        }
		        break;
		    }
		    
		    case 2: {
		        if (atPoint(0)) {
		            addAcceleratingStep(1, outAcceleration);
		            result = true;
		        }
		        break;
		    }
		            
		    case 3: {
		        if (atPoint(0)) {
		            addAcceleratingStep(1, outAcceleration);
		            result = true;
		            
		        }
		        else if (atPoint(1)) {
		            addSteadyStep(0, returnSpeed);
		            result = true;
		        }
		        break;
		    }
		    
		    case 4: {
		        if (atPoint(1)) {
                    addSteadyStep(0, returnSpeed);
                    addDelay(pauseTime);
                    addAcceleratingStep(1, outAcceleration);
                    result = true;
		        }
		        break;
		    }
		}
        
        return result;
	}

    
    /*  Appearance  */
	
	public void paint (Graphics g) {
	    // Save the graphics state
	    Draw.beginDraw(g);
	    
	    // Clips to the range box in screen space so the actor is cut at its range. State is
	    // restored before the item group is drawn, so the group is not clipped.
	    Rect trim = new Rect(rangeBox);
	    
	    int x = Mover.terrain.getViewport().toScreenX(trim.x);
	    trim.x = x;
	    int y = Mover.terrain.getViewport().toScreenY(trim.y);
	    trim.y = y;
	    g.setClip(trim.x, trim.y, trim.width, trim.height);
	    
	    // Draw the actor inside the clip
	    super.paint(g);
	    
	    // Restore the graphics state
	    Draw.endDraw(g);
	    
	    // Draw the item group
	    ItemLayer layer = ItemLayer.getInstance();
	    layer.drawGroupAt(g, layer.featherGroup, Mover.terrain.getViewport());
	    
	    return;
	}    

}

/* end of class Launcher */
