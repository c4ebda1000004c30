/*
 * Holds a decoded image as an ARGB pixel array so that one alpha level can be applied to all its
 * visible pixels and the result drawn with anchor rules. Instances come only from fromStream or
 * fromImage, which copy the pixels through loadPixels. setAlpha rewrites the top byte of the
 * pixels in place, and drawRegion hands the array to Draw.drawRGB.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AlphaImage
{

    private int width;

    private int height;

    private int pixels[];

    /**
     * Last level applied by setAlpha; it starts at 0, so the setAlpha(0xFF) call in loadPixels
     * always rewrites the pixels.
     */
    private int alpha;

    private AlphaImage()
    {}

    public static AlphaImage fromStream(InputStream is) throws IOException
    {
        return fromImage(Image.createImage(is));
    }

    public static AlphaImage fromImage(Image img)
    {
        AlphaImage result = new AlphaImage();
        result.loadPixels(img);
        return result;
    }

    private void loadPixels(Image img)
    {
        width = img.getWidth();
        height = img.getHeight();

        pixels = new int[width * height];
        img.getRGB(pixels, 0, width, 0, 0, width, height);

        setAlpha(0xFF);
    }

    public void setAlpha(int alpha)
    {
        // Clamped to 1..255 because at 0 the visible pixels would get alpha 0, isTransparent would
        // then treat them as holes, and no later call could restore them. For example, -5 becomes
        // 1 and 300 becomes 255.
        if (alpha < 0x01)
        {
            alpha = 0x01;
        }
        else if (alpha > 0xFF)
        {
            alpha = 0xFF;
        }

        if (this.alpha != alpha)
        {
            for (int i = 0; i < pixels.length; i++)
            {
                if (!isTransparent(pixels[i]))
                {
                    pixels[i] = (pixels[i] & 0x00FFFFFF) | (alpha << 24);
                }
            }
            this.alpha = alpha;
        }
    }

    private boolean isTransparent(int pixel)
    {
        return (pixel >>> 24 & 0xFF) == 0x00;
    }

    public int getAlpha()
    {
        return alpha;
    }

    public void drawRegion(Graphics g, int x, int y, int w, int h, int x_dest, int y_dest, int anchor)
    {
        // Row-major index of the region's top-left pixel; x=2, y=3 in a 10-wide image gives 32.
        // The full width is also passed as the scan length.
        int offset = x + (y * width);
        int tx = x_dest;
        int ty = y_dest;

        /* 水平 */
        if ((anchor & Graphics.LEFT) == 0)
        {
            if ((anchor & Graphics.HCENTER) != 0)
            {
                tx -= (w >> 1);
            }
            else if ((anchor & Graphics.RIGHT) != 0)
            {
                tx -= w;
            }
        }

        /* 垂直 */
        if ((anchor & Graphics.TOP) == 0)
        {
            if ((anchor & Graphics.VCENTER) != 0)
            {
                ty -= (h >> 1);
            }
            else if ((anchor & Graphics.BOTTOM) != 0)
            {
                ty -= h;
            }
        }

        Draw.drawRGB(g, pixels, offset, width, tx, ty, w, h, true);
    }

    public void drawWithAnchor(Graphics g, int x, int y, int anchor)
    {
        drawRegion(g, 0, 0, width, height, x, y, anchor);
    }

}
