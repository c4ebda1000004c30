/*
 * Holds a list of shorts and a value read from a stream. close moves the state to 2, which copies
 * value into lastValue, and sets nextState to -1.
 */
package game.actor;

import java.io.DataInputStream;
import java.io.IOException;

public class Schedule {
    private short id;
    private short count;
    private short[] values;
    private short value;
    private byte state;
    private byte nextState;
    private short lastValue;

    public void read(DataInputStream stream) throws IOException {
        this.id = stream.readShort();
        this.count = stream.readShort();
        // A negative count throws NegativeArraySizeException. The record ends with value, after
        // the list.
        this.values = new short[this.count];
        for (int i = 0; i < this.count; i++) {
            this.values[i] = stream.readShort();
        }
        this.value = stream.readShort();
    }

    public void close() {
        setState((byte) 2);
        this.nextState = -1;
    }

    private void setState(byte state) {
        switch (state) {
            case 2:
                this.lastValue = this.value;
                break;
        }
        this.state = state;
    }
}
