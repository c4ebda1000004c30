package app.tilemap;

/**
 * Represents a single cell in a tile map.
 * Each TileCell stores an encoded value for rendering, such as:
 * <ul>
 *   <li>Image index from a TileSet</li>
 *   <li>Layer or color index</li>
 * </ul>
 */
public class TileCell {

	private short value;

	/**
	 * Sets the tile value for this cell.
	 *
	 * @param value An encoded value indicating rendered tile's image or properties.
	 */
	public void setValue(int value) {
		// Stored as a short, so only the low 16 bits are kept. getValue sign-extends, so 40000
		// reads back as -25536.
		this.value = (short) value;
	}

	/**
	 * Returns the current value of this tile cell.
	 *
	 * @return the encoded value
	 */
	public int getValue() {
		return value;
	}

}
