/*
 * Shows menu texts loaded from a resource, in one of two presentations chosen by type at open.
 * TYPE_BOX draws a framed panel whose position comes from a Walker and answers OK and BACK through
 * soft key buttons. Any other type draws an animated border sprite, anchored left or right with a
 * name sprite, and moves through its stages as the border animation reaches its last frame. stage
 * 0 means closed; open, step and paint form the per-frame cycle, and close is where both
 * presentations end. The static sprites from loadSprites and the renderer from setRenderer must be
 * in place before a non-box open.
 */
package game;

import app.input.Flags;
import app.menu.MenuItem;
import app.menu.MenuListener;
import app.menu.MenuModel;
import app.menu.Renderer;
import app.core.ArrayUtil;
import app.core.Config;
import app.core.GameEngine;
import app.core.PieceSprite;
import app.core.Rect;
import app.core.ResourceEntry;
import app.core.ResourceLoader2;
import app.core.SpriteData;
import game.anim.Walker;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ChoiceDialog {
    private static final byte STAGE_OPENING = 1;
    private static final byte STAGE_CHOOSING = 2;
    private static final byte STAGE_WAITING = 3;
    private static final byte STAGE_CLOSING = 4;
    private static final byte TYPE_BOX = 1;
    private static final byte MODE_LEFT = 1;
    private static final byte MODE_RIGHT = 3;
    /**
     * Static, so every dialog shares these sprites; releaseSprites only drops the border one.
     */
    private static PieceSprite borderView;
    private static PieceSprite nameView;
    private static final int BORDER_SPACING = 10;
    private static final int TEXT_SHIFT = 13;
    private static final int TEXT_Y_OFFSET = 18;
    private byte type;
    /**
     * 0 means closed; otherwise one of the STAGE_ values, whose meaning depends on type.
     */
    private byte stage;
    private boolean showIconOne;
    private byte iconOneIndex;
    private short actionOne;
    private boolean showIconTwo;
    private byte iconTwoIndex;
    private short actionTwo;
    /**
     * Counted down one step per tick while in STAGE_WAITING.
     */
    private byte timer;
    private MenuModel menu;
    /**
     * Parallel arrays filled by loadData in file order; ids feeds indexOfId, frames and kinds are
     * read at cursorIndex.
     */
    private short[] ids;
    private String[] names;
    private int[] frames;
    private byte[] kinds;
    private boolean[] enabled;
    private Renderer renderer;
    private MenuListener listener;
    private Rect frameBounds;
    private Rect contentBounds;
    private Walker selector;
    private byte mode = MODE_LEFT;
    /**
     * Set by open to id - 1, so the entry with id n is expected at position n - 1.
     */
    private int cursorIndex = 0;
    private int baseY = 200;

    public void loadSprites() {
        ResourceLoader2 loader = new ResourceLoader2("/r12", false);
        Image borderImage = null;
        Image nameImage = null;
        // Entries come back in request order: image then sprite data for the border, then the same
        // pair for the name.
        ResourceEntry[] entries = loader.loadEntries(new String[]{
            "dlgBorder.png", "dlgBorder.sprite", "name.png", "name.sprite"
        });
        borderImage = entries[0].getImage();
        SpriteData spriteData = new SpriteData(entries[1]);
        borderView = new PieceSprite(borderImage, spriteData);
        nameImage = entries[2].getImage();
        spriteData = new SpriteData(entries[3]);
        nameView = new PieceSprite(nameImage, spriteData);
    }

    public static void releaseSprites() {
        borderView = null;
    }

    public ChoiceDialog() {
        stage = 0;
        selector = new Walker();
    }

    public void loadData(String datFile, String key) {
        try {
            ResourceLoader2 loader = new ResourceLoader2(datFile, false);
            ResourceEntry entry = loader.loadEntry(key);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(entry.getData()));
            short count = in.readShort();
            ids = new short[count];
            names = new String[count];
            frames = new int[count];
            kinds = new byte[count];
            enabled = new boolean[count];
            // The arrays and menu are created before the loop, so an IOException partway through
            // leaves the later slots at their defaults after the error is logged.
            menu = new MenuModel();
            // each entry: id, name, text count, frame, kind, enabled flag, then the texts
            for (int i = 0; i < count; ++i) {
                ids[i] = in.readShort();
                names[i] = in.readUTF();
                short textCount = in.readShort();
                frames[i] = in.readByte();
                kinds[i] = in.readByte();
                enabled[i] = in.readBoolean();
                String[] items = new String[textCount];
                for (int j = 0; j < textCount; ++j) {
                    items[j] = in.readUTF();
                }
                menu.addItem(ids[i], items);
            }
            in.close();
            in = null;
        } catch (IOException e) {
            ArrayUtil.logError(e);
        }
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    public void setListener(MenuListener listener) {
        this.listener = listener;
    }

    public boolean isBlocking() {
        if (type == TYPE_BOX) {
            return true;
        }
        return false;
    }

    /**
     * Linear search in which the first match wins for duplicate ids; returns -1 when nothing is
     * loaded or the id is absent.
     */
    private int indexOfId(int id) {
        if (ids != null) {
            for (int i = 0; i < ids.length; ++i) {
                if (ids[i] == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    public boolean open(int id, byte type) {
        // cursorIndex changes before the id check, even when open then returns false; an id of 0
        // or less leaves it as it was.
        if (id - 1 >= 0) {
            cursorIndex = id - 1;
        }
        if (indexOfId(id) == -1) {
            return false;
        }
        stage = 0;
        this.type = type;
        if (type == TYPE_BOX) {
            frameBounds = new Rect();
            frameBounds.x = 8;
            // The frame sits 16 pixels above the top given for a 70 high bottom box, 8 pixels in
            // from each side; example: screen width 240 gives width 224 and content 212 by 58
            // after the 6 pixel inset.
            frameBounds.y = (short) ShopScreen.getInstance().bottomBoxTop(70) - 16;
            frameBounds.width = Config.screenWidth - frameBounds.x * 2;
            frameBounds.height = 70;
            contentBounds = new Rect();
            contentBounds.x = 6;
            contentBounds.y = 6;
            contentBounds.width = frameBounds.width - contentBounds.x * 2;
            contentBounds.height = frameBounds.height - contentBounds.y * 2;
            selector.setX(frameBounds.x);
            selector.setY(frameBounds.y);
        } else {
            int index = frames[cursorIndex];
            nameView.setSlot(index);
            mode = kinds[cursorIndex];
            Rect slot5 = borderView.getBounds(5);
            // A kind other than MODE_LEFT or MODE_RIGHT runs neither case, so the bounds from an
            // earlier open stay in place.
            switch (mode) {
                case MODE_LEFT: {
                    // The anchor is half a slot 5 width left of centerX, moved back BORDER_SPACING
                    // toward it; right mode mirrors this to the right.
                    int offsetLeft = Config.centerX - slot5.width / 2 + BORDER_SPACING;
                    // Example: centerX 120 and a slot 5 width of 200 give an anchor at 30; right
                    // mode would give 210.
                    borderView.setPosition(offsetLeft, baseY);
                    frameBounds = borderView.getBoundsAt(5, 0);
                    contentBounds = borderView.getBoundsAt(5, 1);
                    // The name sits slot 5's height above baseY, then TEXT_Y_OFFSET back down.
                    nameView.setPosition(offsetLeft + TEXT_SHIFT, baseY - borderView.getBounds(5).height + TEXT_Y_OFFSET);
                    break;
                }
                case MODE_RIGHT: {
                    int offsetRight = Config.centerX + slot5.width / 2 - BORDER_SPACING;
                    borderView.setPosition(offsetRight, baseY);
                    frameBounds = borderView.getBoundsAt(12, 0);
                    contentBounds = borderView.getBoundsAt(12, 1);
                    // In right mode the name must end TEXT_SHIFT pixels left of the anchor,
                    // so its own width is subtracted; left mode starts it TEXT_SHIFT to the
                    // right.
                    nameView.setPosition(offsetRight - TEXT_SHIFT - nameView.getBounds(0).width, baseY - borderView.getBounds(5).height + TEXT_Y_OFFSET);
                    break;
                }
            }
        }
        applyColors(type);
        // The menu is sized to the content area before the item is selected, so the first item is
        // laid out for that space.
        menu.bind(listener, contentBounds.width, contentBounds.height);
        menu.setSelected(id);
        // The box enters choosing at once, while the border version first plays its opening
        // animation.
        if (type == TYPE_BOX) {
            beginInteraction();
        } else {
            setOpenState();
        }
        return true;
    }

    /**
     * Both branches set the same fill; border, text color and zero alpha are shared, and renderer
     * must already be set.
     */
    public void applyColors(byte type) {
        if (type == TYPE_BOX) {
            renderer.setFillColor(5978403);
        } else {
            renderer.setFillColor(5978403);
        }
        renderer.setBorderColor(3750201);
        renderer.setTextColor(8421504);
        renderer.setAlpha(0);
    }

    /**
     * Pushes the menu's current item to the renderer; it is called on each stage or item change
     * that should show new text.
     */
    private void showContent() {
        MenuItem item = menu.getCurrent();
        renderer.setItem(item);
    }

    public boolean isOpen() {
        return stage != 0;
    }

    private void startExit() {
        if (type == TYPE_BOX) {
            startClosing();
        } else {
            startFade();
        }
    }

    public void requestClose() {
        // Ignored while closed or already closing, so repeated requests never restart the exit.
        if (!isOpen() || stage == STAGE_CLOSING) {
            return;
        }
        startExit();
    }

    public void close() {
        // Both presentations end here, resetting the menu so the next open starts fresh.
        menu.reset();
        stage = 0;
    }

    public void step() {
        if (!isOpen()) {
            return;
        }
        if (type == TYPE_BOX) {
            tickBox();
        } else {
            tickTitle();
        }
    }

    public void paint(Graphics g) {
        if (!isOpen()) {
            return;
        }
        if (type == TYPE_BOX) {
            paintBox(g);
        } else {
            paintTitle(g);
        }
    }

    public void setFirstAction(boolean visible, byte idx, short action) {
        showIconOne = visible;
        iconOneIndex = idx;
        actionOne = action;
    }

    public void setSecondAction(boolean visible, byte idx, short action) {
        showIconTwo = visible;
        iconTwoIndex = idx;
        actionTwo = action;
    }

    /**
     * STAGE_WAITING has no box handling, so a box in that stage does nothing on step.
     */
    private void tickBox() {
        switch (stage) {
            case STAGE_OPENING: {
                tickBoxOpening();
                return;
            }
            case STAGE_CHOOSING: {
                handlePick();
                return;
            }
            case STAGE_CLOSING: {
                tickClosing();
                return;
            }
            default:
        }
    }

    private void paintBox(Graphics g) {
        // x comes from the Walker's offset and y from its position, so the panel is drawn wherever
        // the slide has reached.
        int x = selector.getOffsetX();
        int y = selector.getY();
        ShopScreen.getInstance().paintFrame(g, x, y, frameBounds.width, frameBounds.height);
        // The fill is inset 1 pixel on each side and 2 top and bottom so the frame border stays
        // visible.
        ShopScreen.fillPanel(g, x + 1, y + 2, frameBounds.width - 2, frameBounds.height - 4, 0xD8DCD0, 60, true);
        // Text appears only while choosing, not during the slide in or out.
        if (stage == STAGE_CHOOSING) {
            int cx = x + contentBounds.x;
            int cy = y + contentBounds.y;
            renderer.draw(g, cx, cy, Graphics.TOP | Graphics.LEFT);
        }
        if (showIconOne) {
            GameCanvas canvas = GameCanvas.getInstance();
            canvas.drawSoftKeys(g, (byte) 1, iconOneIndex);
        }
        if (showIconTwo) {
            GameCanvas canvas = GameCanvas.getInstance();
            canvas.drawSoftKeys(g, (byte) 2, iconTwoIndex);
        }
    }

    private void tickBoxOpening() {
        selector.advance(true, (byte) 1);
        // The Walker reports direction 1 once the slide in is complete, which hands over to
        // choosing.
        if (selector.getDirection() == 1) {
            beginInteraction();
        }
    }

    private void beginInteraction() {
        // Resetting the offset to the frame's x places the panel at its final spot before text is
        // shown.
        selector.setOffsetX(frameBounds.x);
        showContent();
        stage = STAGE_CHOOSING;
    }

    private void handlePick() {
        // OK is checked first, so when both keys are down only the OK one is handled. A
        // soft key button is triggered only while its icon is shown.
        if (GameEngine.keys.wasPressed(Flags.OK) || GameCanvas.getInstance().isKeyPressed(Flags.OK)) {
            // Clearing and resetting the keys keeps one press from being handled again next frame.
            GameEngine.keys.clear(Flags.OK);
            GameEngine.keys.reset();
            if (showIconOne) {
                GameCanvas.getInstance().getButton(iconOneIndex).startCode(10);
            }
        } else {
            if (GameEngine.keys.wasPressed(Flags.BACK) || GameCanvas.getInstance().isKeyPressed(Flags.BACK)) {
                GameEngine.keys.clear(Flags.BACK);
                GameEngine.keys.reset();
                if (showIconTwo) {
                    GameCanvas.getInstance().getButton(iconTwoIndex).startCode(11);
                }
            }
        }
    }

    private void paintTitle(Graphics g) {
        Rect bounds = borderView.getFrameBounds(0);
        g.setColor(0xD8DCD0);
        ShopScreen.fillPanel(g, bounds.x, bounds.y, bounds.width, bounds.height, 0xD8DCD0, 60, true);
        borderView.paint(g);
        // The border advances one frame per paint and then holds on its last frame, which tickWait
        // and tickDone poll.
        if (!borderView.isLastFrame()) {
            borderView.nextFrame();
        }
        // Name and text show only while choosing or waiting, not while the border opens or fades.
        if (stage == STAGE_CHOOSING || stage == STAGE_WAITING) {
            nameView.paint(g);
            int ax = contentBounds.x;
            int ay = contentBounds.y;
            renderer.draw(g, ax, ay, Graphics.TOP | Graphics.LEFT);
        }
        GameCanvas canvas = GameCanvas.getInstance();
        canvas.drawSoftKeys(g, (byte) 1, (byte) 3);
    }

    private void setOpenState() {
        // Right dialogs use border slots 3, 4 and 5 for opening, choosing and fading; left
        // dialogs use 0, 1 and 2.
        if (mode == MODE_RIGHT) {
            borderView.setSlot(3);
        } else {
            borderView.setSlot(0);
        }
        // Border slot selection is described above; this step only marks the dialog as opening.
        stage = STAGE_OPENING;
    }

    private void tickWait() {
        // Choosing starts once the opening animation holds on its last frame.
        if (borderView.isLastFrame()) {
            startSelect();
        }
    }

    private void startSelect() {
        if (mode == MODE_RIGHT) {
            borderView.setSlot(4);
        } else {
            borderView.setSlot(1);
        }
        showContent();
        stage = STAGE_CHOOSING;
    }

    private void tickTimer() {
        // The countdown ends once timer is 0 or less; example: 3 ends on the third tick, and 0
        // ends at once at -1.
        --timer;
        if (timer > 0) {
            return;
        }
        // With items left it shows the next one and returns to choosing; otherwise it fades out.
        if (menu.hasNext()) {
            menu.advance();
            showContent();
            startSelect();
        } else {
            startFade();
        }
    }

    private void tickChoosing() {
        // Keys are not cleared here; onPress clears them when it runs.
        if (GameEngine.keys.wasPressed(Flags.OK) || GameCanvas.getInstance().isKeyPressed(Flags.OK)) {
            GameCanvas.getInstance().button3.startCode(41);
        }
    }

    /**
     * A press first runs the renderer's advance until isComplete reports true; after that each
     * press moves to the next item, and the press after the last item asks for an exit animation.
     */
    public void onPress() {
        GameEngine.keys.clear(Flags.OK);
        GameEngine.keys.reset();
        if (renderer.isComplete()) {
            if (menu.hasNext()) {
                menu.advance();
                showContent();
            } else {
                requestClose();
            }
        } else {
            renderer.advance();
        }
    }

    /**
     * The fade slot plays, and tickDone closes the dialog once it reaches its last frame.
     */
    private void startFade() {
        if (mode == MODE_RIGHT) {
            borderView.setSlot(5);
        } else {
            borderView.setSlot(2);
        }
        stage = STAGE_CLOSING;
    }

    private void tickDone() {
        if (borderView.isLastFrame()) {
            close();
        }
    }

    public void handleInput() {
        // Same order as onPress, but after the last item it closes at once without an exit
        // animation and fires actionOne.
        if (renderer.isComplete() && menu.hasNext()) {
            menu.advance();
            showContent();
        } else if (!renderer.isComplete()) {
            renderer.advance();
        } else {
            close();
            Game level = Game.getInstance();
            level.fireTrigger(actionOne);
        }
    }

    public void handleBack() {
        // Closes at once and fires actionTwo, whatever text is showing.
        close();
        Game level = Game.getInstance();
        level.fireTrigger(actionTwo);
    }

    private void startClosing() {
        // The Walker slides by the content width, and tickClosing closes the dialog once its
        // direction reads 0.
        selector.slideDown(contentBounds.width);
        stage = STAGE_CLOSING;
    }

    private void tickClosing() {
        selector.advance(true, (byte) 0);
        if (selector.getDirection() == 0) {
            close();
        }
    }

    private void tickTitle() {
        switch (stage) {
            case STAGE_OPENING: {
                tickWait();
                return;
            }
            case STAGE_CHOOSING: {
                tickChoosing();
                return;
            }
            case STAGE_WAITING: {
                tickTimer();
                return;
            }
            case STAGE_CLOSING: {
                tickDone();
                return;
            }
            default:
        }
    }
}
