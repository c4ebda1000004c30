/*
 * SimpleActor is a timed actor with type 1 and phase 1; reset aligns it bottom-left and places it
 * on its start point before the parent reset runs.
 */
package game.actor;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class SimpleActor extends AbstractTimedActor {
	
    public SimpleActor () {
        typeId = 1;
        phase = 1;
    }
    
    public void load(DataInputStream input) throws IOException {
        super.load(input);
        
        return;
    }

    public void reset() {    
        alignTo(Graphics.BOTTOM | Graphics.LEFT);
        resetToStart();        
        super.reset();
        
        return;
    }

}

/* end of class SimpleActor */
