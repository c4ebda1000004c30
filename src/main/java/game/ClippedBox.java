package game;

import app.core.Draw;
import app.tilemap.ScrollBuffer;
import app.tilemap.TileLayer;

import javax.microedition.lcdui.Graphics;

public class ClippedBox extends TileLayer
{

    private ScrollBuffer buffer;

    private int clipStart;

    private int clipEnd;

    public boolean drawHead;

    public boolean drawBody;

    public boolean drawTail;

    public ClippedBox(int cellWidth, int cellHeight)
    {
        super(cellWidth, cellHeight);
        initFlags();
    }

    public void setBuffer(ScrollBuffer ref)
    {
        buffer = ref;
    }

    /**
     * Converts rows to pixels with the end row inclusive. Start 2 and end 4 with 16-pixel cells
     * give 32 to 80.
     */
    public void setClip(int start, int end)
    {
        clipStart = start * tileHeight;
        clipEnd = (end + 1) * tileHeight;
    }

    private void initFlags()
    {
        drawHead = true;
        drawBody = true;
        drawTail = true;
    }

    public void refresh()
    {
        if (buffer != null)
        {
            buffer.invalidate();
        }
    }

    /**
     * With a buffer, the view is split into three bands: tiles above clipStart, the buffer's
     * content between clipStart and clipEnd under a clip, and tiles below clipEnd. Without a
     * buffer the whole view is tiles.
     */
    public void paint(Graphics g)
    {
        int viewX = viewport.getPosX();
        int viewY = viewport.getPosY();
        int viewW = viewport.getViewWidth();
        int viewH = viewport.getViewHeight();
        int offsetX = viewport.getOffsetX();
        int offsetY = viewport.getOffsetY();

        if (buffer != null)
        {
            int w = viewW;
            int h = 0;
            int x = offsetX;
            int y = offsetY;

            w = viewW;
            // Height of the band above clipStart, which is zero or less when the view starts below
            // it.
            h = clipStart - viewY;
            if (drawHead && h > 0)
            {
                drawArea(g, viewX, viewY, w, h, x, y);
            }

            w = viewW;
            h = clipEnd - clipStart;
            x = offsetX;
            y = offsetY + clipStart - viewY;
            if (drawBody)
            {
                Draw.beginDraw(g);
                g.clipRect(x, y, w, h);
                // The pushed clip keeps the buffer inside the band, and the start row passed is
                // never above clipStart.
                buffer.paint(g, this, viewX, Math.max(viewY, clipStart));
                Draw.endDraw(g);
            }

            w = viewW;
            // Remaining height below clipEnd. A view at 0 with height 120 and clipEnd 80 leaves
            // 40.
            h = viewH - (clipEnd - viewY);
            x = offsetX;
            y = offsetY + clipEnd - viewY;
            if (drawTail && h > 0)
            {
                drawArea(g, viewX, viewY + clipEnd - viewY, w, h, x, y);
            }
        }
        else
        {
            drawArea(g, viewX, viewY, viewW, viewH, offsetX, offsetY);
        }
    }

    public void clear()
    {
        super.clear();
        buffer = null;
    }

    /**
     * Returns the mask bit matching the tile's flag, or 0 when that bit is not requested. Flags 0
     * to 5 map to 1 << flag, while 7 maps to 64 and 6 to 128.
     */
    public int getDirectionFlag(int col, int row, int mask)
    {
        int flag = getTileFlags(col, row);
        if ((mask & 1) != 0 && flag == 0)
        {
            return 1;
        }
        if ((mask & 2) != 0 && flag == 1)
        {
            return 2;
        }
        if ((mask & 4) != 0 && flag == 2)
        {
            return 4;
        }
        if ((mask & 0x10) != 0 && flag == 4)
        {
            return 16;
        }
        if ((mask & 0x20) != 0 && flag == 5)
        {
            return 32;
        }
        if ((mask & 8) != 0 && flag == 3)
        {
            return 8;
        }
        if ((mask & 0x40) != 0 && flag == 7)
        {
            return 64;
        }
        if ((mask & 0x80) != 0 && flag == 6)
        {
            return 128;
        }
        return 0;
    }

}
