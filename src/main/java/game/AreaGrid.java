package game;

import app.core.CoordMapper;
import game.actor2.Mover;

import javax.microedition.lcdui.Graphics;

// Draws the cells of a bound map; a cell is filled whenever source.getTileFlags(col,row) != 0.
public class AreaGrid extends app.tilemap.TileGrid {
    private ClippedBox source;
    private CoordMapper xMapper;
    private CoordMapper yMapper;

    public AreaGrid(int cellWidth, int cellHeight) {
        setTileSize(cellWidth, cellHeight);
        xMapper = new CoordMapper();
        yMapper = new CoordMapper();
    }

    /**
     * Pixel size is cells times cell size. For example, 10 columns of 8 pixels gives 80. The
     * mappers scale one source tile onto one cell (getMapWidth is the whole map's width).
     */
    public void setMap(ClippedBox area) {
        source = area;

        int cols = source.getCols();
        int rows = source.getRows();
        int pixelW = cols * tileWidth;
        int pixelH = rows * tileHeight;

        setSize(cols, rows);
        setMapSize(pixelW, pixelH);

        xMapper.configure(getTileWidth(), source.getTileWidth());
        yMapper.configure(getTileHeight(), source.getTileHeight());
    }

    public CoordMapper getXMapper() {
        return xMapper;
    }

    public CoordMapper getYMapper() {
        return yMapper;
    }

    protected void paintCell(Graphics graphics, int cellX, int cellY, int pixelX, int pixelY) {
        // Fill cells whose source value is non-zero.
        if (source.getTileFlags(cellX, cellY) != 0) {
            graphics.fillRect(pixelX, pixelY, tileWidth, tileHeight);
        }
    }

    /**
     * The region spans w columns and h rows, with its origin at column x+w-1 and row y-h+1. For
     * example, x=5, y=4, w=3, h=2 gives column 7 and row 3.
     */
    public void paintTiles(Graphics graphics, int x, int y, int w, int h) {
        int lastCol = x + (w - 1);
        int lastRow = y - (h - 1);
        int px = getColumnX(lastCol);
        int py = getRowY(lastRow);
        int pw = tileWidth * w;
        int ph = tileHeight * h;
        viewport.fillViewRect(graphics, px, py, pw, ph);
    }

    /**
     * The region is centred horizontally on the mapped x, with its bottom edge on the mapped y.
     * For example, pw=24 starts 12 pixels left of px.
     */
    public void paintRect(Graphics graphics, int x, int y, int w, int h) {
        int px = xMapper.map(x);
        int py = yMapper.map(y);
        int pw = tileWidth * w;
        int ph = tileHeight * h;
        int left = px - pw / 2;
        viewport.fillViewRect(graphics, left, py - ph, pw, ph);
    }

    public void paintMover(Graphics graphics, Mover unit, int w, int h) {
        // The row is taken from posY minus one, so a unit standing on a row boundary maps to the
        // row above (toRow, as getCellX uses toColumn; getRowY took the pixel as a row number).
        paintTiles(graphics, unit.getCellX(), source.toRow(unit.getPosY() - 1), w, h);
    }

    public void paintUnit(Graphics graphics, Mover unit, int w, int h) {
        paintRect(graphics, unit.getPosX(), unit.getPosY(), w, h);
    }
}
