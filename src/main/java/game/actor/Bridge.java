/*
 * Bridge stretches one sprite between its first two points, which must share either a y value
 * (horizontal) or an x value (vertical). reset sizes the body: along the span its length is the
 * distance between the points, and across it the size is the frame's height or width. paint draws
 * three frames: a head piece at the first point, enough middle pieces to cover the gap, and a tail
 * piece at the second point. Both methods take the same base frame index from getDelay.
 */
package game.actor;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Bridge extends ActorBase {
	/**
	 * True when both points have the same y. Both reset and paint use it to choose the axis, so
	 * reset must run before paint.
	 */
	private boolean horizontal;
	
	public Bridge() {
		super.typeId = 19;
		super.phase = 0;
	}
	
	public void load(DataInputStream stream) throws IOException {
		super.load(stream);
	}
	
	public void reset() {
		super.alignTo(Graphics.BOTTOM | Graphics.LEFT);
		super.resetToStart();
		// Reads points[0] and points[1], so at least two points are required.
		this.horizontal = super.points[0][1] == super.points[1][1] ? true : false;
		int frameX = 0;
		int frameY = 0;
		int frameW = 0;
		int frameH = 0;
		// The getDelay value is the base frame index. paint uses frames base, base+1 and base+2
		// for head, middle and tail.
		int frameIndex = super.getDelay();
		frameX = super.view.layout.getMinX(frameIndex);
		frameY = super.view.layout.getMinY(frameIndex);
		if (this.horizontal) {
			frameW = super.points[1][0] - super.points[0][0];
			frameH = super.view.layout.getHeight(frameIndex);
		} else {
			frameW = super.view.layout.getWidth(frameIndex);
			frameH = super.points[1][1] - super.points[0][1];
		}
		super.body.setBounds(frameX, frameY, frameW, frameH);
	}
	
	// draws a head piece, repeated middle pieces and a tail piece between the two points
	public void paint(Graphics g) {
		int frameIndex = super.getDelay();
		int frameHead = frameIndex;
		// frameHead is base and frameMiddle is base+1. After the second increment, frameIndex
		// holds base+2, the tail frame.
		int frameMiddle = ++frameIndex;
		++frameIndex;
		if (this.horizontal) {
			int headPad = app.core.MathUtil.abs(super.view.layout.getMaxX(frameHead));
			int itemWidth = super.view.layout.getWidth(frameMiddle);
			int trailPad = app.core.MathUtil.abs(super.view.layout.getMinX(frameIndex));
			int spanWidth = super.points[1][0] - super.points[0][0];
			spanWidth -= headPad;
			spanWidth -= trailPad;
			// The count rounds up so the middle pieces cover the whole gap. For example, a span of
			// 100 with pads 10 and 6 leaves 84. With itemWidth 16 that is 5 remainder 4, so 6
			// pieces are drawn. itemWidth must be non-zero.
			int itemCount = spanWidth / itemWidth;
			if (spanWidth % itemWidth != 0) {
				++itemCount;
			}
			int cursorX = super.getScreenX();
			int cursorY = super.getScreenY();
			int anchorX = cursorX;
			int anchorY = cursorY;
			super.view.paintFrames(g, frameHead, 0, anchorX, anchorY);
			cursorX += headPad;
			for (int i = 0; i < itemCount; ++i) {
				super.view.paintFrames(g, frameMiddle, 0, cursorX, cursorY);
				cursorX += itemWidth;
			}
			// spanWidth plus both pads equals the full distance between the points, so the tail
			// lands on the second point.
			super.view.paintFrames(g, frameIndex, 0, anchorX + spanWidth + headPad + trailPad, anchorY);
		} else {
			// Mirrors the horizontal branch on the y axis, using max and min Y of the head and
			// tail frames.
			int headPad = Math.abs(super.view.layout.getMaxY(frameHead));
			int itemHeight = super.view.layout.getHeight(frameMiddle);
			int trailPad = Math.abs(super.view.layout.getMinY(frameIndex));
			int spanHeight = super.points[1][1] - super.points[0][1];
			spanHeight -= headPad;
			spanHeight -= trailPad;
			int itemCount = spanHeight / itemHeight;
			if (spanHeight % itemHeight != 0) {
				++itemCount;
			}
			int cursorX = super.getScreenX();
			int cursorY = super.getScreenY();
			int anchorX = cursorX;
			int anchorY = cursorY;
			super.view.paintFrames(g, frameHead, 0, anchorX, anchorY);
			cursorY += headPad;
			for (int i = 0; i < itemCount; ++i) {
				super.view.paintFrames(g, frameMiddle, 0, cursorX, cursorY);
				cursorY += itemHeight;
			}
			super.view.paintFrames(g, frameIndex, 0, anchorX, anchorY + spanHeight + headPad + trailPad);
		}
	}
	
}
