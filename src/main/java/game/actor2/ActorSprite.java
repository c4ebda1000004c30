/*
 * Runs one animated effect actor whose behaviour is picked by a numeric type passed to create or
 * createFollowing. The constructor maps that type to a SpriteCache kind and takes its image and
 * animation from the cache, so the kind must already be loaded. Each update does one of four
 * things, chosen by type: it follows a target Mover, fades the alpha, moves sideways, or tests a
 * hit against the player. It then advances the animation. applyState picks the frame and mirroring
 * from action and facing, and paint draws the fading types with their current alpha.
 */
package game.actor2;

import game.GameController;
import game.GameData;
import game.data.SaveSlot;

import app.core.AlphaImage;
import app.core.Config;
import app.core.Rect;
import app.core.SpriteData;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ActorSprite extends Mover {
    private byte type;
    /**
     * Frame index used by applyState for most types; types 18, 19 and 20 share one kind and differ
     * only here (frames 1, 2, 3).
     */
    private byte variant;
    /**
     * For most types this is how many times the animation may reach its last frame before the
     * actor hides. For the fading types 12, 13, 24 and 25 it is the alpha handed to the view
     * instead.
     */
    private short life = 1;
    /**
     * Mover this actor is glued to by followTarget; when it is null, following does nothing.
     */
    private Mover target;
    private short damage;
    private short push;
    /**
     * False until the first update finishes, so the frame set up in the constructor is shown for
     * one tick before nextFrame runs.
     */
    private boolean started;
    /**
     * Pixels moved per patrol step; left at 0 unless setPatrolSpeed is called.
     */
    private int patrolSpeed;

    private ActorSprite(byte type) {
        this.type = type;
        Image image = null;
        AlphaImage alpha = null;
        int kind = 0;
        int frame = 0;
        // Several types share a kind (9 and 22; 17 to 20), and any unlisted type, such as 0, 26 to
        // 28, 32 or 38 to 40, throws IllegalArgumentException.
        switch (this.type) {
            case 1:
                kind = SpriteCache.kindSeven;
                break;
            case 2:
                kind = SpriteCache.kindOne;
                break;
            case 3:
                kind = SpriteCache.kindTwo;
                break;
            case 4:
                kind = SpriteCache.nodeKind;
                break;
            case 5:
                kind = SpriteCache.kindThree;
                break;
            case 6:
                kind = SpriteCache.mobKind;
                break;
            case 7:
                kind = SpriteCache.kindSix;
                break;
            case 8:
                kind = SpriteCache.kindFour;
                break;
            case 9:
            case 22:
                kind = SpriteCache.kindFive;
                break;
            case 10:
                kind = SpriteCache.plantKind;
                break;
            case 11:
                kind = SpriteCache.kindEight;
                break;
            case 12:
                kind = SpriteCache.kindNine;
                break;
            case 13:
                kind = SpriteCache.rockKind;
                break;
            case 14:
                kind = SpriteCache.tileKind;
                break;
            case 15:
                kind = SpriteCache.keyKind;
                break;
            case 16:
                kind = SpriteCache.hookKind;
                break;
            case 17:
                kind = SpriteCache.fireKind;
                break;
            case 18:
                kind = SpriteCache.fireKind;
                frame = 1;
                break;
            case 19:
                kind = SpriteCache.fireKind;
                frame = 2;
                break;
            case 20:
                kind = SpriteCache.fireKind;
                frame = 3;
                break;
            case 21:
                kind = SpriteCache.explosionKind;
                break;
            case 23:
                kind = SpriteCache.dartKind;
                break;
            case 24:
                kind = SpriteCache.kindTwentyFour;
                break;
            case 25:
                kind = SpriteCache.kindTwentyFive;
                break;
            case 29:
                kind = SpriteCache.kindTwentySix;
                break;
            case 30:
                kind = SpriteCache.coinKind;
                break;
            case 31:
                kind = SpriteCache.kindTwentySeven;
                break;
            case 33:
                kind = SpriteCache.kindTwentyNine;
                break;
            case 34:
                kind = SpriteCache.kindThirty;
                break;
            case 35:
                kind = SpriteCache.kindThirtyOne;
                break;
            case 36:
                kind = SpriteCache.kindThirtyTwo;
                break;
            case 37:
                kind = SpriteCache.kindTwentyEight;
                break;
            case 41:
                kind = SpriteCache.kindFortyOne;
                break;
            case 42:
                kind = SpriteCache.kindFortyTwo;
                break;
            case 43:
                kind = SpriteCache.kindFortyThree;
                break;
            case 44:
                kind = SpriteCache.kindFortyFour;
                break;
            case 45:
                kind = SpriteCache.kindFortyFive;
                break;
            case 46:
                kind = SpriteCache.kindFortySix;
                break;
            case 47:
                kind = SpriteCache.kindFortySeven;
                break;
            case 48:
                kind = SpriteCache.kindFortyEight;
                break;
            default:
                throw new IllegalArgumentException();
        }
        image = SpriteCache.getImage(kind);
        SpriteData sprite = SpriteCache.getAnimation(kind);
        this.variant = (byte) frame;
        // Only types 12 and 13 draw from the alpha image, and loadKinds stores one only for kinds
        // 9 and 11, which are exactly the kinds these types map to.
        if (Config.useAlpha && (this.type == 12 || this.type == 13)) {
            alpha = SpriteCache.getFrameData(kind);
            setView(alpha, sprite);
        } else {
            setView(image, sprite);
        }
        switch (this.type) {
            case 12:
            case 13:
                // The fading types start at full alpha 255 and get no action switch; every other
                // type starts in action 1 with its body taken from the frame.
                resetLife();
                break;
            default:
                this.variant = (byte) frame;
                switchAction((byte) 1);
                setBodyFromFrame();
                break;
        }
    }

    public byte getType() {
        return this.type;
    }

    public static ActorSprite create(byte type, byte facing, int x, int y) {
        // Facing is set before the position, so create leaves the actor fully placed.
        ActorSprite actor = new ActorSprite(type);
        actor.faceDirection(facing);
        actor.setPosXY(x, y);
        return actor;
    }

    public static ActorSprite createFollowing(byte type, byte facing, Mover target) {
        ActorSprite actor = new ActorSprite(type);
        actor.faceDirection(facing);
        actor.target = target;
        // Places the actor right away, so it does not sit at its default position until the first
        // update.
        actor.followTarget();
        return actor;
    }

    private void followTarget() {
        if (this.target != null) {
            Rect bounds = this.target.getCurrentSpan();
            byte direction = this.target.getDirection();
            // Types 5 and 6 sit 15 pixels beside the target, on the side given by its direction
            // (+15 when facing 3, otherwise −15), and 3 below the top of its span. The position is
            // set while the alternate frame (2 or 3) is showing, and the first frame is restored
            // afterwards.
            if (this.type == 5 || this.type == 6) {
                if (this.type == 5) {
                    if (this.view.getFrame() == 0) {
                        this.view.setFrame(2);
                    }
                } else if (this.type == 6 && this.view.getFrame() == 1) {
                    this.view.setFrame(3);
                }
                if (direction == 3) {
                    setPosXY(this.target.getPosX() + 15, bounds.y + 3);
                } else {
                    setPosXY(this.target.getPosX() - 15, bounds.y + 3);
                }
                if (this.type == 5) {
                    if (this.view.getFrame() == 2) {
                        this.view.setFrame(0);
                    }
                } else if (this.type == 6 && this.view.getFrame() == 3) {
                    this.view.setFrame(1);
                }
            } else if (this.type == 10) {
                setPosXY(this.target.getPosX(), this.target.getBodyY() - 30);
            } else if (this.type == 1) {
                setPosXY(this.target.getPosX(), this.target.getBodyY());
            } else if (this.type == 30) {
                // Type 30 floats 5 pixels above the target's span: with posY 100 and height 40 it
                // sits at y 55. Type 37 sits 25 pixels above instead.
                setPosXY(this.target.getPosX(), this.target.getPosY() - bounds.height - 5);
            } else if (this.type == 37) {
                setPosXY(this.target.getPosX(), this.target.getPosY() - bounds.height - 25);
            } else {
                setPosXY(this.target.getPosX(), this.target.getBodyY());
            }
        }
    }

    public void setLife(int countdown) {
        // Zero is rejected because countdown would have nothing to count. The value is narrowed to
        // a byte first, so 200 becomes −56, and a negative life is never decremented, so countdown
        // never hides it.
        if (countdown == 0) {
            throw new IllegalArgumentException();
        }
        this.life = (short) (byte) countdown;
    }

    protected void applyState(byte action, byte faceDir) {
        switch (this.type) {
            case 1:
            case 2:
            case 3:
                this.view.setFrame(this.variant);
                mirrorWhenFacingRight(faceDir);
                break;
            case 11:
            case 14:
            case 15:
                this.view.setFrame(this.variant);
                mirrorWhenFacingLeft(faceDir);
                break;
            case 12:
            case 24:
                // Right-facing (3) frames follow the left-facing ones in the animation: for types
                // 12 and 24, action 2 facing 3 gives frame 8. Types 13 and 25 use an offset of 4.
                int frame1 = action;
                if (faceDir == 3) {
                    frame1 = action + 6;
                }
                this.view.setFrame(frame1);
                break;
            case 13:
            case 25:
                int frame2 = action;
                if (faceDir == 3) {
                    frame2 = action + 4;
                }
                this.view.setFrame(frame2);
                break;
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
                this.view.setFrame(this.variant);
                mirrorWhenFacingLeft(faceDir);
                break;
            default:
                this.view.setFrame(this.variant);
                break;
        }
    }

    public void update() {
        if (isHidden()) {
            return;
        }
        // The pending flag is cleared before the type step so that only a reset raised during this
        // tick stops the frame from advancing below.
        setResetPending(false);
        switch (this.type) {
            case 12:
            case 13:
            case 24:
            case 25:
                weaken();
                break;
            case 16:
            case 23:
                checkHit();
                countdown();
                break;
            case 17:
            case 18:
            case 19:
            case 20:
                patrol();
                break;
            case 21:
                checkHit();
                patrol();
                break;
            default:
                followTarget();
                countdown();
                break;
        }
        if (this.started && !isResetPending()) {
            this.view.nextFrame();
        }
        if (!this.started) {
            this.started = true;
        }
    }

    private void countdown() {
        // The check runs before nextFrame in update, so with the default life of 1 the actor hides
        // on the tick it first reaches its last frame.
        if (this.view.isLastFrame()) {
            if (this.life > 0) {
                this.life--;
            }
            if (this.life == 0) {
                setHidden(true);
            }
        }
    }

    public void paint(Graphics g) {
        switch (this.type) {
            case 12:
            case 13:
            case 24:
            case 25:
                paintIfAlive(g);
                break;
            default:
                super.paint(g);
                break;
        }
    }

    public void setDamage(short damage) {
        this.damage = damage;
    }

    public void setPush(short push) {
        this.push = push;
    }

    /**
     * Returns 0 for any key that matches none of the three hashes, and the constructor rejects
     * type 0.
     */
    public static byte keyToKind(int key) {
        int spriteType = 0;
        if (key == SaveSlot.shiTouKeyHash) {
            spriteType = 42;
        } else if (key == SaveSlot.yuQiangKeyHash) {
            spriteType = 44;
        } else if (key == SaveSlot.riShiKeyHash) {
            spriteType = 43;
        }
        return (byte) spriteType;
    }

    private void resetLife() {
        this.life = (short) 255;
    }

    // Fades the sprite out by lowering its alpha, never below 20.
    private void weaken() {
        this.life -= 35;
        // From 255 it takes seven updates to reach the floor: 255 − 6·35 = 45, then 10, which is
        // raised to 20. The actor hides when its animation reaches the last frame, whatever the
        // alpha is at that point.
        if (this.life <= 20) {
            this.life = 20;
        }
        if (this.view.isLastFrame()) {
            setHidden(true);
        }
    }

    private void paintIfAlive(Graphics g) {
        if (isHidden()) {
            return;
        }
        // The current life value is the alpha pushed into the view just before each draw.
        this.view.setAlpha(this.life);
        super.paint(g);
    }

    private void checkHit() {
        // The body is refreshed from the current frame first, so the hit rectangle matches the
        // frame shown this tick.
        setBodyFromFrame();
        Rect hit = this.view.getFrameBounds(0);
        // A player inside frame rect 0 takes the damage and push set through setDamage and
        // setPush. Success switches the active boss to charging.
        if (GameData.getInstance().pushPlayerOut(hit, this.damage, this.push)) {
            GameData.getInstance().activeBoss.setCharging(true);
        }
    }

    public void setPatrolSpeed(int s) {
        this.patrolSpeed = s;
    }

    private void patrol() {
        byte facing = getDirection();
        int x = getPosX();
        // Only facings 3 (left) and 4 (right) move the actor. In any other direction it stays put,
        // but it can still be hidden by the bounds test.
        switch (facing) {
            case 3:
                x -= this.patrolSpeed;
                setPosX(x);
                break;
            case 4:
                x += this.patrolSpeed;
                setPosX(x);
                break;
        }
        // The actor hides once its x leaves the map view's horizontal range, checked against the
        // position after this step's move.
        if (getPosX() < GameController.getInstance().mapView.getMinX() || getPosX() > GameController.getInstance().mapView.getMaxX()) {
            setHidden(true);
        }
    }
}
