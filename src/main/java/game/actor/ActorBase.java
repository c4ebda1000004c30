package game.actor;

/**
 * Base of the stage actors that sense and draw through their view; the view can be placed away
 * from the actor position.
 */
public class ActorBase extends Actor {
	
	// Places the view x pixels right of the actor position
	protected void setOffsetX(int x) {
		view.setX(getPosX() + x);
	}
	
	// Places the view y pixels below the actor position
	protected void setOffsetY(int y) {
		view.setY(getPosY() + y);
	}
	
}
