package game.actor;

import app.core.Point;
import app.core.Rect;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Switch extends ActorBase {
	private byte switchId;
	private short delay4;
	private Rect frameBounds;
	private Point anchor;
	
	public Switch() {
		super.typeId = 33;
		super.phase = 3;
	}
	
	/**
	 * Field order must match the stream: id byte, then a short.
	 */
	public void load(DataInputStream stream) throws IOException {
		super.load(stream);
		this.switchId = stream.readByte();
		this.delay4 = stream.readShort();
	}
	
	/**
	 * The sprite comes from setAnim, so frameBounds (frame 1) and anchor (frame 0) are taken only
	 * after it. switchId is passed with state 1.
	 */
	public void reset() {
		super.alignTo(Graphics.BOTTOM | Graphics.LEFT);
		super.resetToStart();
		super.changeState((byte) 1, this.switchId);
		super.setStartFrame(super.delay);
		this.frameBounds = super.view.getFrameBounds(1);
		this.anchor = super.view.createRenderable(0);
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
