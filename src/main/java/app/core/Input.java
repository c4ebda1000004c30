package app.core;

/**
 * 按键与触摸状态
 * GameEngine 在事件线程里写入按键位（见 app.input.Flags），每帧 poll 一次，
 * 游戏代码按掩码查询：任一位匹配即为真。
 */
public class Input {
    /** The one key state; GameEngine.keys refers to it too. */
    public static Input current = new Input();

    /** A second press within this many frames is a tap (double press). */
    private static final int TAP_FRAMES = 6;

    // Written by key events between polls
    private long down;
    private long pressedSincePoll;
    private long releasedSincePoll;
    private long repeatedSincePoll;

    // Latched by poll for the current frame
    private long pressed;
    private long released;
    private long repeated;
    private long tapped;

    private long lastPressed;
    private int tapTimer;

    // Pointer
    private boolean pointerDown;
    private boolean pointerPressedSincePoll;
    private boolean pointerActive;
    private int pointerX;
    private int pointerY;

    public synchronized void keyDown(long bits) {
        down |= bits;
        pressedSincePoll |= bits;
    }

    public synchronized void keyUp(long bits) {
        down &= ~bits;
        releasedSincePoll |= bits;
    }

    public synchronized void keyRepeat(long bits) {
        repeatedSincePoll |= bits;
    }

    public synchronized void pointer(int x, int y, boolean isDown) {
        pointerX = x;
        pointerY = y;
        pointerDown = isDown;
        if (isDown) {
            pointerPressedSincePoll = true;
        }
    }

    /**
     * Latches what happened since the last poll as this frame's presses and releases. A key
     * pressed again within TAP_FRAMES frames of its last press is also tapped.
     */
    public synchronized void poll() {
        pressed = pressedSincePoll;
        released = releasedSincePoll;
        repeated = pressedSincePoll | repeatedSincePoll;
        pressedSincePoll = 0L;
        releasedSincePoll = 0L;
        repeatedSincePoll = 0L;

        tapped = 0L;
        if (tapTimer > 0) {
            tapTimer--;
            tapped = pressed & lastPressed;
        }
        if (pressed != 0L) {
            lastPressed = tapped != 0L ? 0L : pressed;
            tapTimer = TAP_FRAMES;
        }

        pointerActive = pointerDown || pointerPressedSincePoll;
        pointerPressedSincePoll = false;
    }

    /** Pressed this frame: one press gives one step (menus, jump, attack). */
    public synchronized boolean wasPressed(long mask) {
        return (pressed & mask) != 0L;
    }

    /** Down now, or pressed this frame and already let go: walking, running and charging last while it holds. */
    public synchronized boolean isDown(long mask) {
        return ((down | pressed) & mask) != 0L;
    }

    /** Pressed or auto-repeated this frame. */
    public synchronized boolean isRepeated(long mask) {
        return (repeated & mask) != 0L;
    }

    public synchronized boolean isTapped(long mask) {
        return (tapped & mask) != 0L;
    }

    public synchronized boolean wasReleased(long mask) {
        return (released & mask) != 0L;
    }

    public synchronized boolean isAnyDown() {
        return (down | pressed) != 0L;
    }

    public synchronized boolean anyPressed() {
        return pressed != 0L;
    }

    /** Forgets the masked keys, so they need a fresh press. */
    public synchronized void clear(long mask) {
        down &= ~mask;
        pressed &= ~mask;
        repeated &= ~mask;
        tapped &= ~mask;
        pressedSincePoll &= ~mask;
        repeatedSincePoll &= ~mask;
    }

    public synchronized void reset() {
        clear(-1L);
        released = 0L;
        releasedSincePoll = 0L;
        lastPressed = 0L;
        tapTimer = 0;
        pointerDown = false;
        pointerPressedSincePoll = false;
        pointerActive = false;
    }

    /** The pointer is down, or was pressed this frame. */
    public synchronized boolean isActive() {
        return pointerActive;
    }

    public synchronized boolean contains(int x, int y, int w, int h) {
        return pointerX >= x && pointerX < x + w && pointerY >= y && pointerY < y + h;
    }
}
