/*
 * Base actor for the game.actor kinds: load reads speed, sprite, flags and a list of anchor points
 * from a stream, and reset, applyState, updateState and onCommand are hooks that subclasses
 * override. Each update skips hidden, invisible or disabled actors, advances the view for
 * path-driven phases 3 and 4, then runs updateState. Anchor points are converted through the
 * shared Mover.terrain into pixel positions. The path helpers then turn them into move, wait and
 * loop commands on a CommandQueue, whose position syncPath copies back onto the actor. checkStep
 * sets the dirty flag, which update hands to nextFrameUnlessHeld and then clears.
 */
package game.actor;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import app.core.ColorUtil;
import app.core.Offset;
import app.core.Point;
import game.actor2.MobileActor;
import game.actor2.Mover;
import game.anim.ActionNode;

/**
 * Every kind shares category 6 from this constructor; subclasses choose typeId and phase in their
 * own constructors.
 */
public class Actor extends Mover {
	
    /*  Records  */
    
	public short typeId;
	
	/**
	 * Phases 3 and 4 make update advance the view itself and return before nextFrameUnlessHeld;
	 * setPhase writes this together with the state.
	 */
	protected byte phase;
	
	/**
	 * Added by toIndex to local slot numbers, so with baseIndex 5 local slot 0 becomes view slot
	 * 4.
	 */
	protected short baseIndex;
	
    /**
     * When true, scaleTo sets the position unconverted and offsetBy leaves the points untouched.
     */
    protected boolean fixed;
    
    /**
     * Holds the loaded value minus one, so a loaded 0 becomes -1, which getDelay replaces with the
     * view's slot.
     */
    protected short delay;
    
    public boolean mirrored;
    
    public short alpha;
    
    protected boolean hidden2;
    
    protected boolean active;

    /**
     * Rows of shorts read from the stream; code reading a position uses [n][0] as x and [n][1] as
     * y, so those rows need at least two entries.
     */
    protected short[][] points;
    
    protected short startIndex;
    
    public boolean backward;
    
    protected boolean persistent;
    
    /**
     * Null until bouncePath or startOrbit builds a queue; only syncPath checks for null, and the
     * add helpers assume it exists.
     */
    protected CommandQueue path;
    
    protected boolean enabled = true;
    
    /**
     * Set when a step check succeeds; cleared at the end of update for non-path phases only.
     */
    private boolean dirty;
    
    // Effect kind, x and animation played for the actor (type 50 reads them)
    protected byte effectKind;
    
    protected int effectX;
    
    protected byte effectAnim;
	
    // Create a new actor
    public Actor () {
        category = 6;
    }
	
	/**
	 * Field order here is the stream layout; subclasses call super.load first and then read their
	 * own extra fields after the backward flag.
	 */
	public void load(DataInputStream input) throws IOException {
		speed = input.readShort();
		spriteId = input.readShort();
		baseIndex = input.readShort();
		fixed = input.readBoolean();
        
		delay = input.readShort();
        // The decrement maps a stored 0 to -1, the value getDelay treats as "use the current
        // slot".
        delay--;
        
		mirrored = input.readBoolean();
		alpha = input.readShort();
        // The stream gives alpha as a percentage; it is converted once here, so subclasses see the
        // converted value.
        alpha = (short) ColorUtil.percentToByte(alpha);
		hidden2 = input.readBoolean();
		active = input.readBoolean();
		persistent = input.readBoolean();
		visible = input.readBoolean();
		
		// Read anchor points
		int count = input.readShort();
		// A count of 0 yields an empty array, and any later points[0] access then throws
		// ArrayIndexOutOfBoundsException.
		points = new short[count][];
		for (int i = 0; i < count; i++) {
			int dim = input.readShort();
			points[i] = new short[dim];
			
			for (int j = 0; j < dim; j++) {
				points[i][j] = input.readShort();
			}
		}
		
		startIndex = input.readShort();
		backward = input.readBoolean();
        
        return;
	}

    public void reset() {
    	return;
    }
    
    protected void applyState(byte id, byte newDirection) {
    	return;
    }
    
    /**
     * The three guards run first, so a hidden, invisible or disabled actor neither animates nor
     * runs updateState.
     */
    public void update() {
        // Skip actor when hidden
        if (isHidden()) {
            return;
        }
        
        // Skip actor when invisible
        if (!isVisible()) {
            return;
        }
        
        // Skip actor when disabled
        if (!isEnabled()) {
            return;
        }
        
        // Clear reset request
        setResetPending(false);
        
        // Update animation sequence
        if (phase == 3) {
        	// Phase 3 takes the body from the current cell after the frame step; phase 4 derives
        	// it from the frame instead.
        	view.nextFrame();
        	setBodyFromCurrentCell();
        }
        else if (phase == 4) {
        	view.nextFrame();
        	updateBodyFromFrame();
        }
        
        // Update actor state
        updateState();
        
        // Path-driven actors stop here
        if (phase == 3 || phase == 4) {
            // Path-driven actors leave dirty set and skip nextFrameUnlessHeld.
            return;
        }
        // Type 28 never advances its frame here.
        if (typeId == 28) {
        	// Do nothing
        }
        else {
            // The dirty flag set by checkStep this frame is passed in before it is cleared below.
            nextFrameUnlessHeld(dirty);
        }
        
        // Clear old state
        if (dirty) {
            dirty = false;        
        }
        
        return;
    }
    
    protected void updateState() {
    	return;
    }
    
    public short getTypeId() {
    	return typeId;
    }
    
    public byte getPhase() {
        return phase;
    }
    
    public boolean isPersistent() {
    	return persistent;
    }
    
    /**
     * Example: baseIndex 1 and offset 2 give index 2.
     */
    protected int toIndex(int offset) {
    	return offset + baseIndex - 1;
    }
    
    public void enable () {
        enabled = true;
        
        return;
    }
    
    public void disable () {
        enabled = false;
        
        return;
    }
    
    public boolean isEnabled () {
        return enabled;
    }
    
    /**
     * Needs exact equality on both axes; a position one pixel off point n returns false.
     */
    protected boolean atPoint(int n) {
        boolean result;
        short expectX = points[n][0];
        short expectY = points[n][1];
        int posX = getPosX();
        int posY = getPosY();
        if (posX == expectX && posY == expectY) {
            result = true;
        }
        else {
            result = false;
        }
        
        return result;
    }
    

	/*  Location  */


	protected void alignTo(int align) {
	    // Offsets every anchor point by the tile-based edge chosen from the Graphics anchor flags.
	    Offset edge = alignmentPos(align);
	    offsetBy(edge.x, edge.y);
	    
	    return;
	}
	
	/**
	 * Flags are tested in order, so LEFT wins over HCENTER and TOP over VCENTER; BASELINE counts
	 * as VCENTER. With 16-pixel tiles, HCENTER|BOTTOM gives (8, 16), and no matching flags give
	 * (0, 0).
	 */
	protected Offset alignmentPos (int align) {
	    // Align horizontal
	    int dx = 0;
	    if ((align & Graphics.LEFT) != 0) {
	        dx = 0;
	    }
	    else if ((align & Graphics.HCENTER) != 0) {
	        dx = Mover.terrain.getTileWidth() / 2;
	    }
	    else if ((align & Graphics.RIGHT) != 0) {
	        dx = Mover.terrain.getTileWidth();
	    }
	    
	    // Align vertical
	    int dy = 0;
	    if ((align & Graphics.TOP) != 0) {
	        dy = 0;
	    }
	    else if ((align & Graphics.VCENTER) != 0
	    || (align & Graphics.BASELINE) != 0) {
	        dy = Mover.terrain.getTileHeight() / 2;
	    }
	    else if ((align & Graphics.BOTTOM) != 0) {
	        dy = Mover.terrain.getTileHeight();
	    }
	    Offset shift = new Offset(dx, dy);
	   
	    return shift;
	}
	
	/**
	 * Unless fixed, the position becomes the column x and the row y plus one tile height. Points 0
	 * and 1 are converted, and point 1 gets one extra tile on each axis. Example: if getColumnX of
	 * point 1 is 48 with 16-pixel tiles, points[1][0] becomes 64.
	 */
	protected void scaleTo (int x, int y) {
        if (fixed) {
            setPosXY(x, y);
        }
        else {
            short sx = (short) Mover.terrain.getTileWidth();
            short sy = (short) Mover.terrain.getTileHeight();
            
            // Set base position
            int centerX = Mover.terrain.getColumnX(x);
            int baseY = Mover.terrain.getRowY(y);
            setPosXY(centerX, baseY + sy);
            
            // Scale points
            points[0][0] = (short) Mover.terrain.getColumnX(points[0][0]);
            points[0][1] = (short) Mover.terrain.getRowY(points[0][1]);
        
            int w = Mover.terrain.getColumnX(points[1][0]) + sx;
            points[1][0] = (short) w;
            int h = Mover.terrain.getRowY(points[1][1]) + sy;
            points[1][1] = (short) h;
        }
	    
        return;
	}
	
	/**
	 * Damage is applied before the push, and the push always passes false.
	 */
	protected void hitAndPush(MobileActor stage, int damage, int knockback) {
	    stage.takeHit(damage);
	    pushOther(stage, knockback, false);
	    
	    return;
	}
	
	/**
	 * Example with 16-pixel tiles, points (32,32) and (64,32), and lifts 4 and 2: span 48x16, body
	 * at (28,30) with size 56x20.
	 */
	protected void setBodyOverPoints (int liftX, int liftY) {
        // Span of the first two points
        int w = Mover.terrain.getTileWidth();
        int h = Mover.terrain.getTileHeight();
        int p1x = points[0][0];
        int p1y = points[0][1];
        int p2x = points[1][0];
        int p2y = points[1][1];
        int spanWidth = p2x - p1x + w;
        int spanHeight = p2y - p1y + h;
        
        // Grow by the margins
        int x1 = p1x - liftX;
        int y1 = p1y - liftY;
        int width = spanWidth + liftX * 2;
        int height = spanHeight + liftY * 2;
        
        // Apply to the body area
        {
            body.setPosition(x1, y1);
            body.setBounds(0, 0, width, height);
        }
        
        return;
    }
	
    /**
     * 1 enables and 2 disables, each returning true only if the state changed. 3 toggles and
     * always returns true; any other n returns false.
     */
    protected boolean applyEnableCmd(int n) {
        boolean result = false;
        
        switch (n) {
            case 1: {
                if (!isEnabled()) {
                    enable();
                    result = true;
                }
                break;
            }
            case 2: {
                if (isEnabled()) {
                    disable();
                    result = true;
                }
                break;
            }
            case 3: {
                if (isEnabled()) {
                    disable();
                }
                else {
                    enable();
                }
                result = true;
                break;
            }
        }
        return result;
    }
    
	/**
	 * Default for kinds without commands: nothing happens and false is returned.
	 */
	public boolean onCommand(int n) {
		// Do nothing by default
		return false;
	}

	
	/**
	 * Treats every stored point as unconverted input, converting it through terrain before adding
	 * the offset.
	 */
	protected void offsetBy(int dx, int dy) {
	    if (fixed) {
	    	return;
	    }
	    else {
		    for (int i = 0; i < points.length; i++) {
		    	points[i][0] = (short) (Mover.terrain.getColumnX(points[i][0]) + dx);
		    	points[i][1] = (short) (Mover.terrain.getRowY(points[i][1]) + dy);
		    }
	    }
	    return;
	}
	
	/**
	 * Example: 3 tiles at width 16 give 48; the product is cast to short.
	 */
	protected short scaleX(short tiles) {
	    short n;
	    n = (short) (tiles * Mover.terrain.getTileWidth());
	    
	    return n;
	}
	
	
	/*  Motion  */

	protected void resetToStart() {
        short posX = points[startIndex][0];
        short posY = points[startIndex][1];
	    setPosXY(posX, posY);
	    
	    return;
	}
	
	/**
	 * Example: radius 0 lands exactly on point 0, whatever the current position.
	 */
	protected void placeOnOrbit (short radius, short angle) {
		// Compute absolute point
		short baseX = points[0][0];
		short baseY = points[0][1];
		// The orbit centre is point 0, not the current position.
		Point np = ActionItem.orbitPoint(baseX, baseY, radius, angle);
		
		// Set position to point
		int posX = np.posX;
		int posY = np.posY;
		setPosXY(posX, posY);

		return;
	}
	
	/**
	 * Example: a loaded delay of 0 is stored as -1 and returns the view's slot; a loaded 5 returns
	 * 4.
	 */
	protected int getDelay () {
	    int result;
	    if (delay == -1) {
	        result = view.getSlot();
	    }
	    else {
	        result = delay;
	    }
	    
	    return result;
	}
	

	/*  Path */
	
	protected void syncPath () {
        // The queue is advanced before its position is copied, so the actor takes this frame's
        // position.
        if (path != null) {
        	path.update();
        	int posX = path.getX();
        	int posY = path.getY();

            setPosXY(posX, posY);
        }
        
        return;
	}
	
	/**
	 * Builds an endlessly looping ping-pong route. Example: 3 points, startIndex 0 and backward
	 * true give targets 1, 2, 1, 0, each followed by a wait of the given length.
	 */
	protected void bouncePath (short wait, short velocity, short acceleration) {
		path = new CommandQueue();
		
		// Save start position
		startAtPoint(startIndex);

		// Add moving cycle commands
		beginPath();
		int count = points.length;
		// A full round trip over count points has 2*count-2 legs.
		int roamRange = 2 * count - 2;
		boolean reached = backward;
		int target = startIndex;
		for (int i = 0; i < roamRange; i++) {
			// Update position index on computed path
			if (reached) {
				target++;
				if (target == count - 1) {
					reached = false;
				}
			}
			else {
				target--;
				if (target == 0) {
					reached = true;
				}
			}
			
			// Move with the given velocity and acceleration
			addPathStep(target, velocity, acceleration);
			
			addDelay(wait);
		}
		endPath();
				
		return;
	}
	
	/**
	 * Replaces any existing queue with a single rotate command around point 0, with no loop around
	 * it.
	 */
	protected void startOrbit (short startAngle, boolean clockwise, short turnSpeed, short radius) {
		path = new CommandQueue();
		
		addOrbitStep(startAngle, clockwise, turnSpeed, radius);
		
		return;
	}

	protected void startAtPoint (int n) {
		// Start from the given point
		short x = points[n][0];
		short y = points[n][1];
		path.setPosition(x, y);

		return;
	}
	
	protected void addPathStep (int n, short velocity, short acceleration) {
		// Move to point n with the given velocity and acceleration
		short ax = points[n][0];
		short ay = points[n][1];
		path.addMoveCommand(ax, ay, velocity, acceleration);

		return;
	}
	
	/**
	 * Starts the move at velocity 0 and relies on acceleration alone; addSteadyStep instead uses
	 * fixed velocity and zero acceleration.
	 */
	protected void addAcceleratingStep (int n, short acceleration) {
		short ax = points[n][0];
		short ay = points[n][1];
		path.addMoveCommand(ax, ay, (short) 0, acceleration);

		return;
	}
	
	protected void addSteadyStep (int n, short velocity) {
		short ax = points[n][0];
		short ay = points[n][1];
		path.addMoveCommand(ax, ay, velocity, (short) 0);

		return;
	}
	
	protected void addOrbitStep (short startAngle, boolean clockwise, short turnSpeed, short radius) {
		// Sign of the turn depends on the direction
		int velocity;
		// clockwise keeps the sign of turnSpeed; otherwise it is negated.
		if (clockwise) {
			velocity = turnSpeed;
		}
		else {
			velocity = -turnSpeed;
		}
		
		short ax = points[0][0];
		short ay = points[0][1];
		path.addRotateCommand(startAngle, ax, ay, radius, (short) velocity);

		return;
	}

	protected void addDelay(short time) {
		path.addWaitCommand(time);
		
		return;
	}

	protected void beginPath() {
		// The local name marks -1 as an unbounded repeat count for the loop that endPath closes.
		final int infinite = -1;
		path.addLoopCommand((short) infinite);
		
		return;
	}
	
	protected void endPath() {
		path.addEndLoopCommand();
		
		return;
	}

	
	/*  Access  */
	
    public short getBaseIndex() {
        return baseIndex;
    }
    
	
	/*  Event  */
	
	public void onStepStart(ActionNode node) {
	    // Node types 310, 311 and 312 each have their own setup; any other type is ignored.
	    switch (node.type) {
	        case 310: {
		        applyStepParams(node);
	    		break;
	    	}
	        case 311: {
	            stepTurnSide(node);
	            break;
	    	}
	        case 312: {
                setStepTargetX(node);
                break;
	    	}
	    }
	    
	    return;
	}
	
	/**
	 * Returns false for unknown node types; a true result marks the actor dirty for this frame's
	 * update.
	 */
	public boolean checkStep(ActionNode node) {
        boolean result = false;
        switch (node.type) {
            case 310: {
                result = tickStepCount(node);
                break;
            }
            case 311: {
                result = stepMoveCheck(node);
                break;
            }
            case 312: {
                result = advanceStepX(node);
                break;
            }
        }
        if (result) {
            dirty = true;
        }
        
        return result;
    }

	
	
	/*  Phase  */
	
	/**
	 * Writes the phase as well as the state, so for the classes driven this way the collision and
	 * update kind follows the state.
	 */
	protected void setPhase(byte id) {
		phase = id;
		changeState(id, getDirection());
		
		return;
	}
	
	// Moves to the given phase once the view reaches its last frame
	protected void changePhase(byte id) {
		if (view.isLastFrame()) {
			setPhase(id);
		}
		
		return;
	}
	
	// Moves to the given phase once the counter runs out; true when it did
	protected boolean tryChangePhase(byte id) {
		// Only when tickCounter reports firing is the phase written, so callers can test the
		// result and the phase together.
		boolean fired = tickCounter();
		if (fired) {
			setPhase(id);
		}
		
		return fired;
	}
	
	/**
	 * Starts the view at frame n of its slot, so actors of one kind do not animate in step; -1
	 * keeps the first frame.
	 */
	protected void setStartFrame(int n) {
		if (n != -1) {
			view.setFrame(n);
		}
		
		return;
	}
	
	/**
	 * Loaded from the stream and changed only through setActive.
	 */
	public boolean isActive() {
		return active;
	}
	
	public void setActive(boolean b) {
		active = b;
		
		return;
	}
	
	
	/*  Effect  */
	
	public byte getEffectKind() {
		return effectKind;
	}
	
	public int getEffectX() {
		return effectX;
	}
	
	public byte getEffectAnim() {
		return effectAnim;
	}

}

/* end of class Actor */
