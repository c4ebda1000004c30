package app.core;

/**
 * 单元格网格
 * rows x cols 个同样大小的单元格，按行优先编号；computeCell 求出单元格在图中的矩形。
 */
public class CellGrid {
    private int rows;
    private int cols;
    private int cellWidth;
    private int cellHeight;

    public CellGrid(int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
    }

    public void setCellSize(int w, int h) {
        cellWidth = w;
        cellHeight = h;
    }

    /** The cell width in pixels; ImageGrid.drawRow steps by it. */
    public int getCellWidth() {
        return cellWidth;
    }

    /** The cell height in pixels. */
    public int getCellHeight() {
        return cellHeight;
    }

    public void computeCell(int index, Rect out) {
        out.setRect((index % cols) * cellWidth, (index / cols) * cellHeight, cellWidth, cellHeight);
    }
}
