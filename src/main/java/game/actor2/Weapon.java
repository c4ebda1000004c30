package game.actor2;

import app.core.FixedMath;
import app.motion.AcceleratedTrajectory;
import app.motion.LinearTrajectory;
import app.motion.Trajectory;
import game.GameController;
import game.GameData;
import game.data.SaveSlot;
import game.data.SkillConfig;

/**
 * Fires volleys of shotsPerVolley projectiles from a SaveSlot config. A negative ammo means shots
 * are not counted at all.
 */
public class Weapon {
    public Mover owner;
    public SaveSlot config;
    private short damage;
    private short ammo;
    private short shotCount;
    private boolean ready;
    private SkillConfig skill;

    public Weapon(MobileActor actor, SaveSlot config) {
        this.owner = actor;
        this.config = config;
        this.resetDamage();
        this.resetAmmo();
        this.skill = GameData.getInstance().findShotType(this.config.shotType);
        this.ready = true;
    }

    /**
     * Changes damage, the value getDamage returns. The cast means large sums wrap in a short.
     */
    public void addDamage(int amount) {
        this.damage += (short)amount;
    }

    public short getDamage() {
        return this.damage;
    }

    public void setDamage(int value) {
        this.damage = (short)value;
    }

    public void setAmmo(int value) {
        this.ammo = (short)value;
    }

    public void resetDamage() {
        this.damage = this.config.damage;
    }

    /**
     * The amount scales by shotsPerVolley: volleys 2 with shotsPerVolley 3 adds 6.
     */
    public void addVolleys(int volleys) {
        this.ammo += (short)(volleys * this.config.shotsPerVolley);
    }

    /**
     * The shot budget is config.volleys volleys of shotsPerVolley shots each; the shot count starts at 0.
     */
    public void resetAmmo() {
        this.ammo = (short)(this.config.volleys * this.config.shotsPerVolley);
        this.shotCount = 0;
    }

    /**
     * Returns false without firing when out of ammo. For the player (category 1) it also
     * returns false when no countdown matches the weapon id, or when the last matching countdown's
     * tick returned true.
     */
    public boolean fire(MobileActor actor, int fx, int fy, byte direction, byte facing) {
        long targetAngle;
        if (!this.hasAmmo()) {
            return false;
        }
        long originX = FixedMath.fromInt(fx);
        long originY = FixedMath.fromInt(fy);
        if (actor.category == 1) {
            BattleUnit player = (BattleUnit)actor;
            boolean canFire = true;
            int i = 0;
            while (i < player.cooldowns.size()) {
                Countdown cd = (Countdown)player.cooldowns.elementAt(i);
                if (cd.getValue() == this.config.id) {
                    canFire = cd.tick(this.config.shotsPerVolley);
                }
                ++i;
            }
            if (canFire) {
                return false;
            }
        }
        // Each shot uses the angle from itemIds[i]. The angle is mirrored when the actor faces
        // away from the direction and is targetable.
        boolean targetable = this.isTargetable(actor);
        int i = 0;
        while (i < this.config.shotsPerVolley) {
            targetAngle = FixedMath.fromInt(this.config.shotAngles[i]);
            if (targetable) {
                if (direction != facing) {
                    targetAngle = Weapon.mirrorAngle(targetAngle);
                }
            }
            this.spawnProjectile(originX, originY, targetAngle);
            if (this.countsShots()) {
                ++this.shotCount;
            }
            ++i;
        }
        return true;
    }

    /**
     * Only enemies in action phase 2 or 3 are excluded from mirroring.
     */
    private boolean isTargetable(MobileActor actor) {
        boolean targetable = true;
        if (actor.category == 2) {
            Combatant enemy = (Combatant)actor;
            if (enemy.phase == 2 || enemy.phase == 3) {
                targetable = false;
            }
        }
        return targetable;
    }

    /**
     * Kinds other than 1 and 2 leave the trajectory null. Player shots use queued charged skills
     * first, in FIFO order. With no idle actor the shot is silently dropped.
     */
    public void spawnProjectile(long originX, long originY, long angle) {
        GameScreen at;
        Trajectory behavior = null;
        if (this.config.trajectory == 1) {
            AcceleratedTrajectory accelerated = new AcceleratedTrajectory();
            accelerated.setPosition(originX, originY);
            accelerated.setSpeed(FixedMath.fromInt(this.config.speed));
            accelerated.setAcceleration(FixedMath.fromInt(this.config.acceleration));
            accelerated.setAngle(angle);
            behavior = accelerated;
        } else if (this.config.trajectory == 2) {
            LinearTrajectory linear = new LinearTrajectory();
            linear.setPosition(originX, originY);
            linear.setVelocity(FixedMath.fromInt(this.config.speed), angle);
            behavior = linear;
        }
        SkillConfig effectDesc = null;
        if (this.owner.category == 1) {
            effectDesc = this.takeChargedSkill();
        }
        if (effectDesc == null) {
            effectDesc = this.skill;
        }
        if ((at = GameController.getInstance().findIdleActor()) == null) {
            return;
        }
        at.init(this, effectDesc);
        // A sprite of 0 means none is applied, and style is then ignored.
        int actionDir = effectDesc.sprite - 1;
        int combo = effectDesc.style - 1;
        if (actionDir >= 0) {
            at.setView(GameController.getInstance().shotImages[actionDir], GameController.getInstance().shotRects[combo]);
        }
        // Angles inside the left arc face direction 3, and all others face 4.
        byte turnDir = 4;
        if (angle >= Trajectory.leftArcStart && angle <= Trajectory.leftArcEnd) {
            turnDir = 3;
        }
        at.load(behavior, this.damage, turnDir);
    }

    // mirrors the angle horizontally, adding a full turn when the result is negative
    public static long mirrorAngle(long angle) {
        long amount = Trajectory.halfTurn - angle;
        if (amount < 0L) {
            amount += Trajectory.fullTurn;
        }
        return amount;
    }

    public SkillConfig takeChargedSkill() {
        SkillConfig res = null;
        BattleUnit mob = GameData.getInstance().player;
        if (mob.chargedSkills != null && mob.chargedSkills.size() > 0) {
            res = (SkillConfig)mob.chargedSkills.firstElement();
            mob.chargedSkills.removeElementAt(0);
        }
        return res;
    }

    public void setSkill(SkillConfig effectDesc) {
        this.skill = effectDesc;
    }

    public SkillConfig getSkill() {
        return this.skill;
    }

    /**
     * Returns the weapon id, the same key fire matches against countdown values.
     */
    public int getId() {
        return this.config.id;
    }

    /**
     * With an ammo of 9, shotCount 6 and shotsPerVolley 3, one volley remains. At shotCount 7 the
     * integer division gives 0. shotsPerVolley must be nonzero here.
     */
    private boolean hasAmmo() {
        if (!this.countsShots()) {
            return true;
        }
        if ((this.ammo - this.shotCount) / this.config.shotsPerVolley > 0) {
            return true;
        }
        return false;
    }

    private boolean countsShots() {
        if (this.ammo < 0) {
            return false;
        }
        return true;
    }

    /**
     * Refunds one counted shot, never going below 0, and does nothing when shots are uncounted.
     */
    public void decrementShots() {
        if (this.countsShots() && this.shotCount > 0) {
            this.shotCount = (short)(this.shotCount - 1);
        }
    }
}
