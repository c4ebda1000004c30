package app.core;

/**
 * 设备与布局配置
 * 只读的静态常量：240x320 屏幕、设备编号和各种开关。
 */
public final class Config {
    // 屏幕
    public static final int screenWidth = 240;
    public static final int screenHeight = 320;
    public static final int centerX = screenWidth / 2;
    public static final int centerY = screenHeight / 2;
    /** Baseline of the "paused" text and GameCanvas.screenTop. */
    public static final int topY = centerY;
    /** Centre point of the start logos. */
    public static final int logoX = centerX;
    public static final int logoY = centerY;

    // 布局
    /** Where ItemLayer places its emitters, from the map view. */
    public static final int offsetX = centerX;
    public static final int offsetY = centerY;
    public static final int baseY = screenHeight;
    public static final int sizeX = screenWidth;
    /** Start position of the menu walker. */
    public static final int startX = centerX;
    public static final int startY = centerY;
    /** Tile size in pixels. */
    public static final int cellSize = 16;
    /** Walker slide distances: one screen. */
    public static final int horizontalGap = screenWidth;
    public static final int verticalGap = screenHeight;
    /** Thickness of the HUD bar. */
    public static final int barSpacing = 4;

    // 设备编号：13 is the 240x320 layout (StartScreen.layoutSizes centres it like the default)
    public static final int platformId = 13;

    // 开关
    public static final boolean useAlpha = true;
    public static final boolean enabled = true;
    public static final boolean lowEnd = false;
    public static final boolean swapSoftKeys = false;
    public static final boolean mirroredKeys = false;
    /** false: pauseApp and startApp pause and resume through onPause and onResume. */
    public static final boolean pauseOnHide = false;
    public static final boolean hasPointerInput = true;
    public static final boolean vibrationEnabled = true;
    public static final boolean altKeys = false;
    /** true: the options screen has two rows, the sound switch and the volume 0..5. */
    public static final boolean altLayout = true;
    public static final boolean tutorialMode = false;
    public static final boolean useGradient = true;
    public static final boolean drawBehindMenu = true;
    public static final boolean debug = false;

    private Config() {
    }
}
