package game.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Enemy factory, one record of enemyFactory.std, looked up by id from a spawner actor. It lists the
 * enemy groups played in turn, how the list repeats (repeatMode 1 replays group repeatGroup, 2
 * loops, 3 plays once), how units are released (releaseMode 1 one per death, 2 the whole group)
 * and the spawn points in tiles (none means the spawner's own place).
 */
public class SpriteSheet {
    public short id;
    public short groupCount;
    public short[] groupIds;
    public short repeatMode;
    public short repeatGroup;
    public short releaseMode;
    public short spawnPointCount;
    public short[] spawnPointX;
    public short[] spawnPointY;

    /**
     * Reads the fields in declaration order, each a short. groupCount is the count of groupIds that
     * follow it, and spawnPointCount the count of both spawnPointX and spawnPointY.
     */
    public void read(DataInputStream in) throws IOException {
        id = in.readShort();
        groupCount = in.readShort();
        groupIds = new short[groupCount];
        for (int i = 0; i < groupCount; i++) {
            groupIds[i] = in.readShort();
        }
        repeatMode = in.readShort();
        repeatGroup = in.readShort();
        releaseMode = in.readShort();
        spawnPointCount = in.readShort();
        spawnPointX = new short[spawnPointCount];
        for (int i = 0; i < spawnPointCount; i++) {
            spawnPointX[i] = in.readShort();
        }
        spawnPointY = new short[spawnPointCount];
        for (int i = 0; i < spawnPointCount; i++) {
            spawnPointY[i] = in.readShort();
        }
    }
}
