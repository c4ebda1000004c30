/*
 * Spawns every state at the fixed motion position, with velocity, color and life drawn from the
 * inherited Motion ranges.
 */
package app.sprite;

import app.core.FixedMath;

public class PositionedSprite extends Motion {

    public void update(SpriteState state) {
        state.position.x = FixedMath.fromInt(x);
        state.position.y = FixedMath.fromInt(y);
        state.color = interpolatedColor();
        applyAngle(state.velocity);
        applyRange(state.velocity);
        state.life = randomLife();
        state.active = true;
    }
}
