package game.anim;

import app.core.ArrayUtil;
import app.core.Rect;

/**
 * Vertical carousel.
 */
public class Carousel {

    /* Sliding window selection */
    private SlidingWindow selector;

    /* Per-item height (not including gap) */
    private int cellHeight;

    /* Gap between adjacent items */
    private int gap;

    /* Viewport horizontal center */
    private int centerX;

    /* Y offset for the first visible item */
    private int originY;

    /* Viewport rectangle */
    private Rect bounds;

    public Carousel(Rect bounds, int count, int itemHeight, int itemGap) {
        this.bounds = new Rect(bounds);
        this.cellHeight = itemHeight;
        this.gap = itemGap;

        // how many items fit in the viewport
        int slotsPerPage = Math.min(
                (bounds.height + this.gap) / (this.cellHeight + this.gap),
                count);
        // slotsPerPage is (height + gap) / (cell + gap), since n items take n*cell + (n-1)*gap.
        // Height 100, cell 20 and gap 5 give 4, and it never exceeds count.
        int totalSpan = ArrayUtil.totalSpan(this.cellHeight, this.gap, slotsPerPage);

        this.centerX = bounds.x + bounds.width / 2;
        // Centres the visible block vertically inside bounds.
        this.originY = bounds.y + (bounds.height - totalSpan) / 2;
        this.selector = new SlidingWindow(count, slotsPerPage);
    }

    /** Distance between centers of consecutive items. */
    public int getCellSize() { return cellHeight + gap; }

    public int getCenterX() { return centerX; }

    public int getOriginY() { return originY; }

    public int positionOf(int itemIndex) {
        int anchor = selector.getWindowStart();
        // Positions are relative to the window start, so items before it land above originY.
        return originY + (itemIndex - anchor) * (cellHeight + gap);
    }

    public int centerOf(int itemIndex) {
        // The top of the item plus half its size.
        return positionOf(itemIndex) + (cellHeight >> 1);
    }

    public int getSelectedCenter() {
        return centerOf(selector.getCursor());
    }

    public SlidingWindow getSelector() {
        return selector;
    }
}
