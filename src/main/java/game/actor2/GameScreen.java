/*
 * Moves a weapon-fired projectile along a path read from a DataReader and resolves its hits. init
 * binds the weapon and skill config, and load places the projectile at the path's first point.
 * update then runs once per frame: it advances the reader, clamps the step against terrain and
 * movers, strikes targets chosen by the owner's category, and ends the flight on a hit, a
 * collision or leaving the screen. Each way of ending reaches notifyOwner, which lowers the
 * weapon's shot count at most once per init. paint can draw a trail bar under the sprite.
 */
package game.actor2;

import app.core.ColorBar;
import app.core.ColorUtil;
import app.core.Config;
import app.core.FixedMath;
import app.core.MathUtil;
import app.core.Point;
import app.core.Rect;
import app.io.DataReader;
import app.tilemap.Viewport;
import game.EffectManager;
import game.GameData;
import game.Game;
import game.data.SaveSlot;
import game.data.SkillConfig;

import javax.microedition.lcdui.Graphics;

/**
 * Stays hidden until init. It follows positions read from a DataReader and hides itself after a
 * hit, or once isOnScreen reports false.
 */
public class GameScreen extends Mover {

    /**
     * Supplies the extra damage, the body frame and the three action slots, so init must set it
     * before load or applyState run.
     */
    private SkillConfig skillConfig;
    /**
     * The path being followed; each moving frame, update advances it and reads the new position
     * and velocity from it.
     */
    private DataReader trajectory;
    /**
     * Null until init, which is why getOwnerCategory checks it.
     */
    private Weapon weapon;
    /**
     * Base damage passed to load plus the skill's extraDamage, e.g. 20 + 5 gives 25.
     */
    private short damage;
    /**
     * Copied from the weapon's speedLimit; isNear compares the path speed against it, and a
     * negative value keeps the projectile in action 1.
     */
    private short range;
    private short knockback;
    /**
     * World X where the flight began; paintBar measures the bar length from it.
     */
    private short barStartX;
    /**
     * Limits notifyOwner to one decrementShots per init, even though finishing and hiding both
     * call it.
     */
    private boolean notified;

    public GameScreen() {
        // Starting hidden lets isIdle report the slot as free before any init.
        hidden = true;
    }

    public void init(Weapon weapon, SkillConfig config) {
        hidden = false;
        category = 9;
        this.weapon = weapon;
        skillConfig = config;
        range = weapon.config.speedLimit;
        knockback = weapon.config.push;
        notified = false;
    }

    /**
     * Must follow init, which sets skillConfig. The starting X is kept in barStartX as the origin of
     * the bar. reader.begin() runs only after the first position is read.
     */
    public void load(DataReader reader, short baseDamage, byte turnDir) {
        trajectory = reader;
        damage = (short) (baseDamage + skillConfig.extraDamage);
        changeState((byte) 1, turnDir);
        setBodyFromCell(skillConfig.bodyFrame);
        // The first point is applied with applyX and applyY rather than adjustX and adjustY, so no
        // collision clamping happens at spawn.
        Point pos = readPosition(reader);
        applyX(pos.posX);
        applyY(pos.posY);
        barStartX = (short) getPosX();
        reader.begin();
        // Refreshes the visibility flag so that update's first isOnScreen check sees the spawn
        // position.
        recalcOnScreen();
    }

    /**
     * Converts the reader's current fixed-point X and Y to whole units in a new Point; it does not
     * advance the reader.
     */
    private Point readPosition(DataReader reader) {
        Point p = new Point();
        p.posX = (int) FixedMath.toInt(reader.getX());
        p.posY = (int) FixedMath.toInt(reader.getY());
        return p;
    }

    /**
     * Returns 0 before init. Otherwise it returns the owner's category, which chooses the hit
     * checks in update.
     */
    public byte getOwnerCategory() {
        return weapon != null ? weapon.owner.category : (byte) 0;
    }

    public void update() {
        if (isHidden()) {
            return;
        }
        // Cleared at the start of each update, so only something set during this frame can skip
        // the frame advance below.
        setResetPending(false);
        byte animType = getAction();
        // Actions 1 and 3 both keep the projectile flying; action 2 is the end animation, and any
        // other action only animates.
        if (animType == 1 || animType == 3) {
            trajectory.advance();

            // Once the path speed reaches range, action 1 switches to 3 and stays there, because
            // the check runs only while in action 1.
            if (animType == 1 && range >= 0 && isNear()) {
                switchAction((byte) 3);
            }
            int oldX = getPosX();
            int oldY = getPosY();
            Point pos = readPosition(trajectory);
            int dx = pos.posX - oldX;
            int dy = pos.posY - oldY;
            boolean collideX = adjustX(dx);
            boolean collideY = adjustY(dy);
            // When only X was blocked, the Y step that adjustY took is undone, so the projectile
            // does not slide along the obstacle.
            if (collideX && !collideY) {
                setPosY(oldY);
            }
            // Owner category 1 strikes units, the active boss and enemies; any other category
            // strikes only the player.
            byte state = getOwnerCategory();

            Rect region = view.getBoundsAt(0, 1);

            boolean attacked = false;
            if (state == 1) {
                attacked = tryAttack(region);
            } else {
                attacked = tryStrike(GameData.getInstance().player, region, damage, knockback);
                if (attacked) {
                    hideAfterHit();
                }
            }
            // A hit has already hidden the projectile, so the blocking checks are skipped;
            // otherwise applyMove may end the flight.
            if (!attacked) {
                applyMove(dx, dy, collideX, collideY);
            }
        } else if (animType == 2 && view.isLastFrame()) {
            setHidden(true);
        }
        if (!isResetPending()) {
            view.nextFrame();
        }
        recalcOnScreen();
        // Leaving the screen ends the projectile in any action, and setHidden also notifies the
        // weapon.
        if (!isOnScreen()) {
            setHidden(true);
        }
    }

    /**
     * Ends the flight when either axis was clamped, when isBlockedAtBody reports true, or when the
     * projectile overlaps any mover in the game's list; the checks stop at the first one that is
     * true.
     */
    private void applyMove(int dx, int dy, boolean collideX, boolean collideY) {
        boolean flag = false;
        if (collideX || collideY) {
            flag = true;
        } else if (isBlockedAtBody()) {
            flag = true;
        } else if (overlapsAny(Game.getInstance().moverList)) {
            flag = true;
        }
        if (flag) {
            finishMove();
        }
    }

    // True once the squared speed reaches the squared range.
    private boolean isNear() {
        return FixedMath.multiply(trajectory.getVelocityX(), trajectory.getVelocityX())
                + FixedMath.multiply(trajectory.getVelocityY(), trajectory.getVelocityY())
                >= FixedMath.fromInt(range * range);
    }

    /**
     * Takes three candidate steps: the requested dx, the terrain-limited stepAhead and the first
     * blocking mover step. It keeps the smallest when moving right and the largest when moving
     * left. Example: dx 6, stepAhead 4 and a mover limit of 6 move the projectile by 4 and return
     * true, because the step was cut.
     */
    protected boolean adjustX(int dx) {
        if (dx == 0) {
            return false;
        }
        int[] arr = new int[3];
        arr[0] = dx;
        arr[1] = stepAhead(dx);
        arr[2] = findBlockingStepX(Game.getInstance().moverList, dx);

        dx = dx > 0 ? MathUtil.min(arr) : MathUtil.max(arr);
        moveXBy(dx);
        return dx != arr[0];
    }

    protected boolean adjustY(int dy) {
        if (dy == 0) {
            return false;
        }
        int[] arr = new int[3];
        arr[0] = dy;
        arr[1] = stepAheadVertical(dy);
        arr[2] = findBlockingStepY(Game.getInstance().moverList, dy);

        dy = dy > 0 ? MathUtil.min(arr) : MathUtil.max(arr);
        moveYBy(dy);
        return dy != arr[0];
    }

    /**
     * Every hide, including the off-screen and end-of-animation ones, also reports the finished
     * shot to the weapon.
     */
    public void setHidden(boolean value) {
        super.setHidden(value);
        if (value) {
            notifyOwner();
        }
    }

    /**
     * A hidden projectile has finished, so findIdleActor may hand its slot out again.
     */
    public boolean isIdle() {
        return hidden;
    }

    private void notifyOwner() {
        if (!notified) {
            if (weapon != null) {
                weapon.decrementShots();
            }
            notified = true;
        }
    }

    /**
     * Maps actions 1 to 3 onto stateSlots[0] to [2], and any other action keeps the current slot;
     * the facing mirror is applied in every case.
     */
    protected void applyState(byte state, byte turnDir) {
        switch (state) {
            case 1:
                view.setSlot(skillConfig.stateSlots[0]);
                break;
            case 2:
                view.setSlot(skillConfig.stateSlots[1]);
                break;
            case 3:
                view.setSlot(skillConfig.stateSlots[2]);
                break;
            default:
                break;
        }
        mirrorWhenFacingLeft(turnDir);
    }

    /**
     * Starts the end animation (action 2), and update hides the projectile at its last frame; the
     * owner is notified here rather than at that hide.
     */
    private void finishMove() {
        switchAction((byte) 2);
        notifyOwner();
    }

    private void hideAfterHit() {
        setHidden(true);
    }

    /**
     * Tries units, then the active boss, then the enemy list, stopping at the first strike; each
     * gets the same damage and knockback.
     */
    private boolean tryAttack(Rect r) {
        if (tryStrikeAny(GameData.getInstance().units, r, damage, knockback, true)) {
            hideAfterHit();
            return true;
        }
        if (tryStrike(GameData.getInstance().activeBoss, r, damage, knockback)) {
            hideAfterHit();
            return true;
        }
        if (tryStrikeAny(Game.getInstance().enemyList, r, damage, knockback, true)) {
            hideAfterHit();
            return true;
        }
        return false;
    }

    /**
     * Places effect sprite 0x23 at the struck target's body X and the projectile's own Y, facing
     * the projectile's direction.
     */
    public void onHitLanded() {
        int x = this.getStrikeTarget().getBodyX();
        int y = this.getPosY();

        EffectManager.getInstance().addSprite((byte) 0x23, this.getDirection(), x, y);
    }

    /**
     * The bar is drawn before super.paint, so the sprite covers it. It needs owner category 1, a
     * bar that is enabled and visible, a first mask of 0 or DataReader.DEFAULT_ID, a moving
     * action, and barWeapon equal to SaveSlot.yuQiangKeyHash.
     */
    public void paint(Graphics g) {
        if (!isHidden()) {
            if (getOwnerCategory() == 1) {
                if (weapon.config.barEnabled == 1 && weapon.config.barVisible == 1) {
                    long mask = weapon.config.barMask[0];
                    if (mask == 0L || mask == DataReader.DEFAULT_ID) {
                        byte animType = getAction();
                        if (animType == 1 || animType == 3) {
                            if (weapon.config.barWeapon == SaveSlot.yuQiangKeyHash) {
                                paintBar(g, brightPalette, barStartX);
                            }
                        }
                    }
                }
            }
            super.paint(g);
        }
    }

    /**
     * Shared by every projectile and built once by the static initializer.
     */
    private static ColorBar brightPalette;
    private static ColorBar darkPalette;

    // Draws a bar from the start position to the current one, capped at the bar's maximum width.
    private void paintBar(Graphics g, ColorBar style, int startX) {
        // The bar trails behind the direction of travel and is capped at the palette size.
        // Example: start 100, x 160, moving right gives w 60, so the screen x shifts left by 60
        // and the bar is drawn with dir true; at x 300, w is capped to 128. A zero X velocity
        // draws nothing.
        int value = (int) FixedMath.toInt(trajectory.getVelocityX());
        if (value == 0) {
            return;
        }
        Viewport vp = terrain.getViewport();
        int x = getPosX();
        int y = getPosY();

        int w = MathUtil.abs(x - startX);

        int h = 2;
        boolean dir = false;

        int xx = vp.toScreenX(x);
        int yy = vp.toScreenY(y);
        yy--;

        int maxWidth = style.getSize();
        if (w > maxWidth) {
            w = maxWidth;
        }
        if (value > 0) {
            xx -= w;
            dir = true;
        }
        style.draw(g, xx, yy, w, h, 0, dir);
    }

    /**
     * Both bars are 128 wide and take alphas from 70 and 30 percent between their two colors;
     * transparency is off when Config.lowEnd is set.
     */
    private static void initPalettes() {
        int size = 128;
        int p70 = ColorUtil.percentToByte(70);
        int p30 = ColorUtil.percentToByte(30);

        boolean transparent = !Config.lowEnd;

        brightPalette = new ColorBar(size, transparent);
        brightPalette.setColors(0xFF3F3F, 0xFFF7BF);
        brightPalette.setAlphas(p70, p30);

        darkPalette = new ColorBar(size, transparent);
        darkPalette.setColors(0x5CBCFF, 0xFFFFFF);
        darkPalette.setAlphas(p70, p30);
    }

    static {
        initPalettes();
    }
}
