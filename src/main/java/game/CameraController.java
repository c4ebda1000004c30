/*
 * Moves a viewport each frame, either tracking a Mover within screen margins or stepping toward a
 * fixed point, then clamps the area and ticks the shaker. The margins are static and shared by
 * every instance. readSettings must run before following, because the shift limits come from those
 * margins and the configured screen size. follow sets mode 1 and moveTo sets mode 2; update
 * dispatches on that mode, and with mode 0 it only clamps and shakes.
 */
package game;

import app.core.Config;
import app.tilemap.Shaker;
import app.tilemap.Viewport;
import game.actor2.Mover;

import java.io.DataInputStream;
import java.io.IOException;

public class CameraController {

    private static short marginLeft;
    private static short marginTop;
    private static short marginBottom;
    private static short maxLeftShift;
    private static short maxTopShift;
    private static short maxBottomShift;

    private byte mode;
    private Viewport view;
    private ClippedBox area;
    private Shaker shaker;
    private Mover target;

    /**
     * Top-left view position for mode 2, already moved back by half the view size and clamped by
     * clampTarget.
     */
    private int targetX;
    private int targetY;
    private int stepX;
    private int stepY;
    /**
     * Cleared by clampTarget and set once stepping reaches the target or an instant moveTo jumps
     * there.
     */
    private boolean arrived;

    public static void readSettings(DataInputStream in) throws IOException {
        marginLeft = in.readShort();
        marginTop = in.readShort();
        marginBottom = in.readShort();
        // Each max shift is the screen size minus one margin. Example: screenWidth 240 and
        // marginLeft 80 give maxLeftShift 160.
        maxLeftShift = (short) (Config.screenWidth - marginLeft);
        maxTopShift = (short) (Config.screenHeight - marginTop);
        maxBottomShift = (short) (Config.screenHeight - marginBottom);
    }

    public CameraController(Viewport view, ClippedBox area, Shaker shaker) {
        this.view = view;
        this.area = area;
        this.shaker = shaker;
    }

    public void update() {
        if (mode == 1) {
            scrollToTarget();
        } else if (mode == 2) {
            stepTowardTarget();
        }
        finish();
    }

    public void follow(Mover target, boolean center) {
        mode = 1;
        this.target = target;
        // Centering jumps the area's viewport at once instead of scrolling there.
        if (center) {
            int viewX = followViewX();
            int viewY = followViewY();
            area.getViewport().jumpTo(viewX, viewY);
        }
    }

    private void scrollToTarget() {
        // Horizontal scrolling runs once per movement the target flags, since the flag is cleared
        // here; vertical placement is sampled every frame.
        if (target.movedX) {
            moveHorizontal();
            target.movedX = false;
        }
        moveVertical();
    }

    private void moveHorizontal() {
        if (!area.canScrollX()) {
            return;
        }
        short prevX = target.getPrevX();
        int posX = target.getPosX();
        int delta = posX - prevX;
        // the view leads the target by twice its movement, kept within the margins
        int newX = view.getPosX() + delta * 2;
        // Example with marginLeft 80: view at 100 and a target moving from 100 to 104 give newX
        // 108, leaving the target at -4 inside the view, so newX becomes 24. A zero delta leaves
        // the view unchanged.
        if (delta > 0) {
            if (posX - newX < marginLeft) {
                newX = posX - marginLeft;
            }
        } else if (delta < 0 && posX - newX > maxLeftShift) {
            newX = posX - maxLeftShift;
        }
        view.setPosX(newX);
    }

    private void moveVertical() {
        int viewY = followViewY();
        view.pushYSample(viewY);
    }

    public void moveTo(int px, int py, int sx, int sy, boolean instant) {
        mode = 2;
        this.targetX = px;
        this.targetY = py;
        this.stepX = sx;
        this.stepY = sy;
        // px and py name the point to center on; clampTarget turns them into a top-left position
        // inside the area.
        clampTarget();
        if (instant) {
            area.getViewport().jumpTo(this.targetX, this.targetY);
            arrived = true;
        }
    }

    public boolean isFinished() {
        return arrived;
    }

    private void clampTarget() {
        int viewWidth = view.getViewWidth();
        int viewHeight = view.getViewHeight();
        // Example: a 240 wide view and px 500 give 380; with maxX 560, 380 + 240 passes it, so
        // targetX becomes 320.
        targetX -= viewWidth / 2;
        targetY -= viewHeight / 2;
        int minX = area.getMinX();
        int maxX = area.getMaxX();
        int minY = area.getMinY();
        int maxY = area.getMaxY();
        if (targetX < minX) {
            targetX = minX;
        } else if (targetX + viewWidth > maxX) {
            targetX = maxX - viewWidth;
        }
        if (targetY < minY) {
            targetY = minY;
        } else if (targetY + viewHeight > maxY) {
            targetY = maxY - viewHeight;
        }
        int currentX = view.getPosX();
        int currentY = view.getPosY();
        view.jumpTo(currentX, currentY);
        arrived = false;
    }

    private void stepTowardTarget() {
        if (arrived) {
            return;
        }
        int currentX = view.getPosX();
        int currentY = view.getPosY();
        // Each axis moves by its own step and is clipped so it never overshoots; an axis already
        // on target stays put.
        if (currentX < targetX) {
            currentX += stepX;
            if (currentX > targetX) {
                currentX = targetX;
            }
        } else if (currentX > targetX) {
            currentX -= stepX;
            if (currentX < targetX) {
                currentX = targetX;
            }
        }
        if (currentY < targetY) {
            currentY += stepY;
            if (currentY > targetY) {
                currentY = targetY;
            }
        } else if (currentY > targetY) {
            currentY -= stepY;
            if (currentY < targetY) {
                currentY = targetY;
            }
        }
        view.setPosX(currentX);
        view.setPosY(currentY);
        // arrived is set only when both axes match, so a zero step on an axis still off target
        // keeps it false.
        if (currentX == targetX && currentY == targetY) {
            view.jumpTo(targetX, targetY);
            arrived = true;
        }
    }

    private void finish() {
        area.clamp();
        if (shaker.isRunning()) {
            shaker.tick();
        }
    }

    private int followViewX() {
        short limit = marginLeft;
        // Direction 3 uses the wider left shift, placing the target farther from the left edge;
        // otherwise it sits marginLeft from it.
        if (target.getDirection() == 3) {
            limit = maxLeftShift;
        }
        return target.getPosX() - limit;
    }

    private int followViewY() {
        short limit = maxTopShift;
        // An idle target uses the bottom shift, any other the top shift.
        if (target.isIdle()) {
            limit = maxBottomShift;
        }
        return target.getPosY() - limit;
    }
}
