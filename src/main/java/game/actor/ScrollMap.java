/*
 * ScrollMap draws one image tiled over tileRows by tileCols cells through its own viewport. It
 * scrolls by scrollDx and scrollDy each update and can follow the terrain camera on either axis.
 * reset fixes the view size first, because offsetStart and addBounds use it. The start point is
 * then raised by the view height and the body is set to the view rectangle. paint places the map
 * at the start point, in world space or screen space, and clips drawing to the view size.
 */
package game.actor;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollMap extends ActorBase {
	private short tileRows;
	private short tileCols;
	private short scrollDx;
	private short scrollDy;
	private short ratioX;
	private short ratioY;
	private boolean followX;
	private boolean followY;
	private boolean screenFixed;
	private short viewWidth;
	private short viewHeight;
	
	private app.tilemap.Viewport camera;
	private app.tilemap.ImageTileMap tileMap;
	
	public ScrollMap() {
		super.typeId = 45;
		super.phase = 0;
	}
	
	public void load(DataInputStream stream) throws IOException {
		super.load(stream);
		tileRows = stream.readShort();
		tileCols = stream.readShort();
		scrollDx = stream.readShort();
		scrollDy = stream.readShort();
		ratioX = stream.readShort();
		ratioY = stream.readShort();
		followX = stream.readBoolean();
		followY = stream.readBoolean();
		screenFixed = stream.readBoolean();
		viewWidth = stream.readShort();
		viewHeight = stream.readShort();
	}
	
	public void reset() {
		fitViewport();
		super.alignTo(Graphics.BOTTOM | Graphics.LEFT);
		offsetStart();
		super.resetToStart();
		addBounds();
		buildMap();
	}
	
	private void fitViewport() {
		// A negative size means the image size. Otherwise, when the actor is not fixed, the value
		// is a tile count converted to pixels. When it is fixed, the value is kept as given.
		if (viewWidth < 0) {
			viewWidth = (short) super.view.image.getWidth();
		} else if (!super.fixed) {
			viewWidth = (short) game.actor2.Mover.terrain.getColumnX(viewWidth);
		}
		if (viewHeight < 0) {
			viewHeight = (short) super.view.image.getHeight();
		} else if (!super.fixed) {
			viewHeight = (short) game.actor2.Mover.terrain.getRowY(viewHeight);
		}
	}
	
	private void offsetStart() {
		// Raising y by the height turns the loaded bottom edge into the top-left used by paint and
		// the body.
		super.points[0][1] -= viewHeight;
	}
	
	private void addBounds() {
		app.core.Rect rect = new app.core.Rect(0, 0, viewWidth, viewHeight);
		super.body.setBoundsFrom(rect);
	}
	
	private void buildMap() {
		this.camera = new app.tilemap.Viewport(0, 0, viewWidth, viewHeight);
		this.camera.setRatioX(ratioX);
		this.camera.setRatioY(ratioY);
		this.camera.setFollowX(followX);
		this.camera.setFollowY(followY);
		Image image = super.view.image;
		this.tileMap = new app.tilemap.ImageTileMap();
		this.tileMap.setDefaultWidth(image.getWidth());
		this.tileMap.setDefaultHeight(image.getHeight());
		// every cell shows the single image
		short[][] cells = new short[tileRows][tileCols];
		for (int row = 0; row < tileRows; ++row) {
			for (int col = 0; col < tileCols; ++col) {
				cells[row][col] = 1;
			}
		}
		Image[] images = new Image[1];
		images[0] = image;
		this.tileMap.setTiles(images, cells);
		this.tileMap.setViewport(this.camera);
		// Following registers this camera as a listener on the terrain viewport. Without
		// following, the camera moves only by scrollDx and scrollDy.
		if (followX || followY) {
			app.tilemap.Viewport cam = game.actor2.Mover.terrain.getViewport();
			cam.addListener(this.camera);
		}
	}
	
	protected void updateState() {
		// A zero step skips the move call.
		if (this.scrollDx != 0) {
			this.camera.moveX(this.scrollDx);
		}
		if (this.scrollDy != 0) {
			this.camera.moveY(this.scrollDy);
		}
	}
	
	public void paint(Graphics g) {
		this.tileMap.wrap();
		int x = super.points[0][0];
		int y = super.points[0][1];
		// When screenFixed is false the point is in world space and is converted to screen space.
		// Otherwise it is used as a screen position.
		if (!this.screenFixed) {
			app.tilemap.Viewport worldView = game.actor2.Mover.terrain.getViewport();
			x = worldView.toScreenX(super.points[0][0]);
			y = worldView.toScreenY(super.points[0][1]);
		}
		// The clip limits the tiled map to the view rectangle at x and y.
		app.core.Draw.beginDraw(g);
		g.clipRect(x, y, this.viewWidth, this.viewHeight);
		this.tileMap.paint(g, x, y);
		g.setClip(x, y, this.viewWidth, this.viewHeight);
		app.core.Draw.endDraw(g);
	}
	
	public boolean isScreenFixed() {
		return this.screenFixed;
	}
	
}
