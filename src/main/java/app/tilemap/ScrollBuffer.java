package app.tilemap;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import app.core.Draw;
import app.core.MathUtil;
import app.core.Point;
import app.core.Rect;

/**
 * Handles scrolling tile buffer rendering.
 * Manages off-screen buffering for efficiency during scrolling.
 */
public class ScrollBuffer {

	/**
	 * Tile origin, derived from the offsets by MathUtil.offsetInCell. toTileLocal subtracts it, so every
	 * buffer-space point depends on it matching the current offsets.
	 */
	private int tileX, tileY;
	private int tileWidth, tileHeight;
	private int offsetX, offsetY;
	/**
	 * Seam of the wrap-around buffer. drawWrapped shows the image from here to the far edge first,
	 * then from 0 up to here. Ranges from 0 to the buffer size inclusive.
	 */
	private int seamX, seamY;              // Pixel offset into the buffer	
	/**
	 * Tiles down the height and across the width of the buffer, as initBuffer computes them.
	 */
	private int bufferRows, bufferColumns;       // Grid size (rows & columns)
	private int bufferWidth, bufferHeight;   // Pixel dimensions of the buffer
	/**
	 * Each redrawn region is filled with this before its tiles are drawn, so blank tiles show it.
	 */
	private int fillColor;                   // Default clear color for uninitialized tiles
	private boolean fullRedraw;              // Forces full redraw on next update

	// Buffer resources
	private Image buffer;
	private Graphics bufferGraphics;

	// Shared temporary geometry objects
	private Rect tmpRectA = new Rect();
	private Rect tmpRectB = new Rect();
	private Rect tmpRectC = new Rect();

	/**
	 * Constructs a scroll buffer for a specific view size and tile size.
	 *
	 * @param viewWidth  Viewport width in pixels.
	 * @param viewHeight Viewport height in pixels.
	 * @param tileWidth  Width of a single tile.
	 * @param tileHeight Height of a single tile.
	 */
	public ScrollBuffer(int viewWidth, int viewHeight, int tileWidth, int tileHeight) {
		initBuffer(viewWidth, viewHeight, tileWidth, tileHeight);
		invalidate();
	}

	/**
	 * Constructs a scroll buffer using a default tile size of 16x16.
	 *
	 * @param viewWidth  Viewport width in pixels.
	 * @param viewHeight Viewport height in pixels.
	 */
	public ScrollBuffer(int viewWidth, int viewHeight) {
		this(viewWidth, viewHeight, 16, 16);
	}

	private void initBuffer(int viewW, int viewH, int tileW, int tileH) {
		tileWidth       = tileW;
		tileHeight      = tileH;

		// Base calculation on full viewport size only
		bufferRows      = (viewH - 1) / tileHeight + 2;
		bufferColumns   = (viewW - 1) / tileWidth + 2;

		// Pixel dimensions
		bufferWidth = bufferColumns  * tileWidth;
		bufferHeight = bufferRows * tileHeight;

		// Create off-screen image
		buffer     = Image.createImage(bufferWidth, bufferHeight);
		bufferGraphics   = buffer.getGraphics();
	}

	/**
	 * Moves the seam by delta and wraps only when it starts exactly at an edge: size 176, pos 176,
	 * delta 16 gives 16. Any other overrun calls invalidate and returns the unwrapped value, which
	 * redrawAll then resets to 0.
	 */
	private int wrapCoord(int pos, int delta, int bufSize) {
		// calculate where the tile pointer would end up after the shift
		int newPos = pos + delta;

		// A result equal to bufSize is kept. As a seam at the far edge it draws the same as 0.
		if (newPos > bufSize) {
			/* we are going forwards and have exceeded the edge */
			if ((newPos - delta) == bufSize) {
				// just hit the edge → wrap
				newPos -= bufSize;
			} else {
				// skipped edge → full refresh
				invalidate();
			}
		} else if (newPos < 0) {
			/* we are going backwards and have fallen short */
			if ((newPos - delta) == 0) {
				// just hit 0 → wrap
				newPos += bufSize;
			} else {
				// skipped 0 → full refresh
				invalidate();
			}
		}
		return newPos;
	}	

	/**
	 * Smoothly scrolls the buffer to a new offset.
	 * Draws new tiles into the buffer as necessary.
	 *
	 * @param tilemap  The TileMap instance being rendered.
	 * @param newX     New X offset in world coordinates.
	 * @param newY     New Y offset in world coordinates.
	 */
	private void scrollTo(TileMap tilemap, int newX, int newY) {
		/*
		 * If fullRefresh has been set, we don't shift. We throw the buffered image away
		 * and re-draw it entirely at the new offset.
		 */
		if (fullRedraw) {
			// Adopt new offset right away
			offsetX = newX;
			offsetY = newY;

			/*
			 * Map offsets to tile indices
			 */
			tileX = MathUtil.offsetInCell(offsetX, tileWidth);
			// No shifting on this path: the old contents are discarded and the whole buffer is
			// drawn at the new offset.
			tileY = MathUtil.offsetInCell(offsetY, tileHeight);

			// Redraw the whole buffer in one shot
			redrawAll(tilemap);
			// That's it—fullRefresh was consumed
		} else {	
			// figure out how many tiles to move and in which direction
			if ((offsetX != newX) || (offsetY != newY)) {
				// Whole-tile steps between the old and new offsets. Movement within a tile redraws
				// nothing and only changes the offsets used when painting.
				int canvasShift = (MathUtil.cellOf(newX, tileWidth) - MathUtil.cellOf(offsetX, tileWidth));
				int canvasRise = MathUtil.cellOf(newY, tileHeight) - MathUtil.cellOf(offsetY, tileHeight);

				// Adopt new offset right away
				offsetX   = newX;
				offsetY   = newY;

				/*
				 * Update tile indices
				 */
				tileX = MathUtil.offsetInCell(offsetX, tileWidth);
				tileY = MathUtil.offsetInCell(offsetY, tileHeight);

				// Shifting by the buffer's tile count or more leaves nothing to reuse, so the
				// whole buffer is redrawn.
				if (canvasShift != 0 || canvasRise != 0) {
					/*
					 * We only move the image by moving the buffer offset, so we have to re-draw if
					 * we shift more than the width or height of the buffer.
					 */
					if (MathUtil.abs(canvasShift) >= bufferColumns
							|| MathUtil.abs(canvasRise) >= bufferRows) {
						// Too big a jump → full redraw
						redrawAll(tilemap);
					} else {
						/*
						 * Pixel shift for the tile movement
						 */
						int newOffsetX = canvasShift * tileWidth;
						int newOffsetY = canvasRise * tileHeight;

						// Wrap the buffer pointer
						seamX = wrapCoord(seamX, newOffsetX, bufferWidth);
						seamY = wrapCoord(seamY, newOffsetY, bufferHeight);

						// wrapCoord may have called invalidate. In that case the whole buffer is
						// redrawn instead of strips.
						if (fullRedraw) {
							/*
							 * If fullRedraw is on, there's no point doing any more work. Quit now and don't
							 * try to pay particular attention to edges.
							 */
							redrawAll(tilemap);
						} else {
							/*
							 * If we moved down (or right), then a contiguous region of the buffer was left
							 * blank. We redraw the buffer in this region so that we can scroll into the
							 * blank area later.
							 */

							if (newOffsetX > 0) {
								// Moving right exposes a strip newOffsetX wide. It is drawn just
								// behind the moved seam in two pieces, from seamY down and then
								// from 0, because the strip wraps vertically.
								Point bufSp = toBufferSpace(new Point(bufferWidth - newOffsetX, 0));
								int bufX = bufSp.posX;
								int bufY = bufSp.posY;
								int bufW = newOffsetX;
								int bufH = bufferHeight - seamY;

								drawTileRegion(tilemap, bufX, bufY, bufW, bufH, seamX - newOffsetX, seamY);
								drawTileRegion(tilemap, bufX, bufY + bufH, bufW, bufferHeight - bufH, seamX - newOffsetX, 0);
							} else if (newOffsetX < 0) {
								// Moving left exposes a strip at the left edge. It is drawn from
								// the seam onward, split the same way.
								Point bufSp = toBufferSpace(new Point(0, 0));
								int bufX = bufSp.posX;
								int bufY = bufSp.posY;
								int bufW = -newOffsetX;
								int bufH = bufferHeight - seamY;

								drawTileRegion(tilemap, bufX, bufY, bufW, bufH, seamX, seamY);
								drawTileRegion(tilemap, bufX, bufY + bufH, bufW, bufferHeight - bufH, seamX, 0);					
							}
							// This is checked independently of X, so a diagonal move redraws both
							// strips.
							if (newOffsetY > 0) {
								Point bufSp = toBufferSpace(new Point(0, bufferHeight - newOffsetY));
								int bufX = bufSp.posX;
								int bufY = bufSp.posY;
								int bufW = bufferWidth - seamX;
								int bufH = newOffsetY;

								drawTileRegion(tilemap, bufX, bufY, bufW, bufH, seamX, seamY - newOffsetY);
								drawTileRegion(tilemap, bufX + bufW, bufY, bufferWidth - bufW, bufH, 0, seamY - newOffsetY);
							} else if (newOffsetY < 0) {									
								Point bufSp = toBufferSpace(new Point(0, 0));
								int bufX = bufSp.posX;
								int bufY = bufSp.posY;
								int bufW = bufferWidth - seamX;
								int bufH = -newOffsetY;

								drawTileRegion(tilemap, bufX, bufY, bufW, bufH, seamX, seamY);
								drawTileRegion(tilemap, bufX + bufW, bufY, bufferWidth - bufW, bufH, 0, seamY);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Slow full-screen redraw.
	 */
	private void redrawAll(TileMap tilemap) {
		// Draws with the seam at 0, so seamX and seamY are reset and any pending invalidate is
		// consumed.
		Point bufSp = toBufferSpace(new Point(0, 0));
		int bufX = bufSp.posX;
		int bufY = bufSp.posY;
		drawTileRegion(tilemap, bufX, bufY, bufferWidth, bufferHeight, 0, 0);
		seamX = 0;
		seamY = 0;
		fullRedraw = false;
	}	

	/**
	 * Draws a region of the tile map into the offscreen buffer.
	 *
	 * @param tilemap  The TileMap instance.
	 * @param srcX     Source X (in map coordinates).
	 * @param srcY     Source Y (in map coordinates).
	 * @param width    Width of the region.
	 * @param height   Height of the region.
	 * @param destX    Destination X (in buffer coordinates).
	 * @param destY    Destination Y (in buffer coordinates).
	 */
	private void drawTileRegion(TileMap tilemap, int srcX, int srcY, int width, int height, int destX, int destY) {
		// Empty or negative regions are skipped, which happens when the seam sits at 0 or at the
		// edge.
		if (width > 0 && height > 0) {
			// The clip keeps drawArea inside the region. Saving and restoring it leaves the clip
			// on bufferGraphics as it was.
			Draw.beginDraw(bufferGraphics);
			bufferGraphics.setClip(destX, destY, width, height);
			bufferGraphics.setColor(fillColor);
			// Clearing first keeps stale pixels out of places where tiles are blank or
			// transparent.
			bufferGraphics.fillRect(destX, destY, width, height);
			tilemap.drawArea(bufferGraphics, srcX, srcY, width, height, destX, destY);
			Draw.endDraw(bufferGraphics);		
		}
	}

	/**
	 * Draws a specific rectangular region from the buffer onto the screen.
	 *
	 * @param g        Graphics context to draw into.
	 * @param bufX     Buffer X coordinate.
	 * @param bufY     Buffer Y coordinate.
	 * @param width    Width to draw.
	 * @param height   Height to draw.
	 * @param srcX     X position that is mapped to the screen.
	 * @param srcY     Y position that is mapped to the screen.
	 * @param viewport The viewport defining screen mapping.
	 */
	private void drawRegion(Graphics g, int bufX, int bufY, int width, int height, int srcX, int srcY, Viewport viewport) {
		Point scrSp = toScreenSpace(new Point(srcX, srcY), viewport);
		g.drawRegion(buffer, bufX, bufY, width, height,
				Sprite.TRANS_NONE, scrSp.posX, scrSp.posY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the entire buffer as four wrapped regions, as a contiguous image (no gaps).
	 *
	 * @param g        Graphics context to draw into.
	 * @param viewport The viewport defining screen mapping.
	 */
	private void drawWrapped(Graphics g, Viewport viewport) {
		// Example: width 176 and seamX 32 draw buffer 32–176 at relative x 0, then buffer 0–32
		// right after it at 144. Y is split the same way.
		int dX = seamX;
		int dY = seamY;
		int leftW = bufferWidth - dX;
		int topH = bufferHeight - dY;

		// buffer part below seamY
		if (topH > 0) {
			if (leftW > 0) {
				drawRegion(g, dX, dY, leftW, topH, 0, 0, viewport);
			}
			if (dX > 0) {
				drawRegion(g, 0, dY, dX, topH, leftW, 0, viewport);
			}
		}

		// buffer part above seamY
		if (dY > 0) {
			if (leftW > 0) {
				drawRegion(g, dX, 0, leftW, dY, 0, topH, viewport);
			}
			if (dX > 0) {
				drawRegion(g, 0, 0, dX, dY, leftW, topH, viewport);
			}
		}
	}	

	/**
	 * Draws a debug overlay showing the whole buffer and red lines at the wrap positions.
	 *
	 * @param g        Graphics context to draw into.
	 * @param viewport The viewport defining screen mapping.
	 */
	private void drawDebugOverlay(Graphics g, Viewport viewport) {
		// Draw the entire buffer unwrapped
		drawRegion(g, 0, 0, bufferWidth, bufferHeight, 0, 0, viewport);

		g.setColor(0xff0000);
		// Draw a line indicating new and old areas of the buffer
		Point startSp = toScreenSpace(new Point(0, seamY), viewport);
		Point endSp = toScreenSpace(new Point(bufferWidth, seamY), viewport);
		Point start2Sp = toScreenSpace(new Point(seamX, 0), viewport);
		Point end2Sp = toScreenSpace(new Point(seamX, bufferHeight), viewport);
		g.drawLine(startSp.posX, startSp.posY, endSp.posX, endSp.posY);
		g.drawLine(start2Sp.posX, start2Sp.posY, end2Sp.posX, end2Sp.posY);			
	}	

	/**
	 * Renders the full scrolled buffer to the given graphics context.
	 *
	 * @param g       Graphics context to draw into.
	 * @param tilemap The TileMap instance.
	 * @param x       X offset of the tilemap in world coordinates.
	 * @param y       Y offset of the tilemap in world coordinates.
	 */
	public void paint(Graphics g, TileMap tilemap, int x, int y) 
	{
		Viewport viewport = tilemap.getViewport();

		// Scroll into the buffer as much as we have to
		scrollTo(tilemap, x, y);

		// In debug mode the buffer is drawn unwrapped, with red lines at the seam.
		if (!isShowDebugLines()) {	
			/* Draw the buffer wrapped around the edges */
			drawWrapped(g, viewport);
		} else {
			drawDebugOverlay(g, viewport);
		}
	}

	/**
	 * Marks the entire buffer as dirty, forcing a full redraw on next scroll.
	 */
	public void invalidate() {
		// Call this after tile data changes; the next paint redraws the whole buffer.
		fullRedraw = true;
	}	

	/** Applies the internal draw offset to a buffer point. */
	private Point applyOffset(Point p) {
		int newX = (p.posX + offsetX);
		int newY = (p.posY + offsetY);
		return new Point(newX, newY);
	}

	/** Converts tilemap coordinates to buffer-local coordinates. */
	private Point toTileLocal(Point p) {
		int newX = p.posX - tileX;
		int newY = p.posY - tileY;
		return new Point(newX, newY);
	}

	/** Converts a tilemap point to buffer coordinates. */
	private Point toBufferSpace(Point p) {
		// Tile-local first, then offset: p minus the tile origin plus the offset.
		return applyOffset(toTileLocal(p));
	}

	/** Converts a tilemap point to viewport (screen) coordinates. */
	private Point toScreenSpace(Point p, Viewport v) {
		Point bufSpace = toBufferSpace(p);
		int newX = v.toScreenX(bufSpace.posX);
		int newY = v.toScreenY(bufSpace.posY);
		return new Point(newX, newY);
	}

	/** Whether to show debug lines. */
	private static boolean showDebugLines;
	
	public static boolean isShowDebugLines() {
		return showDebugLines;
	}	

}
