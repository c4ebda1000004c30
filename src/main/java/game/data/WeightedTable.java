package game.data;

import app.core.ArrayUtil;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Drop table, one record of package.std, looked up by its int id: prop ids with a weight each. A
 * roll picks an index with a chance proportional to its weight; an index past the list (when the
 * weights leave room for no drop) is not valid.
 */
public class WeightedTable {
    public int id;
    private short total;
    private int[] propIds;
    private short[] weights;

    /**
     * Reads the int id, the short total of the roll, a short count, then for each entry an int
     * prop id and a short weight.
     */
    public void read(DataInputStream in) throws IOException {
        id = in.readInt();
        total = in.readShort();
        int n = in.readShort();
        propIds = new int[n];
        weights = new short[n];
        for (int i = 0; i < n; i++) {
            propIds[i] = in.readInt();
            weights[i] = in.readShort();
        }
    }

    /**
     * Rolls 0..total-1 and walks the weights: the entry whose range holds the roll is returned, or
     * the entry count when the roll falls past them all.
     */
    public int rollIndex() {
        int roll = ArrayUtil.randomInt(total);
        int i = 0;
        while (i < weights.length && roll >= weights[i]) {
            roll -= weights[i];
            i++;
        }
        return i;
    }

    public boolean isValidIndex(int i) {
        return i >= 0 && i < propIds.length;
    }

    public int getPropId(int i) {
        return propIds[i];
    }
}
