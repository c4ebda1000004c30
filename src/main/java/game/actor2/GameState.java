package game.actor2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GameState {
    public int x;
    public int y;
    public int health;
    public int energy;
    public int gold;
    public int timer;
    public byte mode;
    public int[] items;
    public int score;
    public int lives;
    public int stage;
    public int phase;
    public int speed;
    public int rank;
    public int power;
    public int armor;
    public int luck;
    public short shortA;
    public short shortB;

    public GameState() {
    }

    public GameState(GameState src) {
        this.copyFrom(src);
    }

    /**
     * items is copied into a new array, so the copy does not share it. src.items must be non-null.
     */
    public void copyFrom(GameState src) {
        this.x = src.x;
        this.y = src.y;
        this.health = src.health;
        this.energy = src.energy;
        this.gold = src.gold;
        this.timer = src.timer;
        this.mode = src.mode;
        int n = src.items.length;
        this.items = new int[n];
        System.arraycopy(src.items, 0, this.items, 0, n);
        this.score = src.score;
        this.lives = src.lives;
        this.stage = src.stage;
        this.phase = src.phase;
        this.speed = src.speed;
        this.rank = src.rank;
        this.power = src.power;
        this.armor = src.armor;
        this.luck = src.luck;
        this.shortA = src.shortA;
        this.shortB = src.shortB;
    }

    /**
     * load reads the fields in exactly this order, with the item count before the items. Any
     * change must be made in both methods.
     */
    public void save(DataOutputStream dos) throws IOException {
        dos.writeInt(this.x);
        dos.writeInt(this.y);
        dos.writeInt(this.health);
        dos.writeInt(this.energy);
        dos.writeInt(this.gold);
        dos.writeInt(this.timer);
        dos.writeByte(this.mode);
        int n = this.items.length;
        dos.writeInt(n);
        for (int i = 0; i < n; ++i) {
            dos.writeInt(this.items[i]);
        }
        dos.writeInt(this.score);
        dos.writeInt(this.lives);
    }

    /**
     * The item array is sized from the stored count. A negative count throws
     * NegativeArraySizeException.
     */
    public void load(DataInputStream dis) throws IOException {
        this.x = dis.readInt();
        this.y = dis.readInt();
        this.health = dis.readInt();
        this.energy = dis.readInt();
        this.gold = dis.readInt();
        this.timer = dis.readInt();
        this.mode = dis.readByte();
        int n = dis.readInt();
        this.items = new int[n];
        for (int i = 0; i < n; ++i) {
            this.items[i] = dis.readInt();
        }
        this.score = dis.readInt();
        this.lives = dis.readInt();
    }

    public static GameState create() {
        return new GameState();
    }

    /**
     * timer is written here and also by save. armor, luck, shortA and shortB are written by
     * neither method.
     */
    public void saveExtra(DataOutputStream dos) throws IOException {
        dos.writeInt(this.stage);
        dos.writeInt(this.rank);
        dos.writeInt(this.timer);
        dos.writeInt(this.phase);
        dos.writeInt(this.power);
        dos.writeInt(this.speed);
    }

    /**
     * The read order must match saveExtra exactly.
     */
    public void loadExtra(DataInputStream dis) throws IOException {
        this.stage = dis.readInt();
        this.rank = dis.readInt();
        this.timer = dis.readInt();
        this.phase = dis.readInt();
        this.power = dis.readInt();
        this.speed = dis.readInt();
    }
}
