package game.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Enemy factory, one record of enemyFactory.std, looked up by id from a spawner actor. It lists the
 * enemy groups played in turn, how the list repeats (typeFlag 1 replays entry minA, 2 loops, 3 plays
 * once), how units are released (subFlag 1 one per death, 2 the whole group) and the spawn points in
 * tiles (none means the spawner's own place).
 */
public class SpriteSheet {
    public short id;
    public short countA;
    public short[] valuesA;
    public short typeFlag;
    public short minA;
    public short subFlag;
    public short countB;
    public short[] pairA;
    public short[] pairB;

    /**
     * Reads the fields in declaration order, each a short. countA is the count of valuesA that
     * follow it, and countB the count of both pairA and pairB.
     */
    public void read(DataInputStream in) throws IOException {
        id = in.readShort();
        countA = in.readShort();
        valuesA = new short[countA];
        for (int i = 0; i < countA; i++) {
            valuesA[i] = in.readShort();
        }
        typeFlag = in.readShort();
        minA = in.readShort();
        subFlag = in.readShort();
        countB = in.readShort();
        pairA = new short[countB];
        for (int i = 0; i < countB; i++) {
            pairA[i] = in.readShort();
        }
        pairB = new short[countB];
        for (int i = 0; i < countB; i++) {
            pairB[i] = in.readShort();
        }
    }
}
