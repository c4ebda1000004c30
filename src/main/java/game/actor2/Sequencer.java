/*
 * Spawns enemy groups listed in a SpriteSheet, one group entry at a time. advance picks the next
 * group index by repeatMode, initPending sets how many units may be released, and spawnNext places
 * each unit at the next spawn point and links it back, so its hiding calls tick. With a positive
 * spawnInterval, update releases one unit per interval; otherwise all pending units spawn at once.
 * An entry ends when as many units have been hidden as the group holds, and setData and then
 * setStart must run before start.
 */
package game.actor2;

import game.GameData;
import game.actor.GaugeActor;
import game.data.LayerData;
import game.data.SpriteSheet;

public class Sequencer {
	public SpriteSheet data;
	/**
	 * Receives switchAction(1) on every tick.
	 */
	private GaugeActor host;

	private short[] spawnXs;
	private short[] spawnYs;
	private short startX;
	private short startY;

	/**
	 * The first start begins from the first group; later starts resume the current entry through
	 * continuePlay.
	 */
	public boolean firstPass = true;
	private boolean active;
	private short index;
	public LayerData current;

	/**
	 * pending counts units released but not yet spawned, done counts units spawned, and elapsed
	 * counts units hidden in the current entry.
	 */
	public short pending;
	private short done;
	private short elapsed;

	/**
	 * waiting is true while a timed release runs, repeat counts frames since the last spawn, and
	 * lastSlot and cursor start at -1 so the first spawn uses index 0.
	 */
	private boolean waiting;
	private short repeat;
	private short lastSlot;
	private short cursor;

	public Sequencer(GaugeActor host) {
		this.host = host;
	}

	public void setData(SpriteSheet data) {
		this.data = data;
		index = -1;
		resetState();
	}

	/**
	 * Needs setData first, since the arrays are sized from data.spawnPointCount; positions are converted
	 * once here so spawnNext only indexes them.
	 */
	public void setStart(int x, int y) {
		startX = (short) x;
		startY = (short) y;
		spawnXs = new short[data.spawnPointCount];
		spawnYs = new short[data.spawnPointCount];

		for (int i = 0; i < data.spawnPointCount; i++) {
			spawnXs[i] = (short) Mover.toScreenX(data.spawnPointX[i]);
			spawnYs[i] = (short) Mover.toScreenY(data.spawnPointY[i]);
		}
	}

	public void start() {
		if (active) {
			return;
		}

		active = true;

		if (firstPass) {
			index = -1;
			firstPass = false;
			step(true);
		} else {
			continuePlay();
		}
	}

	public void stop() {
		if (!active) {
			return;
		}

		active = false;
	}

	public void update() {
		if (active) {
			tickRepeat();
		}
	}

	public boolean isActive() {
		return active;
	}

	private LayerData findEntry(int i) {
		if (i < 0 || i >= data.groupCount) {
			return null;
		}

		short npcId = data.groupIds[i];

		return GameData.getInstance().findEnemyGroup(npcId);
	}

	/**
	 * repeatMode 1 replays the 1-based repeatGroup; mode 2 wraps, for example index 2 of 3 groups
	 * goes to 0; mode 3 plays once, then stops with index -1 so current becomes null.
	 */
	private void advance() {
		resetState();

		if (data.repeatMode == 1) {
			index = (short) (data.repeatGroup - 1);
		} else if (data.repeatMode == 2) {
			index++;
			index %= data.groupCount;
		} else if (data.repeatMode == 3) {
			index++;
			if (index >= data.groupCount) {
				index = -1;
				stop();
			}
		}

		current = findEntry(index);
	}

	/**
	 * releaseMode 1 releases one unit at a time, and each hidden unit allows one more; releaseMode
	 * 2 releases the whole group.
	 */
	private void initPending() {
		if (data.releaseMode == 1) {
			pending = 1;
		} else if (data.releaseMode == 2) {
			pending = current.unitCount;
		}

		done = 0;
	}

	private void step(boolean spawnAtOnce) {
		advance();

		if (current == null) {
			return;
		}

		initPending();
		processPending(spawnAtOnce);
	}

	private void resetState() {
		pending = 0;
		done = 0;
		elapsed = 0;

		waiting = false;
		repeat = 0;
		lastSlot = -1;
		cursor = -1;
	}

	public void tick() {
		// Called when a spawned unit is hidden; once elapsed reaches current.unitCount the entry
		// counts as finished and the next one starts.
		elapsed++;
		host.switchAction((byte) 1);

		if (!isFinished() && data.releaseMode == 1) {
			// Capped at unitCount so releases never exceed the group's size.
			pending++;

			if (pending > current.unitCount) {
				pending = current.unitCount;
			}
		}

		// Hidden units are counted even while stopped, and play resumes on the next start.
		if (!active) {
			return;
		}

		continuePlay();
	}

	private void continuePlay() {
		if (isFinished()) {
			step(false);
		} else {
			processPending(false);
		}
	}

	private void processPending(boolean spawnAtOnce) {
		if (pending <= 0) {
			return;
		}

		if (current.spawnInterval <= 0) {
			flushPending();
		} else {
			beginRun(spawnAtOnce);
		}
	}

	private void flushPending() {
		while (pending > 0) {
			spawnNext();
			pending--;
			done++;
		}

		waiting = false;
	}

	private void beginRun(boolean spawnAtOnce) {
		if (!waiting) {
			repeat = 0;
			waiting = true;
		}

		// Setting repeat to the interval makes the first tickRepeat spawn at once.
		if (spawnAtOnce) {
			repeat = current.spawnInterval;
		}
	}

	/**
	 * With spawnInterval 30, each unit appears 30 active updates after the previous one.
	 */
	private void tickRepeat() {
		if (waiting) {
			if (pending > 0) {
				repeat++;
				if (repeat >= current.spawnInterval) {
					repeat = 0;
					spawnNext();
					pending--;
					done++;
				}
			}

			if (pending <= 0) {
				waiting = false;
			}
		}
	}

	private void spawnNext() {
		short x;
		short y;

		// Without spawn points every unit appears at the start position.
		if (data.spawnPointCount <= 0) {
			x = startX;
			y = startY;
		} else {
			lastSlot++;
			lastSlot %= data.spawnPointCount;

			x = spawnXs[lastSlot];
			y = spawnYs[lastSlot];
		}

		cursor++;
		cursor %= current.unitCount;

		int slot = current.getEntry(cursor);
		GameData.getInstance().spawnUnit(slot, x, y, (byte) 3).setSequencer(this);
	}

	private boolean isFinished() {
		if (elapsed >= current.unitCount) {
			return true;
		}

		return false;
	}

	public short getRepeat() {
		return repeat;
	}
}
