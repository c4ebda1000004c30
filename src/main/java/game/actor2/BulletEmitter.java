/*
 * Spawns enemy bullet sprites over several ticks in one of four patterns picked by the
 * constructor's mode, adding each sprite to the EffectManager sprite list. Mode 1 reads the fields
 * that configure sets, mode 2 those of configureArea, mode 3 those of configureTimed and mode 4
 * those of configureRow, and the caller then calls update once per tick until it returns true.
 * Timing fields such as cooldown, delay, stepCount and count carry over between ticks. done
 * latches the end, and once it is set update does nothing but return true.
 */
package game.actor2;

import app.core.ArrayUtil;
import app.core.Config;
import app.core.Rect;
import game.EffectManager;
import game.GameController;
import game.GameData;

public class BulletEmitter {
    /**
     * Selects the pattern update runs: 1 fire, 2 spawnWave, 3 spawnTimed, 4 spawnLine; any other
     * value does nothing and never sets done.
     */
    private byte mode;
    private int interval;
    private int spacing;
    private int damage;
    private int push;
    public boolean done;
    /**
     * Ticks left before the next spawn in the interval-driven patterns; no configure method resets
     * it, so a fresh emitter spawns on its first eligible tick.
     */
    private int cooldown;
    /**
     * Steps taken along the current mode 1 row: it rises for direction 3 and falls below zero for
     * other directions.
     */
    private int stepCount;
    /**
     * After a mode 1 row ends, delay is set to delayReset and must count down past zero before the
     * next row starts.
     */
    private int delay;
    /**
     * Rows completed in mode 1; each later row is shifted by count * baseOffset.
     */
    private int count;
    private int limit;
    private byte direction;
    private int baseSpeed;
    private int repeats;
    private Rect area;
    private int originX;
    private int originY;
    private int maxCount;
    private int delayReset;
    private int baseOffset;
    private boolean stepped;
    private int end;

    public BulletEmitter(byte mode) {
        this.mode = mode;
    }

    /**
     * The tick that sets done still returns false, so a caller sees completion on the following
     * call.
     */
    public boolean update() {
        if (this.done) {
            return true;
        }
        switch (this.mode) {
            case 1:
                this.fire();
                break;
            case 2:
                this.spawnWave();
                break;
            case 3:
                this.spawnTimed();
                break;
            case 4:
                this.spawnLine();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * For direction 3 the row runs rightward from originX to end. For other directions the two are
     * swapped and stepCount counts down, so the row runs from the end argument toward the originX
     * argument. limit keeps the unswapped end argument.
     */
    public void configure(byte direction, int originX, int originY, int end, int interval, int spacing, int damage, int push, int maxCount, int delayReset, int baseOffset) {
        this.interval = interval;
        this.spacing = spacing;
        this.damage = damage;
        this.push = push;
        this.direction = direction;
        this.originY = originY;
        if (direction == 3) {
            this.originX = originX;
            this.end = end;
        } else {
            this.originX = end;
            this.end = originX;
        }
        this.maxCount = maxCount;
        this.delayReset = delayReset;
        this.baseOffset = baseOffset;
        this.count = 0;
        this.delay = 0;
        this.limit = end;
    }

    /**
     * When advance reports a finished row, this resets the step, starts the between-row delay and
     * counts the row, ending after maxCount rows; maxCount 2 ends on the second finished row.
     */
    private void fire() {
        this.advance();
        if (this.stepped) {
            this.stepCount = 0;
            this.delay = this.delayReset;
            ++this.count;
            if (this.count >= this.maxCount) {
                this.done = true;
            }
            this.stepped = false;
        }
    }

    private void advance() {
        int x;
        int k;
        // With interval 0 the delay alone paces the rows, and cooldown and stepCount are not used.
        if (this.interval == 0) {
            --this.delay;
            if (this.delay > 0) {
                return;
            }
            // no interval: spawn the whole row at once
            k = 0;
            while (true) {
                // originX is not added on this path. With spacing 16, limit 40 and count 0 bullets
                // go to 0, 16 and 32, and 48 ends the row.
                x = k * this.spacing + this.count * this.baseOffset;
                if (x > this.limit) {
                    this.stepped = true;
                    return;
                }
                this.spawnBullet(x);
                ++k;
            }
        }
        // delay starts at 0, so the first call drops it to -1 and a row begins at once.
        --this.delay;
        if (this.delay > 0) {
            return;
        }
        // A bullet spawns on the tick cooldown is 0, which then reloads to interval and is
        // decremented below, so interval 3 spawns on ticks 1, 4 and 7.
        if (this.cooldown == 0) {
            this.cooldown = this.interval;
            if (this.direction == 3) {
                ++this.stepCount;
                x = this.stepCount * this.spacing + this.count * this.baseOffset + this.originX;
                // The step that passes end is still spawned before the row ends: originX 0, end
                // 40, spacing 16 spawns at 16, 32 and 48.
                if (x > this.end) {
                    this.stepped = true;
                }
            } else {
                // Leftward rows start from originX, which holds configure's end argument, step
                // down toward the stored end, and subtract count * baseOffset for later rows.
                --this.stepCount;
                x = this.stepCount * this.spacing - this.count * this.baseOffset + this.originX;
                if (x < this.end) {
                    this.stepped = true;
                }
            }
            this.spawnBullet(x);
        }
        --this.cooldown;
    }

    /**
     * Row bullets are sprite subtype 16 at originY, with damage and push narrowed to short.
     */
    private void spawnBullet(int x) {
        ActorSprite s = ActorSprite.create((byte) 16, this.direction, x, this.originY);
        s.setDamage((short) this.damage);
        s.setPush((short) this.push);
        EffectManager.getInstance().sprites.addElement(s);
    }

    /**
     * The hit area is two cells wide and starts at the viewport top. For direction 4 it lies left of
     * originX, otherwise right of it.
     */
    public void configureArea(byte direction, int originX, int areaHeight, int baseSpeed, int repeats, int interval, int damage, int push) {
        this.baseSpeed = baseSpeed;
        this.damage = damage;
        this.push = push;
        this.repeats = repeats;
        this.interval = interval;
        this.direction = direction;
        // originY is read from the viewport's current vertical offset when this runs, not passed
        // in.
        this.originY = GameController.getInstance().mapView.getViewport().getOffsetY();
        if (direction == 4) {
            this.originX = originX;
            this.area = new Rect(originX - Config.cellSize * 2, this.originY, Config.cellSize << 1, areaHeight);
        } else {
            this.originX = originX;
            this.area = new Rect(originX, this.originY, Config.cellSize << 1, areaHeight);
        }
    }

    /**
     * Every interval ticks this spawns a column every 32 px down the area, each jittered by jitter - 4
     * with one of four subtypes. A column is skipped when the roll is 20 or less.
     */
    private void spawnWave() {
        if (this.cooldown == 0) {
            this.cooldown = this.interval;
            int height = this.area.height;
            int y = 0;
            // The bound is inclusive: a height of 64 gives columns at y 0, 32 and 64.
            while (y <= height) {
                int r = ArrayUtil.randomInt(4);
                int jitter = ArrayUtil.randomInt(8);
                byte subType = (byte) (17 + r);
                int chance = ArrayUtil.randomInt(100);
                int speed = this.baseSpeed + ArrayUtil.randomInt(4);
                if (chance > 20) {
                    ActorSprite s = ActorSprite.create(subType, this.direction, this.originX, this.originY + y + jitter - 4);
                    s.setPatrolSpeed(speed);
                    EffectManager.getInstance().sprites.addElement(s);
                }
                y += 32;
            }
            --this.repeats;
        }
        // repeats counts waves left; once it reaches 0 done is set, yet this same tick still
        // sweeps the area and checks the hit.
        if (this.repeats == 0) {
            this.done = true;
        }
        --this.cooldown;
        // The hit area sweeps baseSpeed + 3 px per tick, left for direction 3 and right otherwise. The
        // boss is marked hit whenever pushPlayerOut accepts it.
        if (this.direction == 3) {
            this.area.x -= this.baseSpeed + 3;
        } else {
            this.area.x += this.baseSpeed + 3;
        }
        if (GameData.getInstance().pushPlayerOut(this.area, this.damage, this.push)) {
            GameData.getInstance().activeBoss.setCharging(true);
        }
    }

    /**
     * Sets only the fields spawnTimed and spawnAimed use; cooldown keeps its current value, so a
     * fresh emitter fires on its first tick.
     */
    public void configureTimed(byte direction, int originX, int originY, int baseSpeed, int repeats, int interval, int damage, int push) {
        this.baseSpeed = baseSpeed;
        this.damage = damage;
        this.push = push;
        this.originX = originX;
        this.originY = originY;
        this.interval = interval;
        this.repeats = repeats;
        this.direction = direction;
    }

    private void spawnTimed() {
        // Fires, then reloads cooldown before the decrement below, so interval 2 fires on ticks 1,
        // 3 and 5, and repeats 3 ends after the third shot.
        if (this.cooldown == 0) {
            this.spawnAimed();
            --this.repeats;
            if (this.repeats <= 0) {
                this.done = true;
            }
            this.cooldown = this.interval;
        }
        --this.cooldown;
    }

    private void spawnAimed() {
        // Aimed shots are subtype 21 at the fixed origin, moving at baseSpeed as patrol speed.
        ActorSprite s = ActorSprite.create((byte) 21, this.direction, this.originX, this.originY);
        s.setPatrolSpeed(this.baseSpeed);
        s.setDamage((short) this.damage);
        s.setPush((short) this.push);
        EffectManager.getInstance().sprites.addElement(s);
    }

    /**
     * direction is not set here, so spawnMarker uses whatever direction an earlier configure left,
     * or 0 on a fresh emitter.
     */
    public void configureRow(int originX, int end, int originY, int spacing, int damage, int push, int baseOffset) {
        this.spacing = spacing;
        this.damage = damage;
        this.push = push;
        this.originY = originY;
        this.originX = originX;
        this.end = end;
        this.baseOffset = baseOffset;
        this.limit = end;
    }

    /**
     * The whole line spawns and done is set in a single update, at x = k * spacing + baseOffset up
     * to limit; spacing 20, baseOffset 5, end 50 gives markers at 5, 25 and 45.
     */
    private void spawnLine() {
        int k = 0;
        while (true) {
            int x = k * this.spacing + this.baseOffset;
            if (x > this.limit) {
                break;
            }
            this.spawnMarker(x);
            ++k;
        }
        this.done = true;
    }

    private void spawnMarker(int x) {
        // Line markers are subtype 23, carrying the configured damage and push.
        ActorSprite s = ActorSprite.create((byte) 23, this.direction, x, this.originY);
        s.setDamage((short) this.damage);
        s.setPush((short) this.push);
        EffectManager.getInstance().sprites.addElement(s);
    }
}
