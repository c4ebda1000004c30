/*
 * Selector lays out one sprite per point in a grid and highlights one sprite at a time. Each
 * update advances every sprite's animation. When the highlighted sprite reaches its last frame,
 * the grid cursor advances and the highlight moves to the new index. Sprites keep world positions,
 * which paint converts through the terrain viewport.
 */
package game.actor;

import app.core.PieceSprite;
import app.core.Point;
import app.grid.Cursor;
import app.grid.Layout;
import app.tilemap.Viewport;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Selector extends ActorBase {
	private boolean vertical;
	private PieceSprite[] items;
	private Layout grid;
	private Cursor cursor;
	
	public Selector() {
		super.typeId = 28;
		super.phase = 0;
	}
	
	public void load(DataInputStream stream) throws IOException {
		super.load(stream);
		this.vertical = stream.readBoolean();
	}
	
	public void reset() {
		super.alignTo(Graphics.HCENTER | Graphics.VCENTER);
		this.grid = new Layout();
		// Capacity 16 is set before the cells are added.
		grid.setCapacity(16);
		for (int i = 0; i < super.points.length; ++i) {
			grid.addCell(super.points[i][0], super.points[i][1]);
		}
		this.grid.build();
		this.cursor = this.grid.getCursor();
		// Vertical selects cursor direction 1 and horizontal selects direction 2.
		this.cursor.setDirection(this.vertical ? (byte) 1 : (byte) 2);
		int count = this.grid.getCount();
		this.items = new PieceSprite[count];
		for (int i = 0; i < count; ++i) {
			// All sprites share the actor's image and layout, but each one keeps its own frame.
			this.items[i] = new PieceSprite(super.view.image, super.view.layout);
			Point point = this.grid.getPoint(i);
			this.items[i].setX(point.posX);
			this.items[i].setY(point.posY);
		}
		selectItem(0);
	}
	
	protected void updateState() {
		for (int i = 0; i < this.items.length; ++i) {
			this.items[i].nextFrame();
		}
		int index = this.cursor.getIndex();
		// The highlight moves only when its own animation finishes, so the speed of slot 1's
		// animation sets the pace.
		if (this.items[index].isLastFrame()) {
			this.cursor.advance();
			selectItem(this.cursor.getIndex());
		}
	}
	
	/**
	 * The item at index uses slot 1. Every other item uses slot 0.
	 */
	private void selectItem(int index) {
		for (int i = 0; i < this.items.length; ++i) {
			if (i == index) {
				this.items[i].setSlot(super.toIndex(1));
			} else {
				this.items[i].setSlot(super.toIndex(0));
			}
		}
	}
	
	public void paint(Graphics g) {
		Viewport camera = game.actor2.Mover.terrain.getViewport();
		for (int i = 0; i < this.items.length; ++i) {
			PieceSprite item = this.items[i];
			item.paint(g, camera.toScreenX(item.getX()), camera.toScreenY(item.getY()));
		}
	}
	
}
