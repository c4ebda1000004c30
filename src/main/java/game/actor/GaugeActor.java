package game.actor;

import app.core.ImageGrid;
import app.core.PieceSprite;
import app.core.SpriteData;
import game.GameData;
import game.actor2.Sequencer;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An enemy nest that sends out the wave waveId once it comes into view. Over it the HUD shows
 * its gauge, the countdown to the next unit and how many units are still to come. State 1 plays
 * when one of its units falls, state 2 is idle.
 */
public class GaugeActor extends ActorBase {
	// Id of the wave definition (GameData.findEnemyFactory)
	public short waveId;
	
	// Set once the HUD sprites are bound
	public boolean hudLoaded;
	
	private Sequencer sequencer;
	private PieceSprite gauge;
	private PieceSprite countdown;
	private ImageGrid digits;
	
	public GaugeActor() {
		super.typeId = 50;
		super.phase = 0;
	}
	
	/**
	 * After the base record: the wave id, then the effect kind, x and animation it plays.
	 */
	public void load(DataInputStream stream) throws IOException {
		super.load(stream);
		this.waveId = stream.readShort();
		super.effectKind = stream.readByte();
		super.effectX = stream.readShort();
		super.effectAnim = stream.readByte();
	}
	
	/**
	 * Units start at the nest unless the wave lists its own start points.
	 */
	public void reset() {
		super.alignTo(Graphics.BOTTOM | Graphics.LEFT);
		super.resetToStart();
		super.switchAction((byte) 2);
		this.sequencer = new Sequencer(this);
		this.sequencer.setData(GameData.getInstance().findEnemyFactory(this.waveId));
		this.sequencer.setStart(super.getPosX(), super.getPosY());
	}
	
	// images: gauge, countdown, digits; sheets: gauge, countdown
	public void loadSprites(Image[] images, SpriteData[] sheets) {
		this.gauge = new PieceSprite(images[0], sheets[0]);
		this.countdown = new PieceSprite(images[1], sheets[1]);
		this.digits = ImageGrid.fromCellCount(images[2], 1, 10);
	}
	
	protected void updateState() {
		if (super.isOnScreen()) {
			this.sequencer.start();
		}
		this.sequencer.update();
		if (super.getAction() == 1) {
			super.tryAct((byte) 2);
		}
	}
	
	protected void applyState(byte newState, byte newDirection) {
		switch (newState) {
			case 1: {
				super.view.setSlot(super.toIndex(0));
				break;
			}
			case 2: {
				super.view.setSlot(super.toIndex(1));
				break;
			}
		}
	}
	
	/**
	 * The HUD is drawn only while the wave runs.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		if (!this.hudLoaded || !this.sequencer.isActive()) {
			return;
		}
		int x = super.getScreenX();
		int y = super.getScreenY() - super.getCurrentSpan().height;
		this.gauge.paint(g, x, y);
		this.gauge.nextFrame();
		this.countdown.paint(g, x, y);
		this.countdown.nextFrame();
		int[] cells = app.core.ArrayUtil.toDigits(this.sequencer.pending);
		this.digits.drawRow(g, cells, x, y, 0, Graphics.BOTTOM | Graphics.HCENTER);
	}
	
}
