/*
 * Invisible actor, since paint draws nothing, that maps commands to clipping on the controller's
 * map view: input 1 clips from the first point to the second point shifted by the terrain viewport
 * offset, and input 2 resets the clip.
 */
package game.actor;

import game.GameController;
import game.actor2.Mover;

import javax.microedition.lcdui.Graphics;

public class ActionPanel extends ActorBase {
	public ActionPanel() {
		super();
		this.typeId=0x16;
		this.phase=0x00;
	}

	public void reset()
	{
		alignTo(Graphics.TOP | Graphics.LEFT);
	}

	public void sendMoveAction() {
		int offsetX = Mover.terrain.getViewport().getOffsetX();
		int offsetY = Mover.terrain.getViewport().getOffsetY();

		short startX = points[0][0];
		short startY = points[0][1];
		int endX = points[1][0] + offsetX;
		int endY = points[1][1] + offsetY;

		GameController controller = GameController.getInstance();
		controller.mapView.setClip(startX, startY, endX, endY);
	}

	public void sendCancelAction() {
		GameController controller = GameController.getInstance();
		controller.mapView.resetClip();
	}

	/**
	 * Returns false for any input other than 1 or 2, leaving the clip as it was.
	 */
	public boolean onCommand(int input) {
		boolean isInvoked = true;
		switch (input) {
		case 0x1:
			this.sendMoveAction();
			break;
		case 0x2:
			this.sendCancelAction();
			break;
		default:
			isInvoked = false;
			break;
		}
		return isInvoked;
	}

	public void paint(Graphics g)
	{
		// 画像を表示しない
	}

}
