/*
 * Parses a binary sprite description from a ResourceEntry into three tables of shorts (rectangles,
 * cells and frames) and answers index lookups into them. The constructor runs load once. Each cell
 * and frame row starts with a fixed header giving its length and counts, and the accessors compute
 * offsets from those counts, so they depend on the layout that load writes. A frame lists items,
 * read through getItem. A cell lists pieces, cell rectangles and points.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class SpriteData
{

    /**
     * Each row holds [0] row length, [1] item count, [2] extended flag and [3] duration, followed
     * by the items: two shorts each when extended, one otherwise.
     */
    private short[][] frames;

    private int frameCount;

    /**
     * Each row holds [0] row length, [1] piece count, [2] rect count, [3] point count and [4..7]
     * bounds read as minY, maxY, minX, maxX, followed by the pieces, cell rectangles and points.
     */
    private short[][] cells;

    private int cellCount;

    private short[][] rects;

    private int rectCount;

    /**
     * Collects getDuration for every frame. If load failed before the frame table, frameCount is
     * still 0 and the array is empty.
     */
    int[] getDurations()
    {
        int count = getFrameCount();
        int[] result = new int[count];
        for (int i = 0; i < count; ++i)
        {
            result[i] = getDuration(i);
        }
        return result;
    }

    public SpriteData(ResourceEntry entry)
    {
        load(entry);
    }

    void load(ResourceEntry entry)
    {
        // Any error, including a failed header check or truncated data, goes to ArrayUtil.logError
        // and is not rethrown. The tables read before the error stay set, and the later ones stay
        // null.
        try
        {
            DataInputStream dis = null;
            try
            {
                byte[] data = entry.getData();
                dis = new DataInputStream(new ByteArrayInputStream(data));

                // Header check: a fixed magic int, then version byte 33, then a byte-order marker
                // of 1. Any mismatch ends loading.
                if (dis.readInt() != 0x53505258)
                    throw new Exception("invalid SpriteX format\n");

                if (dis.readByte() != 33)
                    throw new Exception("version no matching\n");

                if (dis.readByte() != 1)
                    throw new Exception("byte sequence error\n");

                // Every value is an int in the stream but is kept as a short, so only its low 16
                // bits survive.
                int nRects = rectCount = dis.readInt();
                rects = new short[nRects][4];
                for (int i = 0; i < nRects; i++)
                {
                    rects[i][0] = (short) dis.readInt();
                    rects[i][1] = (short) dis.readInt();
                    rects[i][2] = (short) dis.readInt();
                    rects[i][3] = (short) dis.readInt();
                }

                int nCells = cellCount = dis.readInt();
                cells = new short[nCells][];
                for (int i = 0; i < nCells; i++)
                {
                    int pieceCount = dis.readInt();
                    int cellRectCount = dis.readInt();
                    int pointCount = dis.readInt();

                    // The row has eight header shorts, four per piece, four per cell rect and two
                    // per point; 2 pieces, 1 rect and 3 points give 8+8+4+6=26.
                    int size = 4 * 2 + pieceCount * 4 + cellRectCount * 4 + pointCount * 2;
                    cells[i] = new short[size];

                    cells[i][0] = (short) size;
                    cells[i][1] = (short) pieceCount;
                    cells[i][2] = (short) cellRectCount;
                    cells[i][3] = (short) pointCount;
                    cells[i][4] = (short) dis.readInt();
                    cells[i][5] = (short) dis.readInt();
                    cells[i][6] = (short) dis.readInt();
                    cells[i][7] = (short) dis.readInt();

                    int index = 4 * 2;

                    for (int j = 0; j < pieceCount; j++)
                    {
                        cells[i][0 + index] = (short) dis.readInt();
                        cells[i][1 + index] = (short) dis.readInt();
                        cells[i][2 + index] = (short) dis.readInt();
                        cells[i][3 + index] = (short) dis.readInt();
                        index += 4;
                    }

                    for (int j = 0; j < cellRectCount; j++)
                    {
                        cells[i][0 + index] = (short) dis.readInt();
                        cells[i][1 + index] = (short) dis.readInt();
                        cells[i][2 + index] = (short) dis.readInt();
                        cells[i][3 + index] = (short) dis.readInt();
                        index += 4;
                    }

                    for (int j = 0; j < pointCount; j++)
                    {
                        cells[i][0 + index] = (short) dis.readInt();
                        cells[i][1 + index] = (short) dis.readInt();
                        index += 2;
                    }
                }

                int nFrames = frameCount = dis.readInt();
                frames = new short[nFrames][];
                for (int i = 0; i < nFrames; i++)
                {
                    int cNums = dis.readInt();
                    byte isEx = dis.readByte();

                    int size = 0;
                    // Example: 3 items give 4+6=10 shorts when extended and 4+3=7 otherwise.
                    if (isEx == 0x1)
                        size = 4 + cNums * 2;
                    else
                        size = 4 + cNums;

                    frames[i] = new short[size];
                    frames[i][0] = (short) size;
                    frames[i][1] = (short) cNums;
                    frames[i][2] = (short) isEx;
                    frames[i][3] = (short) dis.readInt();

                    int index = 4;

                    if (isEx == 0x1)
                        for (int j = 0; j < cNums; j++)
                        {
                            frames[i][index] = (short) dis.readInt();
                            frames[i][index + 1] = (short) dis.readInt();
                            index += 2;
                        }
                    else
                        for (int j = 0; j < cNums; j++)
                        {
                            frames[i][index] = (short) dis.readInt();
                            index++;
                        }

                }
            }
            finally
            {
                // This runs on success and on failure, so the stream is closed even when a header
                // check throws.
                if (dis != null)
                {
                    dis.close();
                    dis = null;
                }
            }
        }
        catch (Exception e)
        {
            ArrayUtil.logError(e);
        }
    }

    int getFrameCount()
    {
        return frameCount;
    }

    int getItemCount(int i)
    {
        return frames[i][1];
    }

    int getDuration(int i)
    {
        return frames[i][3];
    }

    boolean isExtended(int i)
    {
        if (frames[i][2] == 0x1)
            return true;
        else
            return false;
    }

    public int getItem(int i, int j)
    {
        if (isExtended(i))
            return frames[i][4 + j * 2];
        else
            return frames[i][4 + j];
    }

    int getRectX(int i)
    {
        return rects[i][0];
    }

    int getRectY(int i)
    {
        return rects[i][1];
    }

    int getRectWidth(int i)
    {
        return rects[i][2];
    }

    int getRectHeight(int i)
    {
        return rects[i][3];
    }

    int getPieceCount(int i)
    {
        return cells[i][1];
    }

    int getPieceRectIndex(int i, int j)
    {
        // Pieces start at offset 8 with four shorts each: rect index, x, y and transform. Piece
        // j=2 starts at 16.
        return cells[i][8 + (j << 2)];
    }

    int getPieceX(int i, int j)
    {
        return cells[i][8 + (j << 2) + 1];
    }

    int getPieceY(int i, int j)
    {
        return cells[i][8 + (j << 2) + 2];
    }

    int getPieceTransform(int i, int j)
    {
        return cells[i][8 + (j << 2) + 3];
    }

    public Point getPoint(int i, int j)
    {
        // Points follow the pieces and cell rects; with 2 pieces and 1 rect, point 1 starts at
        // 8+8+4+2=22.
        int offset = 8 + getPieceCount(i) * 4 + getCellRectCount(i) * 4 + j * 2;
        short x = cells[i][offset];
        short y = cells[i][offset + 1];
        return new Point(x, y);
    }

    int getCellRectCount(int i)
    {
        return cells[i][2];
    }

    public Rect getCellRect(int i, int j)
    {
        int x = getCellRectX(i, j);
        int y = getCellRectY(i, j);
        int w = getCellRectW(i, j);
        int h = getCellRectH(i, j);
        return new Rect(x, y, w, h);
    }

    int getCellRectX(int i, int j)
    {
        // Cell rects start right after the pieces and take four shorts each.
        int offset = 8 + getPieceCount(i) * 4 + j * 4;
        return cells[i][offset];
    }

    int getCellRectY(int i, int j)
    {
        int offset = 8 + getPieceCount(i) * 4 + j * 4 + 1;
        return cells[i][offset];
    }

    int getCellRectW(int i, int j)
    {
        int offset = 8 + getPieceCount(i) * 4 + j * 4 + 2;
        return cells[i][offset];
    }

    int getCellRectH(int i, int j)
    {
        int offset = 8 + getPieceCount(i) * 4 + j * 4 + 3;
        return cells[i][offset];
    }

    public int getMinY(int i)
    {
        return cells[i][4];
    }

    public int getMaxY(int i)
    {
        return cells[i][5];
    }

    public int getMinX(int i)
    {
        return cells[i][6];
    }

    public int getMaxX(int i)
    {
        return cells[i][7];
    }

    public int getWidth(int i)
    {
        // Span between the stored bounds; minX -10 and maxX 30 give 40.
        return getMaxX(i) - getMinX(i);
    }

    public int getHeight(int i)
    {
        return getMaxY(i) - getMinY(i);
    }

    public Rect getBounds(int i)
    {
        int x = getMinX(i);
        int y = getMinY(i);
        int w = getWidth(i);
        int h = getHeight(i);
        return new Rect(x, y, w, h);
    }
}
