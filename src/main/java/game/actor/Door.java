package game.actor;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Door extends AbstractTimedActor {
	
	private short radius;
	private short startAngle;
	private boolean clockwise;
	private short turnSpeed;
	
	public Door() {
		super.typeId = 3;
		super.phase = 2;
	}
	
	public void load(DataInputStream stream) throws IOException {
		super.load(stream);
		this.radius = stream.readShort();
		this.startAngle = stream.readShort();
		this.clockwise = stream.readBoolean();
		this.turnSpeed = stream.readShort();
	}
	
	/**
	 * radius is replaced by its scaled value, so each further reset scales it again. The path gets
	 * the scaled radius before placeOnOrbit.
	 */
	public void reset() {
		super.alignTo(Graphics.HCENTER | Graphics.VCENTER);
		this.radius = super.scaleX(this.radius);
		super.startOrbit(this.startAngle, this.clockwise, this.turnSpeed, this.radius);
		super.placeOnOrbit(this.radius, this.startAngle);
		super.reset();
	}
	
}
