package app.core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图像网格模块
 * 将一张大图按网格分割成多个单元格，方便绘制
 */
public class ImageGrid {
    private Image image;
    private CellGrid grid;
    private Rect cellBounds = new Rect();

    private ImageGrid() {}

    /**
     * 根据单元格尺寸创建图像网格
     */
    public static ImageGrid fromCellSize(Image img, int cellWidth, int cellHeight) {
        ImageGrid grid = new ImageGrid();
        grid.setImage(img);
        grid.layoutByCellSize(cellWidth, cellHeight);
        return grid;
    }

    /**
     * 根据单元格数量创建图像网格
     */
    public static ImageGrid fromCellCount(Image img, int rows, int cols) {
        ImageGrid grid = new ImageGrid();
        grid.setImage(img);
        grid.layoutByCellCount(rows, cols);
        return grid;
    }

    private void setImage(Image img) {
        image = img;
    }

    /**
     * Integer division drops leftover pixels: a 100 px wide image with 30 px cells gives 3
     * columns. A zero cell size throws ArithmeticException.
     */
    private void layoutByCellSize(int cellWidth, int cellHeight) {
        int cols = image.getWidth() / cellWidth;
        int rows = image.getHeight() / cellHeight;
        grid = new CellGrid(rows, cols);
        grid.setCellSize(cellWidth, cellHeight);
    }

    /**
     * Cell size rounds down, e.g. 100 px over 3 columns gives 33 px cells, leaving 1 px unused.
     */
    private void layoutByCellCount(int rows, int cols) {
        int cellWidth = image.getWidth() / cols;
        int cellHeight = image.getHeight() / rows;
        grid = new CellGrid(rows, cols);
        grid.setCellSize(cellWidth, cellHeight);
    }

    public int getCellWidth() {
        return grid.getCellWidth();
    }

    public int getCellHeight() {
        return grid.getCellHeight();
    }

    /**
     * 绘制单个单元格
     */
    public void drawCell(Graphics g, int cell, int trans, int x, int y, int anchor) {
        grid.computeCell(cell, cellBounds);
        g.drawRegion(image,
            cellBounds.x, cellBounds.y, cellBounds.width, cellBounds.height,
            trans, x, y, anchor);
    }

    /**
     * 绘制一排单元格
     * @param g 图形上下文
     * @param cells 单元格数组
     * @param sx 起始x
     * @param sy 起始y
     * @param gap 列间距
     * @param anchor 对齐方式
     */
    public void drawRow(Graphics g, int[] cells, int sx, int sy, int gap, int anchor) {
        int m = cells.length;

        int cellWidth = grid.getCellWidth();
        int cellHeight = grid.getCellHeight();
        // Row width is m steps minus one trailing gap, e.g. cellWidth 10, gap 2 and three cells give 34.
        int w = (cellWidth + gap) * m - gap;
        int h = cellHeight;

        // anchor uses Graphics anchor bits: LEFT 4 keeps sx, HCENTER 1 shifts by half the width, RIGHT
        // 8 by all of it; TOP 16, VCENTER 2 and BOTTOM 32 do the same for sy.
        if (0 == (Graphics.LEFT & anchor)) {
            if (0 != (Graphics.HCENTER & anchor)) {
                sx -= w >> 1;
            } else if (0 != (Graphics.RIGHT & anchor)) {
                sx -= w;
            }
        }

        if (0 == (Graphics.TOP & anchor)) {
            if (0 != (Graphics.VCENTER & anchor)) {
                sy -= h >> 1;
            } else if (0 != (Graphics.BOTTOM & anchor)) {
                sy -= h;
            }
        }

        // Drawing starts at the last entry, so cells[m - 1] ends up leftmost; anchor 20 is
        // TOP|LEFT because sx and sy are already aligned.
        for (int i = m - 1; i >= 0; i--) {
            drawCell(g, cells[i], 0, sx, sy, Graphics.TOP | Graphics.LEFT);
            sx += cellWidth + gap;
        }
    }
}
