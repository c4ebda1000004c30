package game.anim;

/**
 * Callback invoked when a SpriteAnimator's animation ends.
 */
public interface AnimationListener {
    void onAnimationEnd(SpriteAnimator animator);
}
