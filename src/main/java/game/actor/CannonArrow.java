/*
 * Draws a cannon aiming arrow in one of three modes. Two shared sprites are loaded once from the
 * "/r12" resources, and each arrow copies one in applyMode. setFrame maps an arrow id to a slot
 * and orientation through a per-mode table. draw converts the stored world position through the
 * terrain viewport and advances the animation. loadSprites has to run before applyMode, and
 * applyMode before setFrame or draw, because sprite stays null until applyMode.
 */
package game.actor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.core.PieceSprite;
import app.core.ResourceEntry;
import app.core.ResourceLoader2;
import app.core.SpriteData;
import app.tilemap.Viewport;
import game.actor2.Mover;

public class CannonArrow {

    /*  Resources  */
    
    private static PieceSprite shootSprite;
    
    /**
     * Shared by both rotate modes; the up and down tables pick different slots within it.
     */
    private static PieceSprite rotateSprite;
    
    
    /*  Loading  */
    
    public static void loadSprites () {
        // Load the default sprites
        ResourceLoader2 loader = new ResourceLoader2("/r12", false);
        
        // Keys come in image/sprite-data pairs: indices 0 and 1 build the shoot sprite, 2 and 3
        // the rotate sprite.
        int count = 4;
        String[] keys = new String[count];
        keys[0] = "cannonShootArrow.png";
        keys[1] = "cannonShootArrow.sprite";
        keys[2] = "cannonRotateArrow.png";
        keys[3] = "cannonRotateArrow.sprite";
        
        ResourceEntry[] files = null;
        files = loader.loadEntries(keys);
        
        // Create the shoot sprite
        if (shootSprite == null) {
            int n = 0;
            Image img = files[n++].getImage();

            n = 1;
            SpriteData sd = new SpriteData(files[n++]);
        
            shootSprite = new PieceSprite(img, sd);
        }
        
        // Create the rotate sprite
        if (rotateSprite == null) {
            Image img = null;
            SpriteData sd = null;
            int n = 2;
            img = files[n++].getImage();

            n = 3;
            sd = new SpriteData(files[n++]);
            
            rotateSprite = new PieceSprite(img, sd);
        }
        
        return;
    }
    
    /**
     * After this, loadSprites must run again before another arrow calls applyMode.
     */
    public static void unloadSprites () {
        shootSprite = null;
        rotateSprite = null;

        return;
    }
    
    
    /*  Records  */
    
    private byte mode;
    
    private short posX;
    
    private short posY;
    
    private boolean visible;
    
    private PieceSprite sprite;
    
    
    /*  Initialization  */
    
    public CannonArrow (byte mode) {
        // Only the mode is stored here; the sprite is created later by applyMode.
        this.mode = mode;
    }
    
    /**
     * A mode outside the three constants leaves sprite unset, yet the arrow is still marked
     * visible.
     */
    public void applyMode () {
        switch (mode) {
            case MODE_SHOOT: {
                // Create a new sprite for shoot frames
                sprite = new PieceSprite(shootSprite);
                break;
            }
            
            // Create a new sprite for rotate frames
            case MODE_ROTATE_UP:
            case MODE_ROTATE_DOWN: {
                sprite = new PieceSprite(rotateSprite);
                break;
            }
        }
        
        show();
        
        return;
    }
    
    /**
     * Stored as shorts, so coordinates outside the short range are truncated.
     */
    public void setPosition (int x, int y) {
        posX = (short) x;
        posY = (short) y;
        
        return;
    }
    

    /*  Appearance  */
    
    

    public void setFrame (byte arrowId) {
        // Change slot according to frame
        switch (mode) {
            // Each mode has its own id-to-frame table; an unknown mode changes nothing.
            case MODE_SHOOT: {
                setShootFrame(arrowId);
                break;
            }
            case MODE_ROTATE_UP: {
                setRotateUpFrame(arrowId);
                break;
            }
            // Rotate-down arrows use their own frame table.
            case MODE_ROTATE_DOWN: {
                setRotateDownFrame(arrowId);
                break;
            }
        }
        
        return;
    }
    
    public void show () {
        visible = true;
        
        return;
    }
    
    public void hide () {
        visible = false;
        
        return;
    }
    
    /**
     * A hidden arrow returns before painting, so its animation does not advance either. A visible
     * one steps one frame per draw call, so the animation rate follows the paint rate.
     */
    public void draw (Graphics g) {
        if (!visible) {
            return;
        }
        
        // Convert to screen coord
        Viewport view = Mover.terrain.getViewport();
        int screenX = view.toScreenX(posX);
        int screenY = view.toScreenY(posY);
        
        // Draw the arrow sprite
        sprite.paint(g, screenX, screenY);
        
        // Set next animation step
        sprite.nextFrame();
        
        return;
    }

    /**
     * Handles ids 1, 3, 4, 5 and 6; any other id falls back to slot 0 with orientation 0, the same
     * as id 4. Ids 3 and 5 reuse slots 0 and 2 under orientation 2.
     */
    private void setShootFrame (byte arrowId) {
        int slot = 0;
        int orientation = 0;
        
        switch (arrowId) {
            case 4: {
                slot = 0;
                orientation = 0;
                break;
            }
            case 1: {
                slot = 1;
                orientation = 0;
                break;
            }
            case 6: {
                slot = 2;
                orientation = 0;
                break;
            }
            case 3: {
                slot = 0;
                orientation = 2;
                break;
            }
            case 5: {
                slot = 2;
                orientation = 2;
                break;
            }
        }
        
        sprite.setSlot(slot);
        sprite.setOrientation(orientation);
        
        return;
    }
    
    /**
     * Ids 1, 6, 5 and 4 use the even slots 0 to 6, and id 3 uses slot 7 with orientation 1;
     * unlisted ids get slot 0.
     */
    private void setRotateUpFrame (byte arrowId) {
        int slot = 0;
        int orientation = 0;
        
        switch (arrowId) {
            case 1: {
                slot = 0;
                orientation = 0;
                break;
            }
            case 6: {
                slot = 2;
                orientation = 0;
                break;
            }
            case 5: {
                slot = 4;
                orientation = 0;
                break;
            }
            case 4: {
                slot = 6;
                orientation = 0;
                break;
            }
            case 3: {
                slot = 7;
                orientation = 1;
                break;
            }
        }
        
        sprite.setSlot(slot);
        sprite.setOrientation(orientation);
        
        return;
    }

    /**
     * Ids 1, 6 and 5 use the odd slots 1, 3 and 5. Id 4 uses slot 6 with orientation 1, and id 3
     * uses slot 7 unrotated. Unlisted ids get slot 0.
     */
    private void setRotateDownFrame (byte arrowId) {
        int slot = 0;
        int orientation = 0;
        
        switch (arrowId) {
            case 1: {
                slot = 1;
                orientation = 0;
                break;
            }
            case 6: {
                slot = 3;
                orientation = 0;
                break;
            }
            case 5: {
                slot = 5;
                orientation = 0;
                break;
            }
            case 4: {
                slot = 6;
                orientation = 1;
                break;
            }
            case 3: {
                slot = 7;
                orientation = 0;
                break;
            }
        }
        
        sprite.setSlot(slot);
        sprite.setOrientation(orientation);
        
        return;
    }
    
    
    /*  Types  */
    
    public static final byte MODE_SHOOT = 0;
    
    /**
     * These values are the cases tested in applyMode and setFrame.
     */
    public static final byte MODE_ROTATE_UP = 1;
    
    public static final byte MODE_ROTATE_DOWN = 2;
    
}

/* end of class CannonArrow */
