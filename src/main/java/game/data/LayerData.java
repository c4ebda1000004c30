package game.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Enemy group, one record of enemyGroup.std, looked up by startIndex: the enemy data ids a spawner
 * releases in turn, and the ticks between two spawns (0 or less releases them all at once).
 */
public class LayerData {
    public short startIndex;
    public short length;
    public short[] entries;
    public short stepSize;

    /**
     * Reads startIndex, length, then length shorts of entries, then stepSize.
     */
    public void read(DataInputStream in) throws IOException {
        startIndex = in.readShort();
        length = in.readShort();
        entries = new short[length];
        for (int i = 0; i < length; i++) {
            entries[i] = in.readShort();
        }
        stepSize = in.readShort();
    }

    public int getEntry(short i) {
        return entries[i];
    }
}
