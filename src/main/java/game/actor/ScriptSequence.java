package game.actor;

import game.Game;
import game.GameController;
import game.ScriptRunner;
import game.anim.ActionList;
import game.anim.ActionNode;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A stage script: the ids of the command records it runs, in order. A trigger entry of type 51
 * starts it.
 */
public class ScriptSequence {
	private short id;
	private short[] commandIds;
	
	// The sequence id, matched by Game.findScriptSequenceById
	public short getId() {
		return this.id;
	}
	
	/**
	 * Layout is short id, short n, then n command ids.
	 */
	public void readFields(DataInputStream stream) throws IOException {
		this.id = stream.readShort();
		short n = stream.readShort();
		this.commandIds = new short[n];
		for (int i = 0; i < n; i++) {
			this.commandIds[i] = stream.readShort();
		}
	}
	
	/**
	 * Builds one node per command, each leading to the next and the last ending the script, hands
	 * the list to ScriptRunner and switches the scene to the story. A command that does not block
	 * runs in the same update as the one before it.
	 */
	public boolean execute(byte flag) {
		int n = this.commandIds.length;
		ActionList list = new ActionList(n);
		for (int i = 0; i < n; i++) {
			CommandReader reader = Game.getInstance().findCommandById(this.commandIds[i]);
			ActionNode node = reader.getCommand();
			node.next = (short) (i + 1);
			node.instant = !reader.isBlocking();
			list.set(i, node);
		}
		list.get(n - 1).next = -1;
		ScriptRunner.getInstance().setActions(list);
		GameController.getInstance().setScene((byte) 2);
		return true;
	}
	
}
