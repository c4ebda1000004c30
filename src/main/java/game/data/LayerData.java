package game.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Enemy group, one record of enemyGroup.std, looked up by id: the enemy data ids a spawner
 * releases in turn, and the ticks between two spawns (0 or less releases them all at once).
 */
public class LayerData {
    public short id;
    public short unitCount;
    public short[] unitIds;
    public short spawnInterval;

    /**
     * Reads id, unitCount, then unitCount shorts of unitIds, then spawnInterval.
     */
    public void read(DataInputStream in) throws IOException {
        id = in.readShort();
        unitCount = in.readShort();
        unitIds = new short[unitCount];
        for (int i = 0; i < unitCount; i++) {
            unitIds[i] = in.readShort();
        }
        spawnInterval = in.readShort();
    }

    public int getEntry(short i) {
        return unitIds[i];
    }
}
