/*
 * PathData reads a start point and a count, then count triples of x, y and time into three
 * parallel arrays of that length.
 */
package game.actor;

import java.io.DataInputStream;
import java.io.IOException;

public class PathData {
	private short startX;
	private short startY;
	private short count;
	private short[] xs;
	private short[] ys;
	private short[] times;
	
	public void load(DataInputStream stream) throws IOException {
		this.startX = stream.readShort();
		this.startY = stream.readShort();
		// A negative count makes the array allocation throw NegativeArraySizeException.
		this.count = stream.readShort();
		this.xs = new short[this.count];
		this.ys = new short[this.count];
		this.times = new short[this.count];
		for (int i = 0; i < this.count; ++i) {
			this.xs[i] = stream.readShort();
			this.ys[i] = stream.readShort();
			this.times[i] = stream.readShort();
		}
	}
}
