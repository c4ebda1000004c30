/*
 * Plain record of one door's settings, filled by readData.
 */
package game.actor;

import java.io.DataInputStream;
import java.io.IOException;

public class DoorData
{
	public short id;

	public short triggerId;
	public byte  animType;

	public short x;
	public short y;
	public byte  facing;
	public short endY;
	public boolean visible;
	public short widthTiles;
	public short heightTiles;
	public short ladderId;

	/**
	 * Reads the fields in declaration order as DataInputStream decodes them: 19 bytes, with
	 * animType and facing as single bytes and visible as a one-byte boolean.
	 */
	public void readData(DataInputStream is) throws IOException
	{
		this.id = is.readShort();
		this.triggerId = is.readShort();
		this.animType = is.readByte();
		this.x = is.readShort();
		this.y = is.readShort();
		this.facing = is.readByte();
		this.endY = is.readShort();
		this.visible = is.readBoolean();
		this.widthTiles = is.readShort();
		this.heightTiles = is.readShort();
		this.ladderId = is.readShort();
	}
}
