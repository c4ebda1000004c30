package game.anim;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.core.PieceSprite;

/**
 * Animated ring cursor.
 * <p>
 * A ring holds a vector of transitions, each transition a packed int[3] of
 * {@code [from, to, order]}. The order of a transition, plus an offset,
 * selects the sprite slot that is shown while moving between positions.
 */
public class FocusRing {

    /** The animated sprite */
    private PieceSprite cursor;

    /** Slot offset added to transition orders */
    private int slotOffset;
    /**
     * Passed to the sprite as its orientation on every slot change.
     */
    private int orientation;

    /** Last positions passed to moveFocus */
    private int fromIndex;
    private int toIndex;

    /** Highest position index in the ring */
    private int count;

    /** Vector of transitions, each 3 ints: [from, to, order] */
    private Vector transitions;

    /**
     * Build with optional auto-build of the default transitions.
     *
     * @param gridSize  highest position index in the ring
     * @param buildRing true = construct default transitions
     */
    public FocusRing(int gridSize, boolean buildRing) {
        // This is the highest index, so the ring has count + 1 positions.
        this.count = gridSize;
        this.transitions = new Vector();

        if (buildRing) {
            buildRing();
        }
    }

    /** Attach a copy of the sprite to animate. */
    public void setCursor(PieceSprite sprite, int offset, int turn) {
        cursor = new PieceSprite(sprite);
        slotOffset = offset;
        orientation = turn;
    }

    public void moveFocus(int from, int to) {
        fromIndex = from;
        toIndex = to;

        // -1 means no transition matched, and the cursor then keeps its slot. setCursor must have
        // run first, because cursor is null until then.
        int order = findTransition(from, toIndex);
        if (order != -1) {
            placeCursor(order + slotOffset);
        }
    }

    public int getTransitionCount() {
        return transitions.size();
    }

    public void addTransition(int from, int to, int order) {
        int[] transition = new int[3];
        transition[0] = from;
        transition[1] = to;
        transition[2] = order;
        transitions.addElement(transition);
    }

    /** Build default ring topology (same, +1, wrap, -1, wrap). */
    private void buildRing() {
        // Orders follow insertion order. With count 3: stays get 0-3, +1 steps get 4-6, the wrap 0
        // to 3 gets 7, -1 steps get 8-10, and the wrap 3 to 0 gets 11. Wraps are added only when
        // count > 1, since with two positions the +1 and -1 steps already join them.
        int idx = 0;

        // same → same
        for (int i = 0; i <= count; i++) {
            addTransition(i, i, idx++);
        }
        // go +1
        for (int i = 0; i <= count - 1; i++) {
            addTransition(i, i + 1, idx++);
        }
        // wrap 0 → last
        if (count > 1) {
            addTransition(0, count, idx++);
        }
        // go -1
        for (int i = 1; i <= count; i++) {
            addTransition(i, i - 1, idx++);
        }
        // wrap last → 0
        if (count > 1) {
            addTransition(count, 0, idx++);
        }
    }

    // ------------------------------------------------------------- lookups

    private int findTransition(int origin, int destination) {
        int result = -1;
        int i = transitions.size();
        // The scan starts from the newest entry, so a transition added later for the same pair
        // wins.
        while (--i >= 0) {
            int[] pair = (int[]) transitions.elementAt(i);
            if (pair[0] == origin && pair[1] == destination) {
                result = pair[2];
                break;
            }
        }
        return result;
    }

    /**
     * Returns 1 when the destination index is higher, 2 when it is lower, 0 for a stay and -1 for
     * an unknown order. A wrap from 0 to count therefore reads as 1.
     */
    private int findDirection(int order) {
        int result = -1;
        int i = transitions.size();
        while (--i >= 0) {
            int[] pair = (int[]) transitions.elementAt(i);
            if (pair[2] != order) {
                continue;
            }
            if (pair[1] > pair[0]) {
                result = 1;
            } else if (pair[1] < pair[0]) {
                result = 2;
            } else {
                result = 0;
            }
            break;
        }
        return result;
    }

    private void placeCursor(int slot) {
        cursor.setSlot(slot);
        cursor.setOrientation(orientation);
    }

    /** Paint the cursor and advance its animation. */
    public void paint(Graphics g, int tx, int ty) {
        cursor.paint(g, tx, ty);

        // Once a moving transition shows its last frame, the cursor snaps to the resting slot of
        // toIndex and skips nextFrame for this paint. Stay transitions just keep looping.
        int dir = findDirection(cursor.getSlot() - slotOffset);
        switch (dir) {
            case 1:
            case 2:
                if (cursor.isLastFrame()) {
                    int restOrder = findTransition(toIndex, toIndex);
                    placeCursor(restOrder + slotOffset);
                    return;
                }
                break;
        }
        cursor.nextFrame();
    }
}
