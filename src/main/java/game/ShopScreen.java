package game;

import app.core.Config;
import app.core.Draw;
import app.core.GameEngine;
import app.core.Rect;
import app.input.Flags;
import app.menu.MenuItem;
import app.menu.MenuListener;
import app.menu.Renderer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The canvas hud (GameCanvas.hud): the centred message box, the scrolling text panel of the help,
 * about and story screens, translucent fills and the row areas the menus lay out in. One
 * instance, shared by the canvas, the controller, the shop and the dialogs.
 */
public class ShopScreen implements MenuListener {
    private static ShopScreen instance;

    // Message box: 200 px wide, text inset 8 px.
    private static final int BOX_WIDTH = 200;
    private static final int BOX_PAD = 8;
    private MenuItem message;

    public MenuItem helpText;
    public MenuItem aboutText;
    public MenuItem storyText;
    public TextBox helpView;
    public TextBox aboutView;
    public TextBox storyView;
    public TextBox textBox;
    public MenuListener menuListener;
    public Renderer renderer;

    private int textColor = 0xFFFFFF;
    private int outlineColor;
    // Ticks of the blinking "continue" prompt.
    private int blinkTicks;

    private ShopScreen() {
    }

    public static ShopScreen getInstance() {
        if (instance == null) {
            instance = new ShopScreen();
        }
        return instance;
    }

    /** Creates the text views; the canvas calls it once while loading. */
    public void initViews() {
        helpView = new TextBox();
        aboutView = new TextBox();
        storyView = new TextBox();
        textBox = new TextBox();
        menuListener = this;
        renderer = new Renderer();
    }

    public void setMessage(String text) {
        message = new MenuItem(text, BOX_WIDTH - BOX_PAD * 2);
    }

    /** Draws the message box in the middle of the screen. */
    public void paint(Graphics g) {
        if (message == null) {
            return;
        }
        Font font = Font.getDefaultFont();
        g.setFont(font);
        String[] lines = message.getLines();
        int h = lines.length * font.getHeight() + BOX_PAD * 2;
        int x = Config.centerX - BOX_WIDTH / 2;
        int y = Config.centerY - h / 2;
        fillPanel(g, x, y, BOX_WIDTH, h, 0, 60, true);
        paintFrame(g, x, y, BOX_WIDTH, h);
        for (int i = 0; i < lines.length; i++) {
            Draw.drawText(g, lines[i], Config.centerX, y + BOX_PAD + i * font.getHeight(), 0xFFFFFF, 0x393939, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /** A full-screen fill of the colour at alpha percent (0 clear .. 100 solid). */
    public static void fillBackground(Graphics g, int color, int alpha) {
        fillPanel(g, 0, 0, Config.screenWidth, Config.screenHeight, color, alpha, true);
    }

    /** Fills a rectangle with the colour at alpha percent; the flag is drawRGB's processAlpha. */
    public static void fillPanel(Graphics g, int x, int y, int w, int h, int color, int alpha, boolean processAlpha) {
        if (w <= 0 || h <= 0) {
            return;
        }
        int argb = (alpha * 255 / 100) << 24 | (color & 0xFFFFFF);
        int[] row = new int[w];
        for (int i = 0; i < w; i++) {
            row[i] = argb;
        }
        // One row is drawn h times (scan length 0), so the buffer stays one row long.
        Draw.drawRGB(g, row, 0, 0, x, y, w, h, processAlpha);
    }

    /** The border of a box: a dark outer and a light inner line. */
    public void paintFrame(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x393939);
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(0xD8DCD0);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
    }

    /** The top of a box of height h that sits on the bottom of the screen. */
    public int bottomBoxTop(int h) {
        return Config.screenHeight - h;
    }

    public static String joinLines(String[] lines) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                text.append('\n');
            }
            text.append(lines[i]);
        }
        return text.toString();
    }

    /** The screen inset by marginX on the left and right and marginY at the top and bottom. */
    public static Rect screenInset(int marginX, int marginY) {
        return new Rect(marginX, marginY, Config.screenWidth - marginX * 2, Config.screenHeight - marginY * 2);
    }

    /** From y down to the bottom, leaving rows cells of 16 px free for the soft keys. */
    public static Rect screenInsetFrom(int marginX, int y, int rows) {
        return new Rect(marginX, y, Config.screenWidth - marginX * 2, Config.screenHeight - y - rows * Config.cellSize);
    }

    /** The width text is wrapped to on full-screen text pages. */
    public static int textWrapWidth() {
        return Config.screenWidth - 20;
    }

    /** The screen's vertical centre moved down by dy. */
    public int shiftedCenterY(int dy) {
        return Config.centerY + dy;
    }

    public void tick() {
        blinkTicks++;
    }

    /** On for 8 ticks, off for 8. */
    public boolean isBlinkOn() {
        return (blinkTicks & 8) == 0;
    }

    /** Text colour, outline colour; the mode byte is 0 for every caller. */
    public void setListStyle(int color, int outline, byte mode) {
        this.textColor = color;
        this.outlineColor = outline;
    }

    /** Shows the panel's text in the rectangle from its first line. */
    public void showPanel(MenuItem panel, Rect bounds) {
        textBox.setBounds(bounds);
        textBox.setContent(panel);
        textBox.refresh();
    }

    /** Keeps the text on a panel that is moving, without scrolling it back. */
    public void setPanelContent(MenuItem panel, Rect bounds) {
        textBox.setBounds(bounds);
        textBox.setContent(panel);
    }

    /** UP and DOWN scroll the shown text one line, within its length. */
    public void scrollListByKeys() {
        int line = Font.getDefaultFont().getHeight();
        if (GameEngine.keys.isRepeated(Flags.UP)) {
            if (textBox.offset < 0) {
                textBox.scrollBy(line);
            }
        } else if (GameEngine.keys.isRepeated(Flags.DOWN)) {
            if (!textBox.isFinished() && textBox.offset + textBox.textHeight() > textBox.bounds.height) {
                textBox.scrollBy(-line);
            }
        }
    }

    public void paintList(Graphics g) {
        textBox.paint(g, textColor, outlineColor);
    }

    /**
     * Text wrapped to a width (createItem) and shown in a rectangle, scrolled by a pixel offset:
     * 0 shows the first line at the top, negative values move the text up. Colour codes in the
     * text (a backslash, a colour letter and a digit) change the colour of what follows.
     */
    public static class TextBox {
        private Rect bounds = new Rect();
        private MenuItem content;
        private int offset;

        public MenuItem createItem(String text, int width) {
            return new MenuItem(text, width);
        }

        public void setBounds(Rect bounds) {
            this.bounds = new Rect(bounds);
        }

        public void setContent(MenuItem content) {
            this.content = content;
        }

        public void refresh() {
            offset = 0;
        }

        public void scrollBy(int dy) {
            offset += dy;
        }

        /** True once the last line has moved above the top of the rectangle. */
        public boolean isFinished() {
            return offset + textHeight() < 0;
        }

        private int textHeight() {
            if (content == null) {
                return 0;
            }
            return content.getLines().length * Font.getDefaultFont().getHeight();
        }

        void paint(Graphics g, int color, int outline) {
            if (content == null) {
                return;
            }
            Font font = Font.getDefaultFont();
            g.setFont(font);
            Draw.beginDraw(g);
            g.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);
            String[] lines = content.getLines();
            int x = bounds.x + bounds.width / 2;
            // A colour code holds until the next one, across line ends.
            int runColor = color;
            for (int i = 0; i < lines.length; i++) {
                int y = bounds.y + offset + i * font.getHeight();
                String line = lines[i];
                int runX = x - MenuItem.visibleWidth(font, line, 0, line.length()) / 2;
                int start = 0;
                for (int j = 0; j < line.length(); j++) {
                    if (MenuItem.isCode(line, j)) {
                        runX = drawRun(g, font, line.substring(start, j), runX, y, runColor, outline);
                        runColor = codeColor(line.charAt(j + 2), color);
                        j += 2;
                        start = j + 1;
                    }
                }
                drawRun(g, font, line.substring(start), runX, y, runColor, outline);
            }
            Draw.endDraw(g);
        }

        private static int drawRun(Graphics g, Font font, String run, int x, int y, int color, int outline) {
            Draw.drawText(g, run, x, y, color, outline, Graphics.TOP | Graphics.LEFT);
            return x + font.stringWidth(run);
        }

        /**
         * The colour of a code's digit, from the colours the game's other text is drawn in; the
         * texts' two letters (y, g) share them. 1, and any digit without a colour, is the box's
         * own text colour.
         */
        private static int codeColor(char digit, int color) {
            switch (digit) {
                case '2':
                    return 0xFFD700;
                case '3':
                    return 16766038;
                case '7':
                    return 15790136;
                case '8':
                    return 0xFF0000;
                default:
                    return color;
            }
        }
    }
}
