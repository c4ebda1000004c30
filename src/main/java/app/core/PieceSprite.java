/*
 * Draws an animated sprite made of pieces of a source image, as laid out by a SpriteData. The
 * sprite picks a slot and a frame within it; getFrameIndex turns that pair into the layout item
 * whose pieces, points and rectangles are used, and each slot keeps its own orientation from 0 to
 * 7. paintFrames places every piece by applying its cell transform and then the orientation,
 * drawing from a plain Image or an AlphaImage chosen by the constructor. Point and rect queries
 * apply the same orientation and then add the sprite position.
 */
package app.core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 精灵模块
 * 处理精灵图像，支持方向变换，并输出变换后的点和矩形
 */
public class PieceSprite {
    // 方向变换映射表
    private static final int[][] orientationCompose = {
        {0, 1, 2, 3, 4, 5, 6, 7},
        {1, 0, 3, 2, 5, 4, 7, 6},
        {2, 3, 0, 1, 6, 7, 4, 5},
        {3, 2, 1, 0, 7, 6, 5, 4},
        {4, 6, 5, 7, 0, 2, 1, 3},
        {5, 7, 4, 6, 1, 3, 0, 2},
        {6, 4, 7, 5, 2, 0, 3, 1},
        {7, 5, 6, 4, 3, 1, 2, 0}
    };

    // 边缘映射表
    private static final int[][] edgeMap = {
        {6, 5, 2, 1},
        {7, 4, 3, 0},
        {4, 7, 0, 3},
        {5, 6, 1, 2},
        {1, 2, 5, 6},
        {0, 3, 4, 7},
        {3, 0, 7, 4},
        {2, 1, 6, 5}
    };

    /** 原始图像 */
    public Image image;

    /** 原始布局 */
    public SpriteData layout;

    /** 朝向 */
    private int[] orientations;

    /** x 位置 */
    private int posX;

    /** y 位置 */
    private int posY;

    /** 是否可见 */
    private boolean visible = true;

    /** 当前插槽 */
    private int slot;

    /** 当前帧 = {0, ... , getFrameCount() - 1} */
    private int frame;

    private long lastTick;

    private boolean dirty;
    /**
     * When set, nextFrame leaves the frame alone; previousFrame and setFrame do not check it.
     */
    private boolean paused;
    /**
     * Chooses which of image and alphaImage paintFrames and setAlpha use; the constructors set
     * only the one that matches.
     */
    private boolean alphaBlended;
    public AlphaImage alphaImage;

    /**
     * Scratch rectangle reused by paintFrames for every piece.
     */
    private Rect bounds = new Rect();

    public PieceSprite(Image img, SpriteData seq) {
        image = img;
        layout = seq;
        // orientations is indexed by slot, so it must have an entry for every slot number that
        // setSlot accepts.
        orientations = layout.getDurations();
        alphaBlended = false;
    }

    public PieceSprite(AlphaImage img, SpriteData seq) {
        alphaImage = img;
        layout = seq;
        orientations = layout.getDurations();
        alphaBlended = true;
    }

    /**
     * orientations gets its own array, so setOrientation on the copy leaves the original alone;
     * image, alphaImage and layout are shared.
     */
    public PieceSprite(PieceSprite other) {
        posX = other.posX;
        posY = other.posY;
        visible = other.visible;
        slot = other.slot;
        frame = other.frame;
        lastTick = other.lastTick;
        dirty = other.dirty;
        paused = other.paused;
        image = other.image;
        alphaImage = other.alphaImage;
        alphaBlended = other.alphaBlended;
        layout = other.layout;

        int length = other.orientations.length;
        orientations = new int[length];
        System.arraycopy(other.orientations, 0, orientations, 0, length);
    }

    public void setAlpha(int alpha) {
        if (alphaBlended) {
            alphaImage.setAlpha(alpha);
        }
    }

    public boolean isAlphaBlended() {
        return alphaBlended;
    }

    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    public void setX(int x) {
        posX = x;
    }

    public void setY(int y) {
        posY = y;
    }

    public int getX() {
        return posX;
    }

    public int getY() {
        return posY;
    }

    public void setSlot(int newSlot) {
        if (newSlot < 0 || newSlot >= getSlotCount()) {
            throw new IndexOutOfBoundsException();
        }
        slot = newSlot;
        // Frame counts differ between slots, so the frame goes back to 0 to stay in range for the
        // new slot.
        frame = 0;
        dirty = false;
    }

    public int getSlot() {
        return slot;
    }

    public int getSlotCount() {
        return layout.getFrameCount();
    }

    public void setFrame(int index) {
        if (index < 0 || index >= getFrameCount()) {
            throw new IndexOutOfBoundsException();
        }
        frame = index;
        dirty = false;
    }

    public int getFrame() {
        return frame;
    }

    public int getFrameIndex() {
        // Paint, getPoint and the bounds methods all work on the item this returns.
        return layout.getItem(slot, frame);
    }

    public int getFrameCount() {
        return layout.getItemCount(slot);
    }

    public void setOrientation(int t) {
        if (t < 0 || t > 7) {
            throw new IllegalArgumentException();
        }
        // Only the current slot's entry changes; after setSlot the new slot's stored value
        // applies.
        orientations[slot] = t;
    }

    public int getOrientation() {
        return orientations[slot];
    }

    public void nextFrame() {
        if (paused) {
            return;
        }
        // Wraps after the last frame: frame 3 of 4 gives 0.
        frame = (frame + 1) % getFrameCount();
    }

    /**
     * false holds the current frame (nextFrame does nothing) until true lets it run again.
     */
    public void setForward(boolean forward) {
        paused = !forward;
    }

    public void previousFrame() {
        // Steps back with the same wrap-around.
        if (frame == 0) {
            frame = getFrameCount() - 1;
        } else {
            --frame;
        }
    }

    public boolean isLastFrame() {
        return getFrame() == getFrameCount() - 1;
    }

    public void gotoPenultimateFrame() {
        int total = getFrameCount();
        // With five frames this selects frame 3; with one frame or none nothing changes.
        if (total > 1) {
            setFrame(total - 2);
        }
    }

    public Point getPoint(int index) {
        int item = getFrameIndex();
        Point pt = layout.getPoint(item, index);
        // Transforming before translating turns the point about the sprite origin, then moves it
        // to posX, posY.
        pt.transform(getOrientation());
        pt.translate(posX, posY);
        return pt;
    }

    public Rect getFrameBounds(int item) {
        // item is used as the rect index within the current frame, not as a frame.
        return getBoundsAt(getFrameIndex(), item);
    }

    public Rect getBoundsAt(int frameIndex, int index) {
        Rect rect = layout.getCellRect(frameIndex, index);
        rect.transform(getOrientation());
        rect.translate(posX, posY);
        return rect;
    }

    public Rect getCurrentBounds() {
        return getBounds(getFrameIndex());
    }

    public Rect getBounds(int frameIndex) {
        Rect rect = layout.getBounds(frameIndex);
        rect.transform(getOrientation());
        rect.translate(posX, posY);
        return rect;
    }

    public void setVisible(boolean d) {
        visible = d;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * 在指定位置绘制当前帧
     */
    public void paint(Graphics g, int dx, int dy) {
        if (visible) {
            // dx and dy stand in for the position; paintFrames adds only the offsets it is given.
            paintFrames(g, getFrameIndex(), getOrientation(), dx, dy);
        }
    }

    /**
     * 绘制帧内容
     */
    public void paintFrames(Graphics g, int frameIndex, int orientation, int dx, int dy) {
        int pieceCount = layout.getPieceCount(frameIndex);

        for (int i = 0; i < pieceCount; ++i) {
            int rectIndex = layout.getPieceRectIndex(frameIndex, i);
            int cellX = layout.getPieceX(frameIndex, i);
            int cellY = layout.getPieceY(frameIndex, i);
            int cellTrans = layout.getPieceTransform(frameIndex, i);

            int srcX = layout.getRectX(rectIndex);
            int srcY = layout.getRectY(rectIndex);
            int width = layout.getRectWidth(rectIndex);
            int height = layout.getRectHeight(rectIndex);

            // 变换
            int x, y, trans;

            // 图像变换分为两部分
            // 1. 单元格的内部变换
            bounds.setRect(0, 0, width, height);
            // For transforms 4 to 7 width and height swap, so a 10x20 piece under transform 4
            // becomes 20x10; setPosition then replaces the position with the piece offset, keeping
            // only the transformed size.
            bounds.transform(cellTrans);
            bounds.setPosition(cellX, cellY);

            // 2. 绘制的帧变换
            bounds.transform(orientation);
            // The orientation transform has mirrored or turned the placed rect about the sprite
            // origin, so adding dx, dy gives the top-left corner for the TOP | LEFT anchor.
            bounds.translate(dx, dy);
            x = bounds.x;
            y = bounds.y;
            // 组合单元格变换与帧方向
            trans = orientationCompose[cellTrans][orientation];

            // The alphaBlended path passes no transform, so trans only affects static images.
            if (alphaBlended) {
                alphaImage.drawRegion(g, srcX, srcY, width, height, x, y, Graphics.TOP | Graphics.LEFT);
            } else {
                // For example, cell transform 1 under orientation 2 composes to 3.
                g.drawRegion(image, srcX, srcY, width, height, trans, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * 绘制一排精灵
     */
    public void paintRow(Graphics g, int[] items, int sx, int sy, int gap, int anchor) {
        int m = items.length;
        int totalWidth = 0, rowHeight = 0;

        // First pass: total width and tallest height, which form the box used for anchoring.
        for (int i = 0; i < m; i++) {
            int item = items[i];
            int itemWidth = layout.getWidth(item);
            int itemHeight = layout.getHeight(item);

            if (itemHeight > rowHeight) {
                rowHeight = itemHeight;
            }

            totalWidth += itemWidth;
        }

        // Widths 10, 12 and 8 with gap 2 give 34; an empty array gives -gap and draws nothing.
        int w = totalWidth + (m - 1) * gap;

        if (0 == (Graphics.LEFT & anchor)) {
            if (0 != (Graphics.HCENTER & anchor)) {
                sx -= w >> 1;
            } else if (0 != (Graphics.RIGHT & anchor)) {
                sx -= w;
            }
        }

        if (0 == (Graphics.TOP & anchor)) {
            if (0 != (Graphics.VCENTER & anchor)) {
                sy -= rowHeight >> 1;
            } else if (0 != (Graphics.BOTTOM & anchor)) {
                sy -= rowHeight;
            }
        }

        // With no vertical bit set, penY stays at sy for every item.
        int penX = sx, penY = sy;
        // Running from the last item puts items[m - 1] leftmost and items[0] rightmost.
        for (int i = m - 1; i >= 0; i--) {
            int item = items[i];
            int minX = layout.getMinX(item);
            int minY = layout.getMinY(item);
            int itemWidth = layout.getWidth(item);
            int itemHeight = layout.getHeight(item);

            // 垂直对齐
            if (0 != (Graphics.TOP & anchor)) {
                penY = sy;
            } else if (0 != (Graphics.VCENTER & anchor)) {
                // Centres each item in the row height: row 20 and item 12 give sy + 4.
                penY = sy + ((rowHeight - itemHeight) / 2);
            } else if (0 != (Graphics.BOTTOM & anchor)) {
                penY = sy + (rowHeight - itemHeight);
            }

            // minX and minY are subtracted from the pen position before drawing at orientation 0.
            paintFrames(g, item, 0, penX - minX, penY - minY);
            penX += itemWidth + gap;
        }
    }

    /**
     * 在当前位置绘制
     */
    public void paint(Graphics g) {
        // Draws at the sprite's own position by passing it as the offsets.
        paint(g, posX, posY);
    }
}
