package app.tilemap;

import app.core.Rect;

/**
 * Represents a tile-based grid with fixed or variable-sized cells.
 * Extends the TileMap class to provide grid-specific geometry handling.
 */
public abstract class TileGrid extends TileMap {
	
    /**
     * Size of one tile. TileLayer passes columns times this to setMapSize, so the TileMap map
     * size holds the whole map's pixel size.
     */
    protected int tileWidth;
    protected int tileHeight;
	
	/**
	 * Shared results. Each getter overwrites its Rect, so copy a result before calling the getter
	 * again.
	 */
	private Rect cellRect = new Rect();
	private Rect cellTop = new Rect();
	private Rect cellBottom = new Rect();
	private Rect cellLeft = new Rect();
	private Rect cellRight = new Rect();	

    /**
     * Sets the tile size for the tile grid.
     * 
     * @param tileWidth  width of a single tile
     * @param tileHeight height of a single tile
     */
    public void setTileSize(int tileWidth, int tileHeight) {
    	this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
    }

	/**
	 * Returns the width of each cell in the grid.
	 * 
	 * @return the cell width
	 */
	public int getTileWidth(){
		return tileWidth;
	}

	/**
	 * Returns the height of each cell in the grid.
	 * 
	 * @return the cell height
	 */
	public int getTileHeight(){
		return tileHeight;
	}	

	/**
	 * Returns a Rect with the bounds of the specified (col, row) cell.
	 * 
	 * @param column the column index
	 * @param row    the row index
	 * @return a Rect representing the cell's bounds
	 */
	public Rect getCellRect(int column, int row) {
	    // Width and height are one less than the cell size. A 16-pixel cell at column 2 gives x 32
	    // and width 15, so x + width is 47, the cell's last pixel.
	    cellRect.setRect(
	    		getColumnX(column), 
	    		getRowY(row), 
	    		tileWidth - 1, 
	    		tileHeight - 1);
	    return cellRect;
	}

	/**
	 * Returns a rectangle representing the top edge of the cell.
	 * 
	 * @param column the column index
	 * @param row    the row index
	 * @return a Rect with the top edge bounds
	 */	
	public Rect getCellTopEdge(int column, int row) {
	    // Also overwrites cellRect, which it reads from.
	    getCellRect(column, row).topEdge(cellTop);
	    return cellTop;
	}
	
	/**
	 * Returns a rectangle representing the bottom edge of the cell.
	 * 
	 * @param column the column index
	 * @param row    the row index
	 * @return a Rect with the bottom edge bounds
	 */
	public Rect getCellBottomEdge(int column, int row) {
		getCellRect(column, row).bottomEdge(cellBottom);
		return cellBottom;
	}
	
	/**
	 * Returns a rectangle representing the left edge of the cell.
	 * 
	 * @param column the column index
	 * @param row    the row index
	 * @return a Rect with the left edge bounds
	 */
	public Rect getCellLeftEdge(int column, int row) {
		getCellRect(column, row).leftEdge(cellLeft);
		return cellLeft;
	}	
	
	/**
	 * Returns a rectangle representing the right edge of the cell.
	 * 
	 * @param column the column index
	 * @param row    the row index
	 * @return a Rect with the right edge bounds
	 */
	public Rect getCellRightEdge(int column, int row) {
		getCellRect(column, row).rightEdge(cellRight);
		return cellRight;
	}	

	/**
	 * Returns the x-coordinate of the top-left corner of a given column.
	 * 
	 * @param column the column index
	 * @return the x-coordinate of the column's left edge
	 */
	public final int getColumnX(int column) {
	    // No bounds check. Column 3 of 16-pixel cells starts at 48.
	    return column * tileWidth;
	}

	/**
	 * Returns the y-coordinate of the top edge of a given row.
	 * 
	 * @param row the row index
	 * @return the y-coordinate of the row's top edge
	 */
	public final int getRowY(int row) {
	    return row * tileHeight;
	}

	/**
	 * Converts a pixel x-coordinate to the corresponding column index.
	 * 
	 * @param posX the pixel x-coordinate
	 * @return the column index
	 */
	public final int toColumn(int posX) {
	    // Truncating division: x from -15 to -1 gives column 0, not -1.
	    return posX / tileWidth;
	}

	/**
	 * Converts a pixel y-coordinate to the corresponding row index.
	 * 
	 * @param posY the pixel y-coordinate
	 * @return the row index
	 */
	public final int toRow(int posY) {
	    return posY / tileHeight;
	}
}
