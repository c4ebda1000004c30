package game.anim;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.core.Config;
import app.core.Draw;
import app.core.GameEngine;
import app.core.ResourceLoader2;

/**
 * Plays a short sequence of logo PNGs on a solid background.
 */
public class LogoSlideshow {

    /** Number of logos in the slideshow */
    private byte count;

    /**
     * Display time per logo in milliseconds, measured against System.currentTimeMillis.
     */
    private short[] delays;

    /** Parallel per-logo background color */
    private int[] colors;

    /** Timer snapshot at the moment a logo starts showing. */
    private long startTime;

    /** Delay used by the current logo. */
    private short currentDelay;

    /** Whether a logo is currently being timed. */
    private boolean running;

    /** Current logo image. */
    private Image image;

    /** Current logo index, in [0 .. count-1]. */
    private byte index;

    /** Terminal state — set after the last logo's delay elapses. */
    private boolean finished;

    /**
     * @param count number of logos to show (must match resources)
     * @param delay per-logo default display delay, ms
     * @param color per-logo background color (24-bit RGB)
     */
    public LogoSlideshow(int count, int delay, int color) {
        // Narrowed to byte, unlike the array sizes below.
        this.count = (byte) count;
        delays = new short[count];
        colors = new int[count];
        int i;

        for (i = 0; i < count; i++) {
            delays[i] = (short) delay;
            colors[i] = color;
        }
    }

    /**
     * Convenience ctor — 2-second white-background default.
     */
    public LogoSlideshow(int count) {
        // 2000 ms per logo on a 0xffffff background.
        this(count, 2000, 0x00ffffff);
    }

    /** Restart the slideshow: index=-1, flags cleared, load first logo. */
    public void start() {
        // Starts at -1 so the increment in loadNextLogo lands on 0 and loads logo1.png.
        index = -1;
        finished = false;
        loadNextLogo();
        GameEngine.keys.reset();
    }

    /**
     * Advance to the next logo once the current delay elapses. Sets
     * {@link #finished} after the final logo's delay.
     */
    public void update() {
        // The hold starts only from paint, so time before a logo's first paint does not count.
        if (running && System.currentTimeMillis() - startTime >= currentDelay) {
            endHold();
            // After the last logo the image stays loaded and painting goes on; only isFinished
            // changes.
            if (index >= count - 1) {
                markFinished();
            } else {
                loadNextLogo();
            }
        }
    }

    /**
     * Apply the current logo's background color, then draw the logo
     * centered on the configured point. On the first paint of a new
     * logo that starts the hold timer.
     */
    public void paint(Graphics g) {
        Draw.fillScreen(g, colors[index]);
        if (image != null) {
            // Config.logoX and Config.logoY mark the logo's centre.
            g.drawImage(image, Config.logoX, Config.logoY, Graphics.HCENTER | Graphics.VCENTER);
            // The timer starts on the first successful draw. A null image keeps running false, so
            // update never advances.
            if (!running) {
                beginHold();
            }
        }
    }

    /** Arm the delay timer with the current logo's duration. */
    private void beginHold() {
        startTime = System.currentTimeMillis();
        currentDelay = delays[index];
        running = true;
    }

    /** Cancel the delay timer. */
    private void endHold() {
        running = false;
    }

    /** Load the next logo resource into {@link #image}. */
    private void loadNextLogo() {
        index++;
        // Resource names are 1-based: index 0 loads logo1.png.
        ResourceLoader2 asset = new ResourceLoader2("/r0", false);
        image = asset.loadEntry("logo" + (index + 1) + ".png").getImage();
    }

    /** Sets {@link #finished}. */
    private void markFinished() {
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }
}
