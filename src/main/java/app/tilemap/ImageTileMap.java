package app.tilemap;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A tile map whose cells each draw a whole image.
 * Column widths and row heights are taken from the images of the first row and column.
 */
public class ImageTileMap extends TileMap {
	
	/**
	 * 0-based. A cell value n > 0 draws tileImages[n - 1].
	 */
	private Image[] tileImages;         // [imageIndex]
	/**
	 * Indexed [column][row]. buildCells swaps the indices, so through setTiles a tile's second
	 * index becomes its column.
	 */
	private TileCell[][] cells;    // [column][row]	
	/**
	 * Prefix sums of column widths with one extra entry: widths 16, 32, 16 give 0, 16, 48, 64. The
	 * last entry is the map width.
	 */
	private int[] colStarts;
	private int[] rowStarts;
	private short defaultWidth;
	private short defaultHeight;
	/**
	 * Scratch value for drawCell. Below 0 means nothing to draw.
	 */
	private int lastImageIndex;
	
	/**
	 * Sets the default width used as a fallback in case a valid image
	 * cannot be retrieved for a tile cell.
	 *
	 * @param width The fallback width in pixels.
	 */
	public void setDefaultWidth(int width)
	{
		// Used for columns whose first-row cell is empty. It is stored as a short, so values above
		// 32767 wrap.
		defaultWidth = (short)width;
	}

	/**
	 * Sets the default height used as a fallback in case a valid image
	 * cannot be retrieved for a tile cell.
	 *
	 * @param height The fallback height in pixels.
	 */
	public void setDefaultHeight(int height)
	{
		defaultHeight = (short)height;
	}
	
    /**
     * Sets tile images and layout for this tile map using a 2D tile index array.
     * Internally converts the index array into TileCell objects and delegates
     * to {@link #setCells(Image[], TileCell[][])}.
     *
     * @param tileImages An array of images.
     * @param tiles A 2D array of tile values. A value of n greater than 0 selects
     *              image n - 1; 0 means no image.
     */
    public void setTiles(Image[] tileImages, short[][] tiles)
    {
        setCells(tileImages, buildCells(tiles));
    }
    
    /**
     * Defines the layout of the TileMap using a 2D array of tile objects.
     *
     * @param tileImages An array of images.
     * @param cells      A 2D TileCell array defining each cell’s image.
     */
    public void setCells(Image[] tileImages, TileCell[][] cells)
    {
        this.tileImages = tileImages;
        this.cells = cells;

        // cells needs at least one column, and each column is taken to be as long as the first.
        setSize(this.cells.length, this.cells[0].length);

        // Determine per-column and per-row sizes
        int[] columnWidths = new int[cols];
        int[] rowHeights = new int[rows];

        for (int i = 0; i < columnWidths.length; i++)
        {
            // Only row 0 sets a column's width and only column 0 sets a row's height. Images
            // elsewhere are not measured, so a larger one spills into its neighbours.
            int index = this.cells[i][0].getValue() - 1;
            columnWidths[i] = (index >= 0) ? tileImages[index].getWidth() : defaultWidth;
        }

        for (int i = 0; i < rowHeights.length; i++)
        {
            int index = this.cells[0][i].getValue() - 1;
            rowHeights[i] = (index >= 0) ? tileImages[index].getHeight() : defaultHeight;
        }

        // Build the column offset table
        colStarts = new int[cols + 1];
        rowStarts = new int[rows + 1];
        colStarts[0] = 0;
        for (int i = 1; i < colStarts.length; i++)
        {
            colStarts[i] = colStarts[i - 1] + columnWidths[i - 1];
        }
        // Build the row offset table
        rowStarts[0] = 0;
        for (int i = 1; i < rowStarts.length; i++)
        {
            rowStarts[i] = rowStarts[i - 1] + rowHeights[i - 1];
        }

        // Tell the superclass the full size of the map
        setMapSize(
            colStarts[colStarts.length - 1],
            rowStarts[rowStarts.length - 1]
        );
    }

	/**
	 * Draws a region from the tile map into the provided Graphics context,
	 * compositing one to four sub-regions if the area extends past the
	 * right or bottom edge of the map and wraps around to its start.
	 *
	 * @param g The graphics context to draw into.
	 * @param x The source x-coordinate in the map.
	 * @param y The source y-coordinate in the map.
	 * @param width The width of the area to draw.
	 * @param height The height of the area to draw.
	 * @param destX The destination x-coordinate in the graphics context.
	 * @param destY The destination y-coordinate in the graphics context.
	 */
	protected void drawArea(Graphics g,
			int x,
			int y,
			int width,
			int height,
			int destX,
			int destY) 
	{
		// Wraps only once, so the area must start inside the map and be no larger than it. Map
		// width 320, x 300, width 40 draws map 300–320 at destX and map 0–20 at destX + 20.
		boolean crossesX = false;
		boolean crossesY = false;
		
		int x1 = x;
		int y1 = y;
		int x2 = x + width;
		int y2 = y + height;

		// Here mapWidth and mapHeight are the full map size set by setCells.
		if (x2 > mapWidth) {
			crossesX = true;
		}

		if (y2 > mapHeight) {
			crossesY = true;
		}

		if (!crossesX) {
			if (!crossesY) {
				// Simplest case
				super.drawArea(g, x1, y1, width, height, destX, destY);
			} else {
				// Crosses Y edge
				int newWidth = width;
				// Draws rows from y1 to the bottom edge, then the remainder from row 0 directly
				// below them.
				int newHeight = mapHeight - y1;
				int offsetHeight = height - newHeight;
				super.drawArea(g, x1, y1, newWidth, newHeight, destX, destY);
				super.drawArea(g, x1, 0, newWidth, offsetHeight, destX, destY + newHeight);
			}
		} else {
			// Crosses X edge
			if (!crossesY) {
				int newWidth = mapWidth - x1;
				int offsetWidth = width - newWidth;
				super.drawArea(g, x1, y1, newWidth, height, destX, destY);
				super.drawArea(g, 0, y1, offsetWidth, height, destX + newWidth, destY);
			} else {
				/*
				 * Crosses X and Y edges (General case - could be used for all of the above, but
				 * probably overkill)
				 */
				int newWidth = mapWidth - x1;
				int offsetWidth = width - newWidth;
				int newHeight = mapHeight - y1;
				int offsetHeight = height - newHeight;

				/* Draw the first part */
				super.drawArea(g, x1, y1, newWidth, newHeight, destX, destY);
				/* The second part... */
				super.drawArea(g, 0, y1, offsetWidth, newHeight, destX + newWidth, destY);
				/* The third... */
				super.drawArea(g, x1, 0, newWidth, offsetHeight, destX, destY + newHeight);
				/* The fourth part */
				super.drawArea(g, 0, 0, offsetWidth, offsetHeight, destX + newWidth, destY + newHeight);
			}
		}

	}	

    /**
     * Renders a single cell of the tile map.
     *
     * @param g           The Graphics object to use for drawing.
     * @param column      The column index (grid coordinates) of the cell to be drawn.
     * @param row         The row index (grid coordinates) of the cell to be drawn.
     * @param x           The x-coordinate of the left edge of the cell in the Graphics object.
     * @param y           The y-coordinate of the top edge of the cell in the Graphics object.
     */
	protected void paintCell(Graphics g,
			int column, 
			int row,
			int x,
			int y) 
	{
		// A value of 0, or a cell outside the grid, becomes -1 and draws nothing.
		lastImageIndex = getImageIndex(column, row);
		lastImageIndex--;
		
		if (lastImageIndex >= 0){
			g.drawImage(tileImages[lastImageIndex], x, y, Graphics.TOP | Graphics.LEFT);
		} 
	}    

	/**
     * Returns the image index of a single cell in the tile map.
     *
     * @param column The column index (grid coordinates) of the cell.
     * @param row The row index (grid coordinates) of the cell.
     * @return The image index for the specified grid location.
     */
    public int getImageIndex(int column, int row) 
	{
		// Outside the grid reads as 0, the same as an empty cell.
		if (isValidCell(column, row)) {
			return getCell(column, row).getValue();
		} else {
			return 0;
		}
	}

	private TileCell getCell(int column, int row) 
	{
		return cells[column][row];
	}

	private boolean isValidCell(int column, int row) 
	{
		if (column >= 0 && column < cols
				&& row >= 0 && row < rows) {
			return true;
		} else {
			return false;
		}
	}

	public int getColumnX(int column) 
	{
		// No bounds check. column == cols returns the right edge of the map.
		return colStarts[column];
	}

	public int getRowY(int row) 
	{
		return rowStarts[row];
	}

	public int toColumn(int posX) 
	{
		int i = 0;
		// Linear scan. Positions left of 0, or at or past the map width, return -1.
		for (i = 0; i < colStarts.length - 1; i++) {
			if (posX >= colStarts[i] && posX < colStarts[i + 1]) {
				return i;
			}
		}
		return -1;
	}

	public int toRow(int posY) 
	{
		int i = 0;
		for (i = 0; i < rowStarts.length - 1; i++) {
			if (posY >= rowStarts[i] && posY < rowStarts[i + 1]) {
				return i;
			}
		}
		return -1;
	}	
	
    /**
     * Converts a 2D tile value array into a transposed TileCell grid.
     * Used internally when {@link #setTiles(Image[], short[][])} is called.
     *
     * @param tiles A 2D array of tile values.
     * @return A 2D TileCell array ready for use with {@link #setCells}.
     */
    public static TileCell[][] buildCells(short[][] tiles) 
    {	
		int columns = tiles.length;
		int rows = tiles[0].length;
		// Allocated [rows][columns], the transpose of tiles.
		TileCell[][] cells = new TileCell[rows][columns];
		
		int column, row;
		for(column=0;column<columns;column++){
			for(row=0;row<rows;row++){
				TileCell tileCell = new TileCell();
				tileCell.setValue(tiles[column][row]);
				cells[row][column] = tileCell;
			}
		}
		return cells;	
    }

}
