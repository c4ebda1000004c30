/*
 * Holds one pooled sprite's fixed-point position and velocity, remaining life, color, size, piece
 * index and a counter that bounces at its own speed.
 */
package app.sprite;

import app.core.FixedMath;
import app.core.TileHit;

public class SpriteState {

    public TileHit position;
    public TileHit velocity;
    public int life;
    public int color;
    public int width;
    public int height;
    public int itemIndex;
    public int counter;
    public int speed;
    public boolean active;

    public SpriteState() {
        position = new TileHit();
        velocity = new TileHit();
    }

    public int getX() {
        return (int) FixedMath.toIntRounded(position.x);
    }

    public int getY() {
        return (int) FixedMath.toIntRounded(position.y);
    }

    public void tick() {
        life--;
        // A life of 1 deactivates on the next tick, and a tick that ends a life leaves it at 0.
        if (life <= 0) {
            life = 0;
            active = false;
        }
    }

    public void bounce(int minValue, int maxValue) {
        if (speed == 0) {
            return;
        }
        // Overshoot is clamped and the speed reversed: counter 250 with speed 10 and max 255 gives
        // 255 and speed -10.
        counter += speed;
        if (counter < minValue) {
            counter = minValue;
            speed = -speed;
        } else if (counter > maxValue) {
            counter = maxValue;
            speed = -speed;
        }
    }
}
