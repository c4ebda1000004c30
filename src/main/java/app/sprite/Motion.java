/*
 * Serves as a spawn template: the setters store a position, a direction with spread, a speed
 * range, a life range and a color range, and subclasses call the protected helpers from update to
 * fill a fresh state. applyAngle and applyRange work on the same velocity vector, in that order.
 * The visible flag, read through isEnabled, decides whether SpriteManager may allocate states from
 * this template.
 */
package app.sprite;

import app.core.ArrayUtil;
import app.core.ColorUtil;
import app.core.FixedMath;
import app.core.TileHit;

public abstract class Motion {

    protected int x;
    protected int y;
    protected int angle;
    protected int amplitude;
    protected long rangeMin;
    protected long rangeMax;
    protected int lifeMin;
    protected int lifeMax;
    protected int colorFrom;
    protected int colorTo;
    protected boolean visible = true;

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    /**
     * Spread on either side of angle, clamped to 0..180, so -5 stores 0 and 200 stores 180.
     */
    public void setAmplitude(int amplitude) {
        if (amplitude < 0) {
            amplitude = 0;
        } else if (amplitude > 180) {
            amplitude = 180;
        }
        this.amplitude = amplitude;
    }

    public void setRange(long min, long max) {
        rangeMin = min;
        rangeMax = max;
    }

    public void setLifeRange(int minLife, int maxLife) {
        lifeMin = minLife;
        lifeMax = maxLife;
    }

    public void setColorRange(int minColor, int maxColor) {
        this.colorFrom = minColor;
        colorTo = maxColor;
    }

    public abstract void update(SpriteState state);

    protected void applyAngle(TileHit vec) {
        int angleHigh = angle + amplitude + 1;
        int angleLow = angle - amplitude;
        int actualAngle = ArrayUtil.randomRange(angleLow, angleHigh);
        // Java's % keeps the sign of the dividend, so a negative result needs 360 added: angle 350
        // with amplitude 20 can draw 365, giving 5, and a draw of -10 becomes 350.
        int finalAngle = actualAngle % 360;
        if (finalAngle < 0) {
            finalAngle += 360;
        }
        TileHit result = TileHit.fromPolar(FixedMath.fromInt(1L), FixedMath.fromInt(finalAngle));
        // The unit vector is assigned to vec, so a new life starts from its own direction.
        vec.set(result);
    }

    protected void applyRange(TileHit vec) {
        long factor;
        if (rangeMin != rangeMax) {
            factor = FixedMath.randomRange(rangeMin, rangeMax);
        } else {
            factor = rangeMin;
        }
        // Scales whatever vec already holds, so applyAngle must run first to leave a unit vector
        // here.
        vec.scale(factor);
    }

    protected int randomLife() {
        if (lifeMax != lifeMin) {
            return ArrayUtil.randomRange(lifeMin, lifeMax);
        }
        return lifeMin;
    }

    /**
     * Not a blend along a line: each of red, green and blue is drawn on its own between the two
     * colors' channels, and matching channels are copied unchanged.
     */
    protected int interpolatedColor() {
        if (colorFrom == colorTo) {
            return colorFrom;
        }

        int rA = ColorUtil.getRed(colorFrom);
        int gA = ColorUtil.getGreen(colorFrom);
        int bA = ColorUtil.getBlue(colorFrom);

        int rB = ColorUtil.getRed(colorTo);
        int gB = ColorUtil.getGreen(colorTo);
        int bB = ColorUtil.getBlue(colorTo);

        int finalR = rA;
        int finalG = gA;
        int finalB = bA;

        if (rA != rB) {
            finalR = ArrayUtil.randomRange(rA, rB + 1);
        }
        if (gA != gB) {
            finalG = ArrayUtil.randomRange(gA, gB + 1);
        }
        if (bA != bB) {
            finalB = ArrayUtil.randomRange(bA, bB + 1);
        }

        return ColorUtil.makeRgb(finalR, finalG, finalB);
    }

    public void show() {
        visible = true;
    }

    public void hide() {
        visible = false;
    }

    public boolean isEnabled() {
        return visible;
    }
}
