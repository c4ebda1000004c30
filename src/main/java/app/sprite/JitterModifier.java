package app.sprite;

import app.core.ArrayUtil;
import app.core.FixedMath;
import app.core.TileHit;

/**
 * Now and then replaces a state's velocity with a random vector, keeping its length when keepLength
 * is set.
 */
public class JitterModifier extends Modifier {
    
    private long spread = FixedMath.parse("1.0");
    private long chance = FixedMath.parse("1.0");
    private boolean keepLength = false;
    private int periodMin;
    private int periodMax;
    private int countdown;

    public void setSpread(long range) { spread = range; }
    public void setChance(long value) { chance = value; }
    public void setKeepLength(boolean keep) { keepLength = keep; }
    public void setPeriod(int min, int max) {
        periodMin = min; periodMax = max;
    }

    public void update(SpriteState s) {
        // One countdown is shared by every state this modifier updates, so it drops once per
        // active state rather than once per frame. It starts at 0, so the first call fires.
        countdown--;
        if (countdown < 0) {
            // chance is compared against a random unit value, so it acts as the jitter chance
            if (chance > FixedMath.randomUnit() && !s.velocity.isZero()) {
                long magnitude = 0;
                // The old length is recorded first so that only the direction changes.
                if (keepLength) {
                    magnitude = s.velocity.magnitude();
                }                
                // Random offset in [-spread, spread] on both axes
                long newX = FixedMath.randomRange(-spread, spread);
                long newY = FixedMath.randomRange(-spread, spread);
                TileHit jitter = new TileHit(newX, newY);
                s.velocity.set(jitter);
                if (keepLength) {
                // Rescales the random vector back to the length it had before.
                long scale = FixedMath.divide(magnitude, s.velocity.magnitude());
                s.velocity.scale(scale);
                }
            }
            // Equal bounds give a fixed period.
            countdown = nextPeriod();
        }
    }
    
    private int nextPeriod() {
        if (periodMax != periodMin) {
            return ArrayUtil.randomRange(periodMin, periodMax);
        } else {
            return periodMin;
        }
    }
}
