/*
 * Checks TileLayer on a 20 x 10 map of 16-pixel tiles, whose low four bits hold flags, seen
 * through a 240 x 96 viewport. The tests convert between pixels and cells, read and write flags,
 * keep the viewport in bounds by clamping or wrapping, and draw one cell from a tall tile sheet.
 */
package app.tilemap;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.core.ImageGrid;
import testutil.Emulator;

public class TileMapTest {

    /** 20 x 10 tiles of 16 px: a 320 x 160 map with tile value (col + row * 20) << 4 | flags. */
    private static TileLayer layer() {
        short[][] data = new short[20][10];
        for (int c = 0; c < 20; c++)
            for (int r = 0; r < 10; r++)
                data[c][r] = (short) (((c + r * 20) << 4) | (c % 16));
        TileLayer layer = new TileLayer(16, 16);
        layer.setTiles(null, data);
        layer.setViewport(new Viewport(0, 0, 240, 96));
        return layer;
    }

    @Test
    public void pixelsMapToCellsAndTileFlags() {
        TileLayer layer = layer();
        assertEquals(320, layer.getMapWidth());
        // Cells are 16 pixels, so pixel 47 is column 2, pixel 48 is row 3, and getColumnX(3) goes
        // back to 48.
        assertEquals(2, layer.toColumn(47));
        assertEquals(3, layer.toRow(48));
        assertEquals(48, layer.getColumnX(3));
        assertEquals(7, layer.getTileFlags(7, 4));
        // Only the low four bits change; the tile's upper bits stay as they were, as the raw check
        // below shows.
        layer.setTileFlags(7, 4, 2);
        assertEquals(2, layer.getTileFlags(7, 4));
        assertEquals((7 + 4 * 20) << 4 | 2, layer.tiles[7][4]);
        // A column or row outside the map reads as flags 0 instead of throwing.
        assertEquals(0, layer.getTileFlags(20, 0));
        assertEquals(0, layer.getTileFlags(0, -1));
    }

    @Test
    public void scrollingClampsToTheBoundsAndWraps() {
        TileLayer layer = layer();
        layer.setClip(0, 0, 320, 160);
        Viewport view = layer.getViewport();
        // With a 320 x 160 map and a 240 x 96 view, clamp keeps x within 0..80 and y within 0..64.
        view.setPos(100, -5);
        layer.clamp();
        assertEquals(80, view.getPosX());
        assertEquals(0, view.getPosY());
        view.setPos(-3, 70);
        layer.clamp();
        assertEquals(0, view.getPosX());
        assertEquals(64, view.getPosY());

        view.setPos(-5, 170);
        // wrap adds or subtracts the map size: -5 becomes 315 and 170 becomes 10.
        layer.wrap();
        assertEquals(315, view.getPosX());
        assertEquals(10, view.getPosY());
    }

    @Test
    public void aTileIndexOf128OrMoreDrawsItsOwnCell() {
        Emulator.start();
        Image sheet = Image.createImage(16, 16 * 129);
        Graphics g = sheet.getGraphics();
        g.setColor(0xFF0000);
        g.fillRect(0, 16 * 128, 16, 16);                  // stored index 129 draws cell 128
        TileLayer layer = new TileLayer(16, 16);
        // 129 << 8 is 33024, past the short range, so the stored value is negative; the drawn cell
        // shows the layer reads that high byte as unsigned.
        layer.setTiles(ImageGrid.fromCellSize(sheet, 16, 16), new short[][] {{(short) (129 << 8)}});
        Image out = Image.createImage(16, 16);
        layer.paintCell(out.getGraphics(), 0, 0, 0, 0);
        int[] rgb = new int[1];
        // Samples the cell's centre pixel and ignores the alpha byte.
        out.getRGB(rgb, 0, 1, 8, 8, 1, 1);
        assertEquals(0xFF0000, rgb[0] & 0xFFFFFF);
    }
}
