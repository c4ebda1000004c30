/*
 * Spawns each state at the motion position plus a random offset inside a bounds rectangle, with
 * color, velocity and life drawn from the Motion ranges.
 */
package app.sprite;

import app.core.ArrayUtil;
import app.core.FixedMath;
import app.core.Rect;

public class ClampedSprite extends Motion {

    private Rect bounds = new Rect();

    public void update(SpriteState state) {
        int posX = x + ArrayUtil.randomRange(bounds.x, bounds.x + bounds.width);
        int posY = y + ArrayUtil.randomRange(bounds.y, bounds.y + bounds.height);
        state.position.x = FixedMath.fromInt(posX);
        state.position.y = FixedMath.fromInt(posY);
        state.color = interpolatedColor();
        applyAngle(state.velocity);
        applyRange(state.velocity);
        state.life = randomLife();
        state.active = true;
    }

    public void setBounds(int x, int y, int w, int h) {
        bounds.setRect(x, y, w, h);
    }

    public void setCenteredSize(int w, int h) {
        // Centres the box on the motion position: setCenteredSize(10, 6) sets bounds (-5, -3, 10,
        // 6).
        setBounds(-w / 2, -h / 2, w, h);
    }
}
