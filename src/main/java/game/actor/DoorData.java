package game.actor;

import java.io.DataInputStream;
import java.io.IOException;

public class DoorData
{
	public short frameId;

	public short startX;
	public byte  animType;

	public short endX;
	public short startY;
	public byte  flags;
	public short endY;
	public boolean visible;
	public short widthTiles;
	public short heightTiles;
	public short extra;

	/**
	 * Stream layout is eight shorts, two bytes and one boolean, 19 bytes in this exact order; the
	 * bytes and the boolean sit between shorts.
	 */
	public void readData(DataInputStream is) throws IOException
	{
		this.frameId = is.readShort();
		this.startX = is.readShort();
		this.animType = is.readByte();
		this.endX = is.readShort();
		this.startY = is.readShort();
		this.flags = is.readByte();
		this.endY = is.readShort();
		this.visible = is.readBoolean();
		this.widthTiles = is.readShort();
		this.heightTiles = is.readShort();
		this.extra = is.readShort();
	}
}
