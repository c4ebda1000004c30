/*
 * Script trigger holding parallel arrays of entry type, value and flag. applyAll runs every entry
 * while remaining allows it, and counts one use only when at least one entry reports a change.
 * Type 51 runs a script sequence by id and type 52 adds one to the score. Any other type looks up
 * an actor by type and value and passes it the flag, playing a sound when the actor accepts.
 */
package game.actor;

import game.Game;

import java.io.DataInputStream;
import java.io.IOException;

public class Trigger {
    public short id;
    public short remaining;
    public short count;
    public short[] types;
    public short[] values;
    public byte[] flags;

    public static Trigger create(short id, short type, short value, byte flag, short remaining) {
        Trigger trigger = new Trigger();
        trigger.id = id;
        trigger.remaining = remaining;
        // Builds a one-entry trigger, the same shape as a read record with count 1.
        trigger.count = 1;
        trigger.types = new short[1];
        trigger.values = new short[1];
        trigger.flags = new byte[1];
        trigger.types[0] = type;
        trigger.values[0] = value;
        trigger.flags[0] = flag;
        return trigger;
    }

    /**
     * Layout is id, remaining, count, then count entries of short, short, byte. A negative count
     * makes the allocation throw.
     */
    public void read(DataInputStream stream) throws IOException {
        this.id = stream.readShort();
        this.remaining = stream.readShort();
        this.count = stream.readShort();
        this.types = new short[this.count];
        this.values = new short[this.count];
        this.flags = new byte[this.count];
        for (int i = 0; i < this.count; i++) {
            this.types[i] = stream.readShort();
            this.values[i] = stream.readShort();
            this.flags[i] = stream.readByte();
        }
    }

    public boolean applyAll() {
        boolean changed = false;
        if (isActive()) {
            for (int i = 0; i < this.count; i++) {
                if (this.types[i] == 51) {
                    ScriptSequence sequence = Game.getInstance().findScriptSequenceById(this.values[i]);
                    // A missing sequence or actor is skipped silently.
                    if (sequence != null) {
                        changed |= sequence.execute(this.flags[i]);
                    }
                } else if (this.types[i] == 52) {
                    // Score entries never set changed, so a trigger made only of type 52 entries
                    // never uses up remaining.
                    Game.getInstance().addScore(1);
                } else {
                    Actor target = Game.getInstance().findActorByType(this.types[i], this.values[i]);
                    if (target != null) {
                        boolean fired = target.onCommand(this.flags[i]);
                        changed |= fired;
                        if (fired) {
                            Game.getInstance().playSound(target, this.flags[i]);
                        }
                    }
                }
            }
            if (changed) {
                tick();
            }
        }
        return changed;
    }

    // A remaining count of -1 never runs out
    public boolean isActive() {
        if (this.remaining != -1 && this.remaining <= 0) {
            return false;
        }
        return true;
    }

    public void tick() {
        // Example: remaining 2 allows two changed runs and ends at 0, after which isActive is
        // false. A value of -1 is never decremented.
        if (this.remaining > 0) {
            this.remaining--;
        }
    }
}
