/*
 * Runs two front-end screen flows. The boolean constructor plays the intro: a logo for 1.5 s,
 * then, in the full version, a yes/no sound prompt, then an icon animation stepped through the
 * script table until the INTRO_END state that isFinished reports. The Rect constructor starts the
 * exit flow instead, a set of prompt screens that can open the game channel, return to the title,
 * or save and exit. Callers call update and paint each frame; both dispatch on state, and the logo
 * screen advances from paint. Images come from the "/r0" archive on demand and are dropped when
 * the intro ends.
 */
package game.actor2;

import app.core.Config;
import app.core.Draw;
import app.core.GameEngine;
import app.core.PlatformLauncher;
import app.core.Rect;
import app.core.ResourceEntry;
import app.core.ResourceLoader2;
import app.input.Flags;
import game.GameCanvas;
import game.GameMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class StartScreen {
    /**
     * Added to the logo height in drawLogo.
     */
    private static final int LOGO_CAP = 0;
    private static final int MENU_LINE_SPACING = 2;
    /**
     * LINE_COLOR_H is the text fill and LINE_COLOR_L the outline for the prompt lines and button
     * labels.
     */
    private static final int LINE_COLOR_H = 0xF0F038;
    private static final int LINE_COLOR_L = 0x803828;

    /**
     * Vertical offsets that script rows index into, added to the icon row's center Y; it must stay
     * declared above script, whose initializer reads it.
     */
    private short[] array = new short[]{
            16, 14, 5, 1, -3, -2, 2
    };
    /**
     * Set true when the sound prompt is answered with OK, and false when it is answered with BACK.
     */
    public boolean downloading = false;
    private boolean fullVersion;
    private byte state;
    private Image logoImage;
    private Image yesImage;
    private Image noImage;
    private Image yesNoImage;
    private Image lineImage;
    private Image blankImage;
    private Image lockImage;
    private Image bgImage;
    private Image[] logoImages;
    /**
     * Created by startSound and closed in freeImages.
     */
    private Player sound;
    /**
     * Despite its name, holds GameEngine.frameDelay while the animation runs; restoreFont writes
     * it back.
     */
    private int savedFontSize;
    private boolean timerRunning = false;
    private long startTime;
    private int delay;
    /**
     * The script row being shown; it only grows, and reaching script.length ends the intro.
     */
    private int frameIndex = 0;
    /**
     * The box the three icons are laid out in, set by layoutSizes.
     */
    private Rect area;
    private boolean imagesLoaded;
    private boolean logoLoaded;
    /**
     * Height reserved at the bottom for the sound prompt controls, or LOGO_CAP when there are
     * none; drawLogo centers the logo in the rest of the screen.
     */
    private int logoX;
    /**
     * Inset of the yes and no images from the screen sides.
     */
    private int gap = 2;
    private int bottomMargin = 2;
    private int spacing = 4;
    private int buttonSpacing = 4;
    private int logoY;
    private int lineY;
    private int iconY;
    /**
     * INTRO_END has no update or paint branch; it only marks the end of the intro.
     */
    private static final byte
            INTRO_SHOW = 1,
            SOUND = 2,
            INTRO_ANIM = 3,
            INTRO_END = 4,
            SHOW_EXIT_CONFIRM = 5,
            WAIT_EXIT = 6,
            SHOW_MORE_GAMES = 7;

    /**
     * The area the prompt lines are centered in, set from the constructor's Rect.
     */
    public Rect textArea;
    /**
     * Set only by loadLastImage; drawLastImage draws nothing while it is null.
     */
    private Image lastImage;

    public StartScreen(boolean fullVersion) {
        this.fullVersion = fullVersion;
        // Images must be loaded before computeLayout, which reads the heights of the full
        // version's button images.
        loadMainImages();
        layoutSizes();
        computeLayout();
        setState(INTRO_SHOW);
    }

    // Places the icon area over bg.png for each screen layout.
    private void layoutSizes() {
        // In the default case on a 240x320 screen, x = (240 - 156) >> 1 = 42 and y = (320 - 112)
        // >> 1 = 104. The other cases apply fixed offsets from the screen center for each
        // Config.platformId.
        int w = 156;
        int h = 112;
        int x, y;
        switch (Config.platformId) {
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
                x = 9 + Config.centerX - 88;
                y = 58 + Config.centerY - 110;
                break;
            case 8:
                x = 26 + Config.centerX - 104;
                y = 36 + Config.centerY - 104;
                break;
            case 10:
            case 11:
            case 13:
                x = 42 + Config.centerX - 120;
                y = 95 + Config.centerY - 160;
                break;
            case 12:
                x = 82 + Config.centerX - 160;
                y = 58 + Config.centerY - 120;
                break;
            default:
                x = Config.screenWidth - w >> 1;
                y = Config.screenHeight - h >> 1;
                break;
        }
        area = new Rect(x, y, w, h);
    }

    private void loadMainImages() {
        // The lite version loads only the logo, so the yes and no images stay null and only the
        // full version's paths may use them.
        if (imagesLoaded) {
            return;
        }
        ResourceLoader2 archive = new ResourceLoader2("/r0", false);
        String[] names = null;

        if (fullVersion) {
            names = new String[]{"gameLogo.png", "yes.png", "no.png", "yesorno.png", "line.png"};
            ResourceEntry[] entries = archive.loadEntries(names);
            logoImage = entries[0].getImage();
            yesImage = entries[1].getImage();
            noImage = entries[2].getImage();
            yesNoImage = entries[3].getImage();
            lineImage = entries[4].getImage();
        } else {
            names = new String[1];
            names[0] = "gameLogo.png";
            ResourceEntry[] entries = archive.loadEntries(names);
            logoImage = entries[0].getImage();
        }
        imagesLoaded = true;
    }

    private void loadMenuImages() {
        if (logoLoaded) {
            return;
        }
        ResourceLoader2 archive = new ResourceLoader2("/r0", false);
        String[] names = null;

        // Loads logo0.png to logo5.png into logoImages, then the background and the two images
        // that index-5 slots use.
        int count = 6;
        names = new String[count];
        logoImages = new Image[count];
        for (int i = 0; i < names.length; i++) {
            names[i] = new StringBuffer().append("logo").append(i).append(".png").toString();
        }
        ResourceEntry[] entries = archive.loadEntries(names);
        for (int i = 0; i < entries.length; i++) {
            logoImages[i] = entries[i].getImage();
        }
        names = new String[3];
        names[0] = "bg.png";
        names[1] = "logo51.png";
        names[2] = "logo52.png";
        entries = archive.loadEntries(names);
        bgImage = entries[0].getImage();
        blankImage = entries[1].getImage();
        lockImage = entries[2].getImage();
        // Also switches the frame delay to the animation speed, so every path into INTRO_ANIM
        // passes through here first.
        applyDefaultFont();
        logoLoaded = true;
    }

    /**
     * Closing the player ends the intro music, so it lasts only as long as the animation.
     */
    public void freeImages() {
        logoImage = null;
        bgImage = null;
        logoImages = null;
        blankImage = null;
        lockImage = null;
        if (sound != null) {
            sound.close();
            sound = null;
        }
    }

    /**
     * Any exception is printed and leaves sound unset or partly set up, and playSound does nothing
     * while sound is null. The volume is set to 60 only when the player exposes a VolumeControl.
     */
    private void startSound() {
        try {
            sound = new ResourceLoader2("/r0", false).loadEntry("sound.mid").createPlayer();
            sound.realize();
            sound.prefetch();
            VolumeControl vc = (VolumeControl) ((Controllable) sound).getControl("VolumeControl");
            if (vc != null) {
                vc.setLevel(60);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playSound() {
        try {
            if (sound != null) {
                sound.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyDefaultFont() {
        savedFontSize = GameEngine.frameDelay;
        GameEngine.frameDelay = speed;
    }

    private void restoreFont() {
        GameEngine.frameDelay = savedFontSize;
    }

    /**
     * A one-shot timer shared by the logo wait and the animation. The first call records the time
     * and ms and returns false; later calls ignore their own ms and return true, resetting the
     * timer, once the recorded delay has passed. Example: waitElapsed(500) at 0 ms returns true on
     * the first call at or after 500 ms.
     */
    private boolean waitElapsed(int ms) {
        if (!timerRunning) {
            startTime = System.currentTimeMillis();
            delay = ms;
            timerRunning = true;
        } else if (System.currentTimeMillis() - startTime >= delay) {
            timerRunning = false;
            return true;
        }
        return false;
    }

    private void drawLogo(Graphics g) {
        // Example: screen height 320, logoX 50 and logo height 60 put the logo's top at (320 - 50
        // - 60) / 2 = 105.
        int baseH = logoImage.getHeight() + LOGO_CAP;
        int h = (Config.screenHeight - logoX - baseH) / 2;
        g.drawImage(logoImage, Config.centerX, h, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Only stores the state; the next update and paint dispatch on it.
     */
    public void setState(byte state) {
        this.state = state;
        switch (this.state) {
            case INTRO_SHOW:
                break;
            case SOUND:
                break;
            case INTRO_ANIM:
                break;
            case INTRO_END:
                break;
            default:
                break;
        }
    }

    /**
     * Handles keys for each state; the logo screen takes no input and advances from paint.
     */
    public void update() {
        switch (state) {
            case SOUND:
                handleSoundState();
                break;
            case INTRO_ANIM:
                updateAnimation();
                break;
            case SHOW_EXIT_CONFIRM:
                handleChannelAction();
                break;
            case WAIT_EXIT:
                handleNewGameAction();
                break;
            case SHOW_MORE_GAMES:
                handleSaveAction();
                break;
            default:
                break;
        }
    }

    public void paint(Graphics g) {
        switch (state) {
            case INTRO_SHOW:
                paintLogoScreen(g);
                // The state changes during paint, so the new state is first painted on the next
                // frame.
                waitThenNext();
                break;
            case SOUND:
                paintDefaultScreen(g);
                break;
            case INTRO_ANIM:
                paintAnimation(g);
                break;
            case SHOW_EXIT_CONFIRM:
                paintExitConfirm(g);
                break;
            case WAIT_EXIT:
                paintExitScreen(g);
                break;
            case SHOW_MORE_GAMES:
                paintMoreGames(g);
                break;
            default:
                break;
        }
    }

    private void waitThenNext() {
        if (waitElapsed(1500)) {
            if (fullVersion) {
                setState(SOUND);
            } else {
                loadMenuImages();
                setState(INTRO_ANIM);
            }
        }
    }

    private void paintLogoScreen(Graphics g) {
        Draw.drawBackdrop(g);
        drawLogo(g);
    }

    private void handleSoundState() {
        // Both answers load the menu images and start the animation, but only OK creates and
        // starts the music.
        if (GameEngine.keys.isDown(Flags.OK) || GameCanvas.getInstance().isKeyPressed(Flags.OK)) {
            downloading = true;
            loadMenuImages();
            startSound();
            playSound();
            setState(INTRO_ANIM);
        } else if (GameEngine.keys.isDown(Flags.BACK) || GameCanvas.getInstance().isKeyPressed(Flags.BACK)) {
            downloading = false;
            loadMenuImages();
            setState(INTRO_ANIM);
        }
    }

    private void paintDefaultScreen(Graphics g) {
        Draw.drawBackdrop(g);
        drawLogo(g);
        paintButtons(g);
    }

    private void computeLayout() {
        if (fullVersion) {
            // Stacks the bottom controls upward. Example: height 320, no.png 16 high, line.png 4
            // high and yesorno.png 20 high give iconY 318, lineY 298, logoY 290 and logoX = 320 -
            // 290 + 20 = 50.
            iconY = Config.screenHeight - bottomMargin;
            lineY = iconY - noImage.getHeight() - spacing;
            logoY = lineY - lineImage.getHeight() - buttonSpacing;
            logoX = Config.screenHeight - logoY + yesNoImage.getHeight();
        } else {
            logoX = LOGO_CAP;
        }
    }

    private void paintButtons(Graphics g) {
        int left = gap;
        int right = Config.screenWidth - gap;
        // With swapSoftKeys, the yes and no images trade sides.
        if (Config.swapSoftKeys) {
            g.drawImage(yesImage, right, iconY, Graphics.RIGHT | Graphics.BOTTOM);
            g.drawImage(noImage, left, iconY, Graphics.LEFT | Graphics.BOTTOM);
        } else {
            g.drawImage(yesImage, left, iconY, Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(noImage, right, iconY, Graphics.RIGHT | Graphics.BOTTOM);
        }
        // Tiles line.png across the full width; the last copy may run past the right edge.
        for (int i = 0; i * lineImage.getWidth() < Config.screenWidth; i++) {
            g.drawImage(lineImage, i * lineImage.getWidth(), lineY, Graphics.LEFT | Graphics.BOTTOM);
        }
        g.drawImage(yesNoImage, Config.centerX, logoY, Graphics.HCENTER | Graphics.BOTTOM);
    }

    private void updateAnimation() {
        // Element 6 of the row is its time in ms, e.g. 500 for the first row.
        if (waitElapsed(script[frameIndex][6])) {
            frameIndex++;
        }
        // Checked in the same call as the increment, so paint never indexes script past its end;
        // leaving INTRO_ANIM also stops paintIcons from running.
        if (frameIndex >= script.length) {
            setState(INTRO_END);
            restoreFont();
            freeImages();
        }
    }

    private void paintAnimation(Graphics g) {
        Draw.drawBackdrop(g);
        g.drawImage(bgImage, Config.centerX, Config.centerY, Graphics.HCENTER | Graphics.VCENTER);
        paintIcons(g);
    }

    private void paintIcons(Graphics g) {
        int y = area.getCenterY();
        int anchor = Graphics.HCENTER | Graphics.VCENTER;
        for (int i = 0; i < 3; i++) {
            // Splits the area into three equal columns and centers a slot in each. With width 156,
            // the slot centers are at area x + 26, + 78 and + 130.
            int x = area.getX() + (area.getWidth() / 6) + i * (area.getWidth() / 3);
            // An index of -1 leaves the slot empty for that row.
            if (script[frameIndex][i * 2] != -1) {
                // For index 5, an offset equal to steps[3] matches no branch, so the slot is blank
                // for that row.
                if (script[frameIndex][i * 2] == 5) {
                    int[] off = new int[]{0, 0, 0};
                    if (script[frameIndex][i * 2 + 1] == steps[0]) {
                        g.drawImage(blankImage, x + off[i], y, anchor);
                    } else if (script[frameIndex][i * 2 + 1] == steps[1]) {
                        g.drawImage(logoImages[script[frameIndex][i * 2]], x, y, anchor);
                    } else if (script[frameIndex][i * 2 + 1] == steps[2]) {
                        g.drawImage(lockImage, x + off[i], y, anchor);
                    }
                } else {
                    // Any other index draws logoImages[index] shifted down by its offset, e.g. row
                    // 0 draws image 2 at the center y + 2.
                    g.drawImage(logoImages[script[frameIndex][i * 2]],
                            x,
                            y + script[frameIndex][i * 2 + 1],
                            anchor);
                }
            }
        }
    }

    /**
     * Starts the exit flow without loading any images, so lastImage shows only after
     * loadLastImage.
     */
    public StartScreen(Rect region) {
        setTextArea(region);
        setState(SHOW_EXIT_CONFIRM);
    }

    public static void drawCenteredLines(Graphics g, String[] lines, Rect bounds, int lineH, int gap) {
        // The gap goes only between lines. Example: 3 lines, lineH 16, gap 2 gives totalH 52, and
        // a 200-high area at y 0 gives startY 74. With no lines, nothing is drawn.
        int totalH = lines.length * (lineH + gap) - gap;
        int startY = bounds.y + ((bounds.height - totalH) >> 1);
        int cx = bounds.getCenterX();

        int y = startY;
        for (int i = 0; i < lines.length; i++) {
            Draw.drawString(g, lines[i], cx, y, Graphics.TOP | Graphics.HCENTER);
            y += (lineH + gap);
        }
    }

    private static final String[] visitPrompts = new String[]{"你确定要访问", "游戏频道", "并退出游戏吗？"};
    private static final String[] exitPrompts = new String[]{"确认退出"};

    /**
     * Effect 2 is turned on with the line colors just for these lines and reset to 0 afterwards;
     * the colors stay set.
     */
    private void drawMenuList(Graphics g, String[] lines) {
        int lineH = Draw.lineHeight;
        Draw.setTextEffect(2);
        Draw.setTextColor(LINE_COLOR_H);
        Draw.setOutlineColor(LINE_COLOR_L);
        drawCenteredLines(g, lines, textArea, lineH, MENU_LINE_SPACING);
        Draw.setTextEffect(0);
    }

    public void setTextArea(Rect region) {
        textArea = new Rect(region);
    }

    /**
     * Loads last.png once; after freeLastImage it can be loaded again.
     */
    public void loadLastImage() {
        if (lastImage == null) {
            ResourceLoader2 archive = new ResourceLoader2("/r0", false);
            lastImage = archive.loadEntry("last.png").getImage();
        }
    }

    public void freeLastImage() {
        lastImage = null;
    }

    public void openChannel() {
        openWebsite();
    }

    private void handleChannelAction() {
        // OK opens the channel and leaves the state unchanged; BACK returns to the title screen.
        if (GameEngine.keys.wasPressed(Flags.OK) || GameCanvas.getInstance().isKeyPressed(Flags.OK)) {
            openChannel();
        } else if (GameEngine.keys.wasPressed(Flags.BACK) || GameCanvas.getInstance().isKeyPressed(Flags.BACK)) {
            GameCanvas.getInstance().showTitle();
        }
    }

    private void paintExitConfirm(Graphics g) {
        Draw.drawBackdrop(g);
        drawLastImage(g);
        drawMenuList(g, visitPrompts);
        drawTwoButtons(g, "确认", "返回");
    }

    /**
     * Left soft or fire goes back through showTitle. Right soft, clear or escape go on to the
     * more-games screen. paintExitScreen labels the left key "否" and the right key "是".
     */
    private void handleNewGameAction() {
        if (GameEngine.keys.wasPressed(Flags.LEFT_SOFT | Flags.FIRE)
                || GameCanvas.getInstance().isKeyPressed(Flags.OK)) {
            GameCanvas.getInstance().showTitle();
        } else if (GameEngine.keys.wasPressed(Flags.RIGHT_SOFT | Flags.CLEAR | Flags.ESCAPE)
                || GameCanvas.getInstance().isKeyPressed(Flags.BACK)) {
            setState(SHOW_MORE_GAMES);
        }
    }

    private void paintExitScreen(Graphics g) {
        Draw.drawBackdrop(g);
        drawMenuList(g, exitPrompts);
        drawTwoButtons(g, "否", "是");
    }

    /**
     * OK opens the channel, and BACK saves and exits through the canvas.
     */
    private void handleSaveAction() {
        if (GameEngine.keys.wasPressed(Flags.OK) || GameCanvas.getInstance().isKeyPressed(Flags.OK)) {
            openChannel();
        } else if (GameEngine.keys.wasPressed(Flags.BACK) || GameCanvas.getInstance().isKeyPressed(Flags.BACK)) {
            GameCanvas.getInstance().saveAndExit();
        }
    }

    private static final String[] moreGamesLabels = new String[]{"更多精彩游戏", "尽在游戏频道", "wap.portal.example"};

    private void paintMoreGames(Graphics g) {
        Draw.drawBackdrop(g);
        drawLastImage(g);
        drawMenuList(g, moreGamesLabels);
        drawTwoButtons(g, "确认", "退出");
    }

    /**
     * Labels sit 2 pixels in from the bottom corners; with swapSoftKeys, the left text goes to the
     * right corner and the right text to the left.
     */
    public void drawTwoButtons(Graphics g, String leftText, String rightText) {
        int leftX, leftAnchor, rightX, rightAnchor;
        if (Config.swapSoftKeys) {
            leftX = Config.screenWidth - 2;
            leftAnchor = Graphics.RIGHT | Graphics.BOTTOM;
            rightX = 2;
            rightAnchor = Graphics.LEFT | Graphics.BOTTOM;
        } else {
            rightX = Config.screenWidth - 2;
            rightAnchor = Graphics.RIGHT | Graphics.BOTTOM;
            leftX = 2;
            leftAnchor = Graphics.LEFT | Graphics.BOTTOM;
        }
        int btnY = Config.screenHeight - 2;
        Draw.drawText(g, rightText, rightX, btnY, LINE_COLOR_H, LINE_COLOR_L, rightAnchor);
        Draw.drawText(g, leftText, leftX, btnY, LINE_COLOR_H, LINE_COLOR_L, leftAnchor);
    }

    /**
     * Passes the fixed address to PlatformLauncher together with the midlet instance.
     */
    private void openWebsite() {
        String url = "http://games.portal.example/go";
        if (url != null) {
            PlatformLauncher.getInstance().launch(GameMidlet.getInstance(), url);
        }
    }

    private void drawLastImage(Graphics g) {
        if (lastImage != null) {
            g.drawImage(lastImage, Config.centerX, Config.centerY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * applyDefaultFont assigns this to GameEngine.frameDelay. Most script rows also use it as their
     * time in ms.
     */
    private static short speed = 40;
    /**
     * Offsets that index-5 slots are matched against; paintIcons picks an image by equality with
     * these values, so changing one changes which image shows. It must stay declared above script.
     */
    private short[] steps = new short[]{
            18, 15, -2, 0
    };

    // Each row: three (image index, y offset) pairs, then the frame time in ms.
    // Index -1 leaves the slot empty; index 5 picks logo51, logo5 or logo52 by its offset.
    private short[][] script = new short[][]{
            {2, array[0x06], 0, array[0x06], 1, array[0x06], 500},
            {2, array[0x02], 0, array[0x02], 1, array[0x02], speed},
            {2, array[0x01], 0, array[0x01], 1, array[0x01], speed},
            {2, array[0x00], 0, array[0x00], 1, array[0x00], speed, 2},

            {-1, steps[0], -1, steps[0], -1, steps[0], speed},
            {-1, steps[0], 5, steps[0], -1, steps[0], speed},
            {-1, steps[0], 5, steps[1], -1, steps[0], speed},
            {-1, steps[0], 5, steps[2], -1, steps[0], speed},
            {-1, steps[0], 5, steps[3], -1, steps[0], speed},
            {-1, steps[0], 5, steps[0], -1, steps[0], speed},
            {-1, steps[0], 5, steps[1], 5, steps[0], speed, 1},

            {-1, steps[0], 5, steps[2], 5, steps[1], speed},
            {5, steps[0], 5, steps[3], 5, steps[2], speed},
            {5, steps[1], 5, steps[0], 5, steps[3], speed},
            {5, steps[2], 5, steps[1], 5, steps[0], speed},
            {5, steps[3], 5, steps[2], 5, steps[1], speed},
            {5, steps[0], 5, steps[3], 5, steps[2], speed},
            {5, steps[1], 5, steps[0], 5, steps[3], speed},
            {5, steps[2], 2, array[0x00], 5, steps[0], speed},
            {5, steps[3], 2, array[0x01], 5, steps[1], speed},
            {5, steps[0], 2, array[0x02], 5, steps[2], speed},

            {5, steps[1], 2, array[0x03], 5, steps[3], speed},
            {5, steps[2], 2, array[0x04], 5, steps[0], speed},
            {5, steps[3], 2, array[0x05], 5, steps[1], speed},
            {3, array[0x00], 2, array[0x06], 5, steps[2], speed},
            {3, array[0x01], 2, array[0x06], 5, steps[3], speed},
            {3, array[0x02], 2, array[0x06], 5, steps[0], speed},
            {3, array[0x03], 2, array[0x06], 5, steps[1], speed},

            {3, array[0x04], 2, array[0x06], 5, steps[2], speed},
            {3, array[0x05], 2, array[0x06], 5, steps[3], speed},
            {3, array[0x06], 2, array[0x06], 4, array[0x00], speed},
            {3, array[0x06], 2, array[0x06], 4, array[0x01], speed},
            {3, array[0x06], 2, array[0x06], 4, array[0x02], speed},
            {3, array[0x06], 2, array[0x06], 4, array[0x06], 1000}
    };

    /**
     * True once the animation has run past its last row.
     */
    public boolean isFinished() {
        return state == INTRO_END;
    }
}
