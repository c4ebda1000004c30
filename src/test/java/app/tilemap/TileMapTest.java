package app.tilemap;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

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
        assertEquals(320, layer.getCellWidth());
        assertEquals(2, layer.toColumn(47));
        assertEquals(3, layer.toRow(48));
        assertEquals(48, layer.getColumnX(3));
        assertEquals(7, layer.getTileFlags(7, 4));
        layer.setTile(7, 4, 2);
        assertEquals(2, layer.getTileFlags(7, 4));
        assertEquals((7 + 4 * 20) << 4 | 2, layer.tiles[7][4]);
        assertEquals(0, layer.getTileFlags(20, 0));
        assertEquals(0, layer.getTileFlags(0, -1));
    }

    @Test
    public void scrollingClampsToTheBoundsAndWraps() {
        TileLayer layer = layer();
        layer.setClip(0, 0, 320, 160);
        Viewport view = layer.getViewport();
        view.setPos(100, -5);
        layer.clamp();
        assertEquals(80, view.getPosX());
        assertEquals(0, view.getPosY());
        view.setPos(-3, 70);
        layer.clamp();
        assertEquals(0, view.getPosX());
        assertEquals(64, view.getPosY());

        view.setPos(-5, 170);
        layer.applyScroll();
        assertEquals(315, view.getPosX());
        assertEquals(10, view.getPosY());
    }
}
