package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * MIDP's Image over an Android Bitmap. createImage(w, h) gives a mutable white image that
 * getGraphics draws into; the other factories give images that are only read and drawn.
 */
public class Image
{
    Bitmap bitmap;

    private Image(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    public static Image createImage(int width, int height)
    {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // MIDP's new mutable images start opaque white.
        b.eraseColor(0xFFFFFFFF);
        return new Image(b);
    }

    public static Image createImage(byte[] data, int offset, int length)
    {
        Bitmap b = BitmapFactory.decodeByteArray(data, offset, length);
        if (b == null)
            throw new IllegalArgumentException("undecodable image data");
        return new Image(b);
    }

    public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha)
    {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.setPixels(opaqueUnless(processAlpha, rgb, 0, width, width, height), 0, width, 0, 0, width, height);
        return new Image(b);
    }

    /**
     * Without processAlpha MIDP treats every pixel as opaque, so a copy with alpha 0xFF is used.
     */
    static int[] opaqueUnless(boolean processAlpha, int[] rgb, int offset, int scan, int width, int height)
    {
        if (processAlpha)
            return rgb;
        int[] copy = new int[rgb.length];
        for (int row = 0; row < height; row++)
        {
            for (int col = 0; col < width; col++)
            {
                int i = offset + row * scan + col;
                copy[i] = rgb[i] | 0xFF000000;
            }
        }
        return copy;
    }

    public Graphics getGraphics()
    {
        return new Graphics(bitmap);
    }

    public int getWidth()
    {
        return bitmap.getWidth();
    }

    public int getHeight()
    {
        return bitmap.getHeight();
    }

    public void getRGB(int[] rgb, int offset, int scanlength, int x, int y, int width, int height)
    {
        bitmap.getPixels(rgb, offset, scanlength, x, y, width, height);
    }
}
