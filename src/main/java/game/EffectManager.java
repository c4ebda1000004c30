package game;

import game.actor2.ActorSprite;
import game.actor2.Combatant;
import game.actor2.Mover;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The live effect sprites of a stage (hits, dust, afterimages, shots). Each is an ActorSprite in
 * sprites; update steps them and drops the hidden ones. The fading afterimage types are drawn
 * in the overlay pass, under the player, and every other type in the sprite pass above it.
 */
public class EffectManager {
    private static EffectManager instance;
    public Vector sprites = new Vector();

    private EffectManager() {
    }

    public static EffectManager getInstance() {
        if (instance == null) {
            instance = new EffectManager();
        }
        return instance;
    }

    /** Starts an effect of the given type at a map position. */
    public ActorSprite addSprite(byte kind, byte dir, int x, int y) {
        ActorSprite sprite = ActorSprite.create(kind, dir, x, y);
        sprites.addElement(sprite);
        return sprite;
    }

    /**
     * Starts an effect that follows the target each tick. Kind 0 is no effect (a coin pickup, a
     * switch to the fist or the flute, a blast mark: ActorSprite has no type 0) and gives null.
     */
    public ActorSprite spawnOn(byte kind, byte dir, Mover target) {
        if (kind == 0) {
            return null;
        }
        ActorSprite sprite = ActorSprite.createFollowing(kind, dir, target);
        sprites.addElement(sprite);
        return sprite;
    }

    /** The first live effect with this type and variant, or null. */
    public ActorSprite findSprite(int kind, int variant) {
        for (int i = 0; i < sprites.size(); i++) {
            ActorSprite sprite = (ActorSprite) sprites.elementAt(i);
            if (sprite.getType() == kind && sprite.getSpeed() == variant && !sprite.isHidden()) {
                return sprite;
            }
        }
        return null;
    }

    /** Hides every effect with this type and variant; the next update removes them. */
    public void stopSprite(int kind, int variant) {
        for (int i = 0; i < sprites.size(); i++) {
            ActorSprite sprite = (ActorSprite) sprites.elementAt(i);
            if (sprite.getType() == kind && sprite.getSpeed() == variant) {
                sprite.setHidden(true);
            }
        }
    }

    /** Removes every effect of this type at once, before its art is dropped from SpriteCache. */
    public void removeByType(int kind) {
        int i = sprites.size();
        while (--i >= 0) {
            if (((ActorSprite) sprites.elementAt(i)).getType() == kind) {
                sprites.removeElementAt(i);
            }
        }
    }

    /** The burst shown where a unit is defeated: kind 1, or 3 in world 3 (SpriteCache.loadGroups). */
    public void addDamageEffect(Combatant unit) {
        addSprite((byte) (GameController.getInstance().worldId == 3 ? 3 : 1), unit.getDirection(), unit.getPosX(), unit.getBodyY());
    }

    /** The flash on a unit as it appears; it follows the unit. Kind 2, or 13 in world 3. */
    public void addHitEffect(Combatant unit) {
        spawnOn((byte) (GameController.getInstance().worldId == 3 ? 13 : 2), unit.getDirection(), unit);
    }

    public void update() {
        Mover.updateAndRemoveDead(sprites);
    }

    public void paintSprites(Graphics g) {
        paint(g, false);
    }

    public void paintOverlays(Graphics g) {
        paint(g, true);
    }

    private void paint(Graphics g, boolean fading) {
        for (int i = 0; i < sprites.size(); i++) {
            ActorSprite sprite = (ActorSprite) sprites.elementAt(i);
            if (isFading(sprite.getType()) == fading && sprite.isOnScreen()) {
                sprite.paint(g);
            }
        }
    }

    /** Types 12, 13, 24 and 25 are the afterimages that fade out through alpha. */
    private static boolean isFading(byte kind) {
        return kind == 12 || kind == 13 || kind == 24 || kind == 25;
    }

    /** Drops every live effect; their art stays with SpriteCache either way. */
    public void release(boolean full) {
        sprites.removeAllElements();
    }
}
