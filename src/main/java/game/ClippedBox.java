package game;

import app.core.Draw;
import app.tilemap.ScrollBuffer;
import app.tilemap.TileLayer;

import javax.microedition.lcdui.Graphics;

public class ClippedBox extends TileLayer
{

    private ScrollBuffer callback;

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
        callback = ref;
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
        if (callback != null)
        {
            callback.invalidate();
        }
    }

    /**
     * With a callback, the view is split into three bands: tiles above clipStart, the callback's
     * content between clipStart and clipEnd under a clip, and tiles below clipEnd. Without a
     * callback the whole view is tiles.
     */
    public void paint(Graphics g)
    {
        int vix = viewport.getPosX();
        int viy = viewport.getPosY();
        int viwt = viewport.getViewWidth();
        int viht = viewport.getViewHeight();
        int ofgx = viewport.getOffsetX();
        int ofgy = viewport.getOffsetY();

        if (callback != null)
        {
            int w = viwt;
            int h = 0;
            int x = ofgx;
            int y = ofgy;

            w = viwt;
            // Height of the band above clipStart, which is zero or less when the view starts below
            // it.
            h = clipStart - viy;
            if (drawHead && h > 0)
            {
                drawArea(g, vix, viy, w, h, x, y);
            }

            w = viwt;
            h = clipEnd - clipStart;
            x = ofgx;
            y = ofgy + clipStart - viy;
            if (drawBody)
            {
                Draw.beginDraw(g);
                g.clipRect(x, y, w, h);
                // The pushed clip keeps the callback inside the band, and the start row passed is
                // never above clipStart.
                callback.paint(g, this, vix, Math.max(viy, clipStart));
                Draw.endDraw(g);
            }

            w = viwt;
            // Remaining height below clipEnd. A view at 0 with height 120 and clipEnd 80 leaves
            // 40.
            h = viht - (clipEnd - viy);
            x = ofgx;
            y = ofgy + clipEnd - viy;
            if (drawTail && h > 0)
            {
                drawArea(g, vix, viy + clipEnd - viy, w, h, x, y);
            }
        }
        else
        {
            drawArea(g, vix, viy, viwt, viht, ofgx, ofgy);
        }
    }

    public void clear()
    {
        super.clear();
        callback = null;
    }

    /**
     * Returns the depth bit matching the tile's flag, or 0 when that bit is not requested. Flags 0
     * to 5 map to 1 << flag, while 7 maps to 64 and 6 to 128.
     */
    public int getDirectionFlag(int col, int row, int depth)
    {
        int tid = getTileFlags(col, row);
        if ((depth & 1) != 0 && tid == 0)
        {
            return 1;
        }
        if ((depth & 2) != 0 && tid == 1)
        {
            return 2;
        }
        if ((depth & 4) != 0 && tid == 2)
        {
            return 4;
        }
        if ((depth & 0x10) != 0 && tid == 4)
        {
            return 16;
        }
        if ((depth & 0x20) != 0 && tid == 5)
        {
            return 32;
        }
        if ((depth & 8) != 0 && tid == 3)
        {
            return 8;
        }
        if ((depth & 0x40) != 0 && tid == 7)
        {
            return 64;
        }
        if ((depth & 0x80) != 0 && tid == 6)
        {
            return 128;
        }
        return 0;
    }

}
