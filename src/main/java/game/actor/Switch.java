package game.actor;

import app.core.Point;
import app.core.Rect;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Switch extends ActorBase {
	private byte facing;
	private short delay4;
	private Rect frameBounds;
	private Point anchor;
	
	public Switch() {
		super.typeId = 33;
		super.phase = 3;
	}
	
	/**
	 * Field order must match the stream: facing byte, then a short.
	 */
	public void load(DataInputStream stream) throws IOException {
		super.load(stream);
		this.facing = stream.readByte();
		this.delay4 = stream.readShort();
	}
	
	/**
	 * The sprite comes from setAnim, so frameBounds (frame 1) and anchor (frame 0) are taken only
	 * after it. facing is set with state 1.
	 */
	public void reset() {
		super.alignTo(Graphics.BOTTOM | Graphics.LEFT);
		super.resetToStart();
		super.changeState((byte) 1, this.facing);
		super.setStartFrame(super.delay);
		this.frameBounds = super.view.getFrameBounds(1);
		this.anchor = super.view.getPoint(0);
	}
	
	protected void applyState(byte newState, byte newDirection) {
		switch (newState) {
			case 1: {
				super.view.setSlot(super.toIndex(0));
				break;
			}
		}
	}
	
}
