/*
 * Mutable record of one image's attributes: a use flag, an index, file and source strings, format,
 * pixel size and DPI on each axis. toString lists every field.
 */
package unnamed;

public final class ImageData
{
    public boolean isUsed = false;
    public int index = 0;
    public String imageFile = null;
    public String imageSrc = null;
    public String format = null;
    public int width = 0;
    public int height = 0;
    /**
     * Resolution defaults to 72 on both axes until a caller sets it.
     */
    public int dpiX = 72;
    public int dpiY = 72;

    @Override
    public String toString()
    {
        return "ImageData [" +
                "isUsed=" + isUsed +
                ", index=" + index +
                ", imageFile=" + imageFile +
                ", imageSrc=" + imageSrc +
                ", format=" + format +
                ", width=" + width +
                ", height=" + height +
                ", dpiX=" + dpiX +
                ", dpiY=" + dpiY +
                ']';
    }
}
