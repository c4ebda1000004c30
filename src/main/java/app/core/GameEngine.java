package app.core;

import app.input.Flags;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * 游戏引擎画布
 * 全屏 Canvas：帧循环线程按 frameDelay 重绘，把 MIDP 键码映射成按键位（app.input.Flags），
 * 指针事件也写入 keys。子类的 paint 自己调用 updateState，所以循环不再调用它。
 */
public abstract class GameEngine extends Canvas implements Runnable {
    /** The key state, the same object as Input.current. */
    public static Input keys = Input.current;

    /** Frame period in ms; the intro script sets it for its own pace. */
    public static int frameDelay = 50;

    /** Invincibility frames after the player is hit. */
    public static int hurtFrames = 30;

    // MIDP soft-key and clear-key codes, as MicroEmulator and most phones send them
    private static final int KEY_SOFT1 = -6;
    private static final int KEY_SOFT2 = -7;
    private static final int KEY_CLEAR = -8;
    private static final int KEY_ESCAPE = 27;

    /** Off-screen buffer kept by the subclass; dropped on pause. */
    protected Image frameBuffer;

    private Thread thread;

    /**
     * Called on every startApp, also when resuming: starts the frame loop if it is not running.
     */
    public void start() {
        setFullScreenMode(true);
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
        onResume();
    }

    /** Stops the frame loop; start resumes it. */
    public void pause() {
        thread = null;
        onPause();
    }

    public void destroy() {
        thread = null;
    }

    /** Called from start; drops keys held across the pause. */
    public void onResume() {
        keys.reset();
    }

    /** Called from pause. */
    public void onPause() {
    }

    /** Game logic for one frame, run by the subclass's paint. */
    protected abstract void updateState();

    /**
     * Each pass polls the keys and paints one frame, padded to frameDelay; a pass that took longer
     * only yields.
     */
    public void run() {
        Thread current = Thread.currentThread();
        while (thread == current) {
            long begin = System.currentTimeMillis();
            keys.poll();
            repaint();
            serviceRepaints();
            long delta = System.currentTimeMillis() - begin;
            try {
                if (delta < frameDelay) {
                    Thread.sleep(frameDelay - delta);
                } else {
                    Thread.yield();
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Digits 2, 4, 6, 8 and 5 also give the matching game action, as on a phone keypad; other
     * keys use getGameAction.
     */
    protected long toKeyBits(int keyCode) {
        switch (keyCode) {
            case KEY_NUM0:
                return Flags.NUM0;
            case KEY_NUM1:
                return Flags.NUM1;
            case KEY_NUM2:
                return Flags.NUM2 | Flags.UP;
            case KEY_NUM3:
                return Flags.NUM3;
            case KEY_NUM4:
                return Flags.NUM4 | Flags.LEFT;
            case KEY_NUM5:
                return Flags.NUM5 | Flags.FIRE;
            case KEY_NUM6:
                return Flags.NUM6 | Flags.RIGHT;
            case KEY_NUM7:
                return Flags.NUM7;
            case KEY_NUM8:
                return Flags.NUM8 | Flags.DOWN;
            case KEY_NUM9:
                return Flags.NUM9;
            case KEY_STAR:
                return Flags.STAR;
            case KEY_POUND:
                return Flags.POUND;
            case KEY_SOFT1:
                return Flags.LEFT_SOFT;
            case KEY_SOFT2:
                return Flags.RIGHT_SOFT;
            case KEY_CLEAR:
                return Flags.CLEAR;
            case KEY_ESCAPE:
                return Flags.ESCAPE;
            default:
                break;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return Flags.UP;
            case DOWN:
                return Flags.DOWN;
            case LEFT:
                return Flags.LEFT;
            case RIGHT:
                return Flags.RIGHT;
            case FIRE:
                return Flags.FIRE;
            default:
                return 0L;
        }
    }

    protected void keyPressed(int keyCode) {
        keys.keyDown(toKeyBits(keyCode));
    }

    protected void keyReleased(int keyCode) {
        keys.keyUp(toKeyBits(keyCode));
    }

    protected void keyRepeated(int keyCode) {
        keys.keyRepeat(toKeyBits(keyCode));
    }

    protected void pointerPressed(int x, int y) {
        if (Config.hasPointerInput) {
            keys.pointer(x, y, true);
        }
    }

    protected void pointerDragged(int x, int y) {
        if (Config.hasPointerInput) {
            keys.pointer(x, y, true);
        }
    }

    protected void pointerReleased(int x, int y) {
        if (Config.hasPointerInput) {
            keys.pointer(x, y, false);
        }
    }
}
