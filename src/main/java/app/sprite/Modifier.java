/*
 * Per-frame step that SpriteManager applies, while enabled, to each active state.
 */
package app.sprite;

public abstract class Modifier {
    protected boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public abstract void update(SpriteState effect);
}
