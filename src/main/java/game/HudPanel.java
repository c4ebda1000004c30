/*
 * Draws one HUD element chosen by its mode: a ColorBar meter at the map view's screen offset, or a
 * row of scrolling item tile maps. create builds a bar-mode panel, and update passes the meter the
 * values that paintBar later draws.
 */
package game;

import app.core.ColorBar;
import app.core.Config;
import app.tilemap.ImageTileMap;
import app.tilemap.Viewport;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HudPanel
{

    private static final byte MODE_BAR = 0x01;

    private static final byte MODE_ITEM = 0x02;

    private byte mode;

    /** 血条 */
    private ColorBar meter;

    /**物品*/
    private static Image[] images;

    private Viewport[] frames;

    private ImageTileMap[] items;

    private long[] times;

    private HudPanel(byte mode)
    {
        this.mode = mode;
    }

    public static HudPanel create(int length)
    {
        HudPanel p = new HudPanel(MODE_BAR);
        p.init(8965320, 11978415, length);
        return p;
    }

    public void paint(Graphics g)
    {
        // Modes other than MODE_BAR and MODE_ITEM draw nothing.
        switch (mode)
        {
        case MODE_BAR:
            paintBar(g);
            break;

        case MODE_ITEM:
            paintItems(g);
            break;
        }
    }

    private void init(int color, int bgColor, int w)
    {
        meter = new ColorBar(w, true);
        meter.setColors(color, bgColor);
    }

    public void update(int current, int max)
    {
        // Only works on bar panels, because init is what creates the meter.
        meter.setProgress(current, max);
    }

    private void paintBar(Graphics g)
    {
        GameController controller = GameController.getInstance();
        ClippedBox mapView = controller.mapView;
        Viewport viewport = mapView.getViewport();

        // The bar is anchored at the top-left screen corner of the map viewport, not at a map
        // coordinate.
        int left = viewport.getOffsetX();
        int top = viewport.getOffsetY();

        int x = left;
        int y = top;
        meter.paint(g, x, y, Config.barSpacing, false);

    }

    public static void releaseImages()
    {
        images = null;
    }

    private void paintItems(Graphics g)
    {
        if (items != null)
        {
            // frames and times need at least items.length entries. Each item's viewport gets
            // moveFixedX with its time entry, and then the item is wrapped and painted.
            for (int i = 0; i < items.length; i++)
            {
                frames[i].moveFixedX(times[i]);
                items[i].wrap();
                items[i].paint(g);
            }
        }
    }
}
