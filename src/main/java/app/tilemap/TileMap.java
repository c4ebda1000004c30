package app.tilemap;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for all tile map implementations with common geometry and layer offset logic.
 */
public abstract class TileMap {

    /** Number of columns in the map. */
    protected int cols;
    
    /** Number of rows in the map. */
    protected int rows;

    /** Width of the whole map in pixels. */
    protected int mapWidth;

    /** Height of the whole map in pixels. */
    protected int mapHeight;

    /** Minimum X boundary for scrolling. */
    protected int minX;         // Minimum X for scrolling

    /** Maximum X boundary for scrolling. */
    protected int maxX;         // Maximum X for scrolling

    /** Minimum Y boundary for scrolling. */
    protected int minY;         // Minimum Y for scrolling

    /** Maximum Y boundary for scrolling. */
    protected int maxY;         // Maximum Y for scrolling

    /** Viewport that controls the scroll position. */
    protected Viewport viewport;

    // ========== Abstract drawing methods ==========

    /**
     * Paints a single cell at the given position.
     */
    protected abstract void paintCell(Graphics g, int col, int row, int x, int y);

    // ========== Unified layer rendering method ==========

    /** Protected method - paints all visible tiles with the given layer offset. */
    protected void drawArea(Graphics g, int scrollX, int scrollY, int viewW, int viewH, int offX, int offY) {
        // The pixel span is scrollX to scrollX + viewW - 1 inclusive, so the column holding the
        // last visible pixel is drawn and the column just past it is not.
        int startCol = toColumn(scrollX);
        int startRow = toRow(scrollY);
        int endCol = toColumn(scrollX + viewW - 1);
        int endRow = toRow(scrollY + viewH - 1);

        // The view can reach past the map edges, so the cell range is clamped to the map. When
        // cols or rows is 0, the end index becomes -1 and nothing is drawn.
        if (startCol < 0) startCol = 0;
        if (startRow < 0) startRow = 0;
        if (endCol >= cols) endCol = cols - 1;
        if (endRow >= rows) endRow = rows - 1;

        // These offsets are worked out once per call. Screen position is map position minus scroll
        // plus layer offset: a row at y 32 with scrollY 20 and offY 5 lands at screen y 17.
        int offsetFromScrollY = -scrollY + offY;
        int offsetFromScrollX = -scrollX + offX;

        for (int row = startRow; row <= endRow; row++) {
            // The row's screen Y depends only on the row, so it is computed once per row.
            int y = getRowY(row) + offsetFromScrollY;
            for (int col = startCol; col <= endCol; col++) {
                paintCell(g, col, row, getColumnX(col) + offsetFromScrollX, y);
            }
        }
    }

    /**
     * Paints the map at its current viewport position.
     */
    public void paint(Graphics g) {
        // This needs a viewport set by setViewport. With none set, this throws
        // NullPointerException.
        drawArea(g, viewport.getPosX(), viewport.getPosY(),
                          viewport.getViewWidth(), viewport.getViewHeight(),
                          viewport.getOffsetX(), viewport.getOffsetY());
    }

    /**
     * Paints the map at the current viewport position, drawn at the given screen offset
     * instead of the viewport's own offset.
     *
     * @param g Graphics context used for drawing.
     * @param x Horizontal offset in pixels.
     * @param y Vertical offset in pixels.
     */
    public void paint(Graphics g, int x, int y) {
        drawArea(g, viewport.getPosX(), viewport.getPosY(),
                          viewport.getViewWidth(), viewport.getViewHeight(), x, y);
    }

    // ========== Utility methods ==========

    /**
     * Sets map size in cells.
     *
     * @param cols Number of columns.
     * @param rows Number of rows.
     */
    public void setSize(int cols, int rows) {
        // No check is made here. paintCells uses these counts as the upper bound of the cells it
        // draws.
        this.cols = cols;
        this.rows = rows;
    }

    /**
     * Returns width of map in cells. Subclasses may override.
     */
    public int getCols() {
        return cols;
    }

    /**
     * Returns height of map in cells. Subclasses may override.
     */
    public int getRows() {
        return rows;
    }

    /**
     * Protected method — sets the size of the whole map in pixels.
     *
     * @param mapWidth Width of the map in pixels.
     * @param mapHeight Height of the map in pixels.
     */
    protected void setMapSize(int mapWidth, int mapHeight) {
        this.mapWidth = mapWidth;
        this.mapHeight = mapHeight;
        // Changing the map size resets the scroll boundaries to one cell and discards earlier
        // setClip values. Call setClip after this.
        resetClip();
    }

    /**
     * Returns the map width in pixels.
     */
    public int getMapWidth() { return mapWidth; }

    /**
     * Returns the map height in pixels.
     */
    public int getMapHeight() { return mapHeight; }

    // ========== Clipping boundary ==========

    /**
     * Sets the clipping boundaries for scrolling.
     *
     * @param minX Minimum X coordinate.
     * @param minY Minimum Y coordinate.
     * @param maxX Maximum X coordinate.
     * @param maxY Maximum Y coordinate.
     */
    public void setClip(int minX, int minY, int maxX, int maxY) {
        // The fourth argument is the bottom boundary that clampY tests against.
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }

    /**
     * Resets clipping boundaries to (0, 0, mapWidth, mapHeight).
     */
    public void resetClip() {
        setClip(0, 0, mapWidth, mapHeight);
    }

    /**
     * Returns the left clipping boundary.
     */
    public int getMinX() { return minX; }

    /**
     * Returns the right clipping boundary.
     */
    public int getMaxX() { return maxX; }

    /**
     * Returns the top clipping boundary.
     */
    public int getMinY() { return minY; }

    /**
     * Returns the bottom clipping boundary.
     */
    public int getMaxY() { return maxY; }

    // ========== Scrolling ==========

    /**
     * Sets the viewport to use for scrolling and paint.
     */
    public void setViewport(Viewport vp) {
        this.viewport = vp;
    }

    /**
     * Returns the current viewport or null if none.
     */
    public Viewport getViewport() {
        return viewport;
    }

    /**
     * Clamps the viewport position to scrolling boundaries.
     */
    public void clamp() {
        clampX();
        clampY();
    }

    /**
     * Clamps X to scrolling boundaries.
     * Does nothing when the view is wider than the horizontal boundaries.
     */
    public void clampX() {
        // When the view is wider than maxX - minX, the position is left as it is.
        if (!canScrollX()) return;
        
        int x = viewport.getPosX();
        int w = viewport.getViewWidth();

        if (x < minX) {
            // Too far left
            x = minX;
        } else if (w <= maxX && x + w > maxX) {
            // Too far right
            x = maxX - w;
        }
        viewport.setPosX(x);
    }

    /**
     * True when the view fits between the boundaries, e.g. width 240 with bounds 0..320.
     */
    public boolean canScrollX() {
        return (viewport.getViewWidth() <= maxX - minX);
    }

    /**
     * Clamps Y to scrolling boundaries.
     */
    public void clampY() {
        int y = viewport.getPosY();
        int h = viewport.getViewHeight();

        // Unlike clampX, there is no fit check here. When the view is taller than the bottom
        // boundary, only the top boundary applies.
        if (y < minY) {
            // Too far up
            y = minY;
        } else if (h <= maxY && y + h > maxY) {
            // Too far down
            y = maxY - h;
        }
        viewport.setPosY(y);
    }

    /**
     * Wraps viewport position to create infinite scrolling effect.
     */
    public void wrap() {
        wrapX();
        wrapY();
    }

    /**
     * Wraps X coordinate around mapWidth modulo.
     */
    public void wrapX() {
        // Java's % keeps the sign of the dividend, so a negative position needs mapWidth added:
        // -5 with a 16-pixel map gives -5, then 11. A mapWidth of 0 throws ArithmeticException.
        int x = viewport.getPosX() % mapWidth;
        if (x < 0) x += mapWidth;
        viewport.setPosX(x);
    }

    /**
     * Wraps Y coordinate around mapHeight modulo.
     */
    public void wrapY() {
        // Same sign correction as wrapX. A mapHeight of 0 throws ArithmeticException.
        int y = viewport.getPosY() % mapHeight;
        if (y < 0) y += mapHeight;
        viewport.setPosY(y);
    }

    // ========== Coordinate conversion methods ==========

    /**
     * Converts pixel X to column index.
     */
    public abstract int toColumn(int x);

    public abstract int toRow(int y);

    public abstract int getColumnX(int col);

    public abstract int getRowY(int row);
}
