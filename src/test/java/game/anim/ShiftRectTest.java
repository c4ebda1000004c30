package game.anim;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import game.ClippedBox;

/** ShiftRect's sweeps against a tile box and its clamp against another rect, on cells 8 wide and 16 high. */
public class ShiftRectTest {

    /** An 8 x 8 box of cells 8 wide and 16 high with one cell flagged 1 (read with direction 2). */
    private static ClippedBox box(int column, int row) {
        ClippedBox box = new ClippedBox(8, 16);
        box.setTiles(null, new short[8][8]);
        box.setTileFlags(column, row, 1);
        return box;
    }

    private static ShiftRect rect(int x, int y, int width, int height) {
        ShiftRect rect = new ShiftRect();
        rect.setBounds(x, y, width, height);
        return rect;
    }

    @Test
    public void verticalSweepsFindTheCellInTheirColumnsAndRows() {
        assertEquals(21, rect(0, 0, 20, 10).sweepDown(30, box(2, 2), 2));      // stops above the cell at y 32
        assertEquals(-24, rect(0, 40, 20, 10).sweepUp(-30, box(2, 0), 2)); // stops below the cell at y 0 to 15
    }

    @Test
    public void aMoveUpStopsOnePixelBelowTheRectAbove() {
        assertEquals(-9, rect(0, 50, 10, 10).stepAgainst(rect(0, 20, 10, 20), -20));
        assertEquals(9, rect(0, 0, 10, 10).stepAgainst(rect(0, 20, 10, 20), 20));
    }
}
