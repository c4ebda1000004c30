package app.tilemap;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import app.core.ArrayUtil;
import app.core.ImageGrid;
import app.core.ResourceEntry;

/**
 * Represents a tile-based layer in a scrolling map.
 * Handles rendering, tile info extraction, and flags.
 */
public class TileLayer extends TileGrid {

	// --- Tile Set ---
	protected ImageGrid tileSet;                // Set of images used for rendering tiles
	/**
	 * Indexed [column][row]. Each short packs a 1-based tile index in bits 8–15 (0 is blank), an
	 * attribute in bits 4–7 and flags in bits 0–3.
	 */
	protected short[][] tiles;                  // 2D array of tile data (x = column, y = row)

	// --- Temporary Fields for Tile Drawing ---
	private int tileValue;             // Raw tile value from map
	private int tileIndex;             // Tile index to render from tileset
	private int tileAttr;              // Attribute bits for rendering orientation or effect

	/**
	 * Constructs a new TileLayer with the specified tile dimensions.
	 * 
	 * @param tileWidth  Width of each tile
	 * @param tileHeight Height of each tile
	 */
	public TileLayer(int tileWidth, int tileHeight) {
		// Per-tile size. setTileData multiplies it out into the map's full pixel size.
		setTileSize(tileWidth, tileHeight);
	}

	/**
	 * Sets the tileset and map data for this layer.
	 * 
	 * @param tiles  The image grid containing tile images
	 * @param data   2D short array of tile indices
	 */
	public void setTiles(ImageGrid tiles, short[][] data) {
		this.tileSet = tiles;
		this.tiles = data;

		// data must hold at least one column, and every column is taken to be as long as the
		// first.
		int columns = this.tiles.length;
		int rows = this.tiles[0].length;

		setSize(columns, rows);
		// Full map size in pixels: 20 columns of 16-pixel tiles give width 320.
		setMapSize(columns * tileWidth, rows * tileHeight);
	}

	/**
	 * Resets tileset and tile data.
	 */
	public void clear() {
		tileSet = null;
		tiles = null;
	}

	/**
	 * Draws a single tile at the given screen coordinates.
	 * 
	 * @param g       Graphics context
	 * @param column  Tile column (grid x)
	 * @param row     Tile row (grid y)
	 * @param screenX Screen-space X coordinate to draw the tile
	 * @param screenY Screen-space Y coordinate to draw the tile
	 */
	protected void paintCell(Graphics g, int column, int row, int screenX, int screenY) {
		if (!isInBounds(column, row)) {
			return;
		}

		// Extract tile index and attributes from the encoded short
		tileValue = tiles[column][row];
		tileIndex = (tileValue >>> 8) & 0xFF;

		if (tileIndex == 0) {
			// Tile index 0 = blank space
			return;
		}

		// Stored index 1 draws tileset cell 0.
		tileIndex--; // Adjust to make 0-based

		// loadTiles stores a Sprite transform constant in these bits.
		tileAttr = (tileValue >>> 4) & 0x0F; // Next 4 bits: tile attribute

		// Draw tile anchored at its top-left corner
		tileSet.drawCell(g, tileIndex, tileAttr, screenX, screenY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Retrieves the flags for the tile at the specified column and row.
	 *
	 * @param column The column index of the tile.
	 * @param row    The row index of the tile.
	 * @return The flags for the tile, or 0 if the column or row is out of bounds.
	 */
	public int getTileFlags(int column, int row) {
		if (isInBounds(column, row)) {
			// Low four bits only. Cells outside the grid read as 0.
			return tiles[column][row] & 0x0F;
		} else {
			return 0;
		}
	}

	/**
	 * Sets the flags of a tile at the given column and row.
	 *
	 * @param column The column index of the tile.
	 * @param row The row index of the tile.
	 * @param flags The flags to set for the tile.
	 */
	public void setTileFlags(int column, int row, int flags) {
		if (isInBounds(column, row)){
			int 
			tileContent = tiles[column][row] & 0xFFF0;
			tiles[column][row] = (short)(flags + tileContent);
		}
	}

	private boolean isInBounds(int column, int row) {
		if (column >= 0 && row >= 0 && column < cols && row < rows){
			return true;
		}
		return false;
	}	

	/**
	* Loads tile data from a binary ResourceEntry and returns the 3D array.
	*
	* @param resource The ResourceEntry containing the tile data.
	* @return A 3D short array with shape [columns][rows][depth].
	*/
	public static short[][][] loadTiles(ResourceEntry resource) 
	{
		short[][][] tiles = null;
		try {
			DataInputStream input = new DataInputStream(new ByteArrayInputStream(resource.getData()));
			// The header is three big-endian ints in this order. The data that follows runs by
			// column, then layer, then row.
			int depth = input.readInt();
			int rows = input.readInt();
			int columns = input.readInt();
			tiles = new short[columns][rows][depth];

			int column, row, layer;
			for(column=0;column<columns;column++){
				for(layer=0;layer<depth;layer++){
					for(row=0;row<rows;row++){
						short value = input.readShort();
						short tile = decodeTileIndex(value);
						short flags = decodeFlagOffset(value);
						short alignment = decodeTileAttr(value);
						// The three fields occupy separate bit ranges and are recombined by
						// addition.
						tiles[column][row][layer] = (short)(tile + flags + alignment);
					}
				}
			}

			input.close();
			input = null;
		} catch (IOException e) {
			// An error in the header returns null. A later error returns the array with the unread
			// cells left at 0.
			ArrayUtil.logError(e);		
		}

		return tiles;
	}

	/**
	 * Extracts the tile flag offset from the tile value.
	 *
	 * @param value The tile value to decode.
	 * @return The tile flag offset decoded from the tile value.
	 */
	private static final short decodeFlagOffset(short value) 
	{
		// A nonzero low nibble is shifted down by 7 (9 becomes 2); 0 stays 0.
		int valueToCheck = value & 0x0F;				
		if (valueToCheck != 0x00) {
			valueToCheck -= 7;
		}	
		return (short)valueToCheck;
	}

	/**
	 * Extracts the tile index from the tile value.
	 *
	 * @param value
	 *            The tile value to decode.
	 *
	 * @return The tile index decoded from the tile value.
	 */
	private static final short decodeTileIndex(short value) 
	{
		// Keeps the high byte in place and drops the low byte.
		int valueToCheck = (value >>> 8) & 0xFF;
		return (short)(valueToCheck << 8);
	}

	/**
	 * Extracts the tile attribute from the tile value.
	 *
	 * @param value The tile value to decode.
	 * @return The decoded tile attribute.
	 */
	private static final short decodeTileAttr(short value) 
	{
		// Maps the file's attribute code to a Sprite transform; unknown codes map to TRANS_NONE.
		// The constants are 0 to 7, so they fit when shifted back into bits 4–7.
		int valueToCheck = (value >>>4) & 0x0F;				
		switch((short)valueToCheck) {
		case 0:
			valueToCheck = Sprite.TRANS_NONE;
			break;
		case 1:
			valueToCheck = Sprite.TRANS_MIRROR;
			break;
		case 3:
			valueToCheck = Sprite.TRANS_ROT270;
			break;
		case 2:
			valueToCheck = Sprite.TRANS_MIRROR_ROT180;
			break;
		case 4:
			valueToCheck = Sprite.TRANS_ROT180;
			break;
		case 5:
			valueToCheck = Sprite.TRANS_ROT90;
			break;
		default:
			valueToCheck = Sprite.TRANS_NONE;
		}
		return (short)(valueToCheck << 4);
	}

}
