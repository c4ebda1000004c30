package app.core;

public final class ColorUtil
{

    private ColorUtil()
    {

    }

    /************************************************************************************************************************
     * ARGB
     ***********************************************************************************************************************/

    /**
     * 红色
     * 
     * @param color
     * @return
     */
    public final static int getRed(final int color)
    {
        return (color >>> 16) & 0xFF;
    }

    /**
     * 绿色
     * 
     * @param color
     * @return
     */
    public final static int getGreen(final int color)
    {
        return (color >>> 8) & 0xFF;
    }

    /**
     * 蓝色
     * 
     * @param color
     * @return
     */
    public final static int getBlue(final int color)
    {
        return color & 0xFF;
    }

    /**
     * 透明
     * 
     * @param color
     * @return
     */
    public final static int getAlpha(final int color)
    {
        return (color >>> 24) & 0xFF;
    }

    /**
     * 生成颜色
     * 
     * @param red
     * @param green
     * @param blue
     * @return
     */
    public final static int makeRgb(final int red, final int green, final int blue)
    {
        // Components are not masked, so each must be 0..255 or it spills into its neighbour.
        // makeArgb(0x12, 0x34, 0x56, 0xFF) gives 0xFF123456.
        return (red << 16 | green << 8 | blue);
    }

    /**
     * 生成颜色
     * 
     * @param alpha
     * @param rgb
     * @return
     */
    public final static int withAlpha(final int alpha, final int rgb)
    {
        // Replaces any alpha already present in rgb.
        return ((rgb & 0x00FFFFFF) | (alpha << 24));
    }

    /**
     * 生成颜色
     * 
     * @param red
     * @param green
     * @param blue
     * @param alpha
     * @return
     */
    public final static int makeArgb(final int red, final int green, final int blue, final int alpha)
    {
        return (alpha << 24 | red << 16 | green << 8 | blue);
    }

    /**
     * Integer division truncates, so 50 gives 127 and 100 gives 255. Percentages outside 0..100
     * give results outside 0..255.
     */
    public final static int percentToByte(int percent)
    {
        return (255 * percent) / 100;
    }

}
