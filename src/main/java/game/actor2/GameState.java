/*
 * Holds a player and stage snapshot as public fields and writes it in two separate binary layouts:
 * save/load for carried-over player state and saveResult/loadResult for a stage result. Each
 * reader must consume fields in exactly the order its writer emits them, and the two layouts cover
 * different field sets. copyFrom copies every field except previousLevel, enemyCount and maxScore.
 */
package game.actor2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GameState {
    public int x;
    public int y;
    public int health;
    public int kills;
    public int maxHealth;
    public int elapsed;
    public byte form;
    /**
     * Null on a new instance, so save throws NullPointerException until copyFrom or load assigns
     * it.
     */
    public int[] weapons;
    public int score;
    public int currentWeapon;
    public int stage;
    public int phase;
    public int speed;
    public int rank;
    public int power;
    public int armor;
    public int luck;
    public short entryPoint;
    public short shortB;
    public int queuedId;
    public int charge;
    public short checkpoint;
    /**
     * previousLevel is neither copied nor serialized by any method in this class.
     */
    public int previousLevel;
    public int enemyCount;
    public int maxScore;

    public GameState() {
    }

    public GameState(GameState src) {
        this.copyFrom(src);
    }

    /**
     * weapons is copied into a new array, so the copy does not share it. src.weapons must be non-null.
     */
    public void copyFrom(GameState src) {
        this.x = src.x;
        this.y = src.y;
        this.health = src.health;
        this.kills = src.kills;
        this.maxHealth = src.maxHealth;
        this.elapsed = src.elapsed;
        this.form = src.form;
        int count = src.weapons.length;
        this.weapons = new int[count];
        System.arraycopy(src.weapons, 0, this.weapons, 0, count);
        this.score = src.score;
        this.currentWeapon = src.currentWeapon;
        this.stage = src.stage;
        this.phase = src.phase;
        this.speed = src.speed;
        this.rank = src.rank;
        this.power = src.power;
        this.armor = src.armor;
        this.luck = src.luck;
        this.entryPoint = src.entryPoint;
        this.shortB = src.shortB;
        this.queuedId = src.queuedId;
        this.charge = src.charge;
        this.checkpoint = src.checkpoint;
    }

    /**
     * Layout: six ints, the form byte, a length-prefixed int array of weapons, then score,
     * currentWeapon, power and queuedId; stage, checkpoint and the other fields are not written.
     */
    public void save(DataOutputStream dos) throws IOException {
        dos.writeInt(this.x);
        dos.writeInt(this.y);
        dos.writeInt(this.health);
        dos.writeInt(this.kills);
        dos.writeInt(this.maxHealth);
        dos.writeInt(this.elapsed);
        dos.writeByte(this.form);
        int count = this.weapons.length;
        dos.writeInt(count);
        for (int i = 0; i < count; ++i) {
            dos.writeInt(this.weapons[i]);
        }
        dos.writeInt(this.score);
        dos.writeInt(this.currentWeapon);
        // snapshotState's power and queued item (the blessing) go on to the next stage as well
        dos.writeInt(this.power);
        dos.writeInt(this.queuedId);
    }

    /**
     * Fields absent from the stream keep their previous values, so loading into a reused instance
     * mixes old and new state. A negative stored count makes the array allocation throw
     * NegativeArraySizeException.
     */
    public void load(DataInputStream dis) throws IOException {
        this.x = dis.readInt();
        this.y = dis.readInt();
        this.health = dis.readInt();
        this.kills = dis.readInt();
        this.maxHealth = dis.readInt();
        this.elapsed = dis.readInt();
        this.form = dis.readByte();
        int count = dis.readInt();
        this.weapons = new int[count];
        for (int i = 0; i < count; ++i) {
            this.weapons[i] = dis.readInt();
        }
        this.score = dis.readInt();
        this.currentWeapon = dis.readInt();
        this.power = dis.readInt();
        this.queuedId = dis.readInt();
    }

    /**
     * Returns an instance with every numeric field zero and weapons null.
     */
    public static GameState create() {
        return new GameState();
    }

    /**
     * A stage result: elapsed (relives), kills, charge (gold earned), enemyCount and
     * maxScore. elapsed and kills are also written by save; armor, luck, entryPoint and shortB by
     * neither method.
     */
    public void saveResult(DataOutputStream dos) throws IOException {
        // stage and rank lead the result record, and power is written here as well as by save.
        dos.writeInt(this.stage);
        dos.writeInt(this.rank);
        dos.writeInt(this.elapsed);
        dos.writeInt(this.phase);
        dos.writeInt(this.power);
        dos.writeInt(this.speed);
        dos.writeInt(this.kills);
        dos.writeInt(this.charge);
        dos.writeInt(this.enemyCount);
        dos.writeInt(this.maxScore);
    }

    /**
     * The read order must match saveResult exactly.
     */
    public void loadResult(DataInputStream dis) throws IOException {
        this.stage = dis.readInt();
        this.rank = dis.readInt();
        this.elapsed = dis.readInt();
        this.phase = dis.readInt();
        this.power = dis.readInt();
        this.speed = dis.readInt();
        this.kills = dis.readInt();
        this.charge = dis.readInt();
        this.enemyCount = dis.readInt();
        this.maxScore = dis.readInt();
    }
}
