package game.anim;

/**
 * Positioning strategy that splits an N-item layout across several
 * page slots.
 * <p>
 * Internally maintains per-page X / Y lookups, and optionally forwards
 * each position change to one or more {@link FocusRing}s.
 */
public class SplitLayout implements PositionListener {

    /** Number of pages required to fit all items */
    private int pageCount;

    /** Number of items per page */
    private int pageSize;

    /** Per-page slots of the old and new value, passed to the focus rings as from and to */
    private int[] fromSlots;
    private int[] toSlots;

    /** Optional focus rings to drive */
    private FocusRing[] rings;

    /** Build with the split computed. */
    public SplitLayout(int itemCount, int perPage) {
        // Rounds up: 10 items at 4 per page give 3 pages. A perPage of 0 throws
        // ArithmeticException.
        pageCount = itemCount / perPage;
        if (itemCount % perPage != 0) {
            pageCount++;   // remainder page
        }
        fromSlots = new int[pageCount];
        toSlots = new int[pageCount];
        pageSize = perPage;
    }

    /** Attach focus rings to be driven on each move. */
    public void setRings(FocusRing[] rs) {
        rings = rs;
    }

    public void onValueChanged(int oldValue, int newValue) {
        fillPositions(oldValue, fromSlots);
        fillPositions(newValue, toSlots);

        if (rings != null) {
            for (int i = 0; i < rings.length; i++) {
                // Ring i follows page i, so there may be no more rings than pages.
                rings[i].moveFocus(fromSlots[i], toSlots[i]);
            }
        }
    }

    /**
     * Earlier pages read full, the item's page gets its slot and later pages get 0. With pageSize
     * 4 and itemIndex 6 the result is [4, 2, 0].
     */
    private void fillPositions(int itemIndex, int[] positions) {
        int page = itemIndex / pageSize;
        int slot = itemIndex % pageSize;
        for (int p = 0; p < pageCount; p++) {
            if (p < page) {
                positions[p] = pageSize;
            } else if (p == page) {
                positions[p] = slot;
            } else {
                positions[p] = 0;
            }
        }
    }

    public int getPageCount() { return pageCount; }
    public int getPageSize() { return pageSize; }
}
