package cyraria.guard.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Resource reading (paths like "/txt.dat" name files in the app's assets) and drawing helpers.
 */
public class ImageUtil
{
    /** Fade levels, 0 to 1; entry 18 is the alpha setMirror draws with. */
    public static float[] fadeTable = new float[20];
    static Image[] backgrounds = new Image[4];
    static int screenArgb;
    static Image screenFill;

    /** The asset at path as a stream, or null when there is none. */
    public static DataInputStream openResource(String path)
    {
        try
        {
            InputStream in = MainCanvas.assetManager.open(path.startsWith("/") ? path.substring(1) : path);
            return new DataInputStream(in);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /** Every remaining byte of in, which is closed afterwards. */
    public static byte[] readBytes(DataInputStream in) throws java.io.IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** The whole asset at path, or null when there is none. */
    public static byte[] readBytes(String path)
    {
        DataInputStream in = openResource(path);
        if (in == null)
            return null;
        try
        {
            return readBytes(in);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /** The asset at path as UTF-8 text, or null when there is none. */
    public static String readText(String path)
    {
        byte[] data = readBytes(path);
        if (data == null)
            return null;
        try
        {
            return new String(data, "UTF-8");
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /** Unpacks zlib-compressed data. */
    public static byte[] inflate(byte[] data) throws java.io.IOException
    {
        return readBytes(new DataInputStream(new InflaterInputStream(new ByteArrayInputStream(data))));
    }

    /** The text block of /txt.dat is stored plain, so it is used as read. */
    public static byte[] decode(byte[] data)
    {
        return data;
    }

    /** The PNG asset at path, or null when there is none or it does not decode. */
    public static Image loadImage(String path)
    {
        byte[] data = readBytes(path);
        if (data == null)
            return null;
        try
        {
            return Image.createImage(data, 0, data.length);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /** A copy of base with top drawn over it at its top-left corner, alpha respected. */
    public static Image overlay(Image base, Image top)
    {
        if (top == null)
            return base;
        if (base == null)
            return top;
        int w = base.getWidth();
        int h = base.getHeight();
        int[] px = new int[w * h];
        base.getRGB(px, 0, w, 0, 0, w, h);
        int tw = Math.min(w, top.getWidth());
        int th = Math.min(h, top.getHeight());
        int[] tp = new int[tw * th];
        top.getRGB(tp, 0, tw, 0, 0, tw, th);
        for (int y = 0; y < th; y++)
        {
            for (int x = 0; x < tw; x++)
            {
                int s = tp[y * tw + x];
                int a = s >>> 24;
                if (a == 0)
                    continue;
                int d = px[y * w + x];
                if (a == 255)
                {
                    px[y * w + x] = s;
                    continue;
                }
                int da = d >>> 24;
                int oa = a + da * (255 - a) / 255;
                int r = ((s >> 16 & 0xFF) * a + (d >> 16 & 0xFF) * da * (255 - a) / 255) / oa;
                int g = ((s >> 8 & 0xFF) * a + (d >> 8 & 0xFF) * da * (255 - a) / 255) / oa;
                int b = ((s & 0xFF) * a + (d & 0xFF) * da * (255 - a) / 255) / oa;
                px[y * w + x] = oa << 24 | r << 16 | g << 8 | b;
            }
        }
        return Image.createRGBImage(px, w, h, true);
    }

    /** MIDP's drawRegion. */
    public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int dx, int dy, int anchor)
    {
        g.drawRegion(img, sx, sy, w, h, transform, dx, dy, anchor);
    }

    /** Draws the w by h part of img at (sx, sy) with its top-left corner at (dx, dy). */
    public static void drawPart(Graphics g, Image img, int dx, int dy, int sx, int sy, int w, int h)
    {
        if (w <= 0 || h <= 0)
            return;
        g.drawRegion(img, sx, sy, w, h, 0, dx, dy, 20);
    }

    public static void drawRgb(Graphics g, int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha)
    {
        g.drawRGB(rgb, offset, scan, x, y, w, h, alpha);
    }

    /** Covers the screen with argb, whose top byte is its alpha: 0 draws nothing, 255 is opaque. */
    public static void fillScreen(Graphics g, int argb)
    {
        int a = argb >>> 24;
        if (a == 0)
            return;
        int w = BaseCanvas.screenWidth;
        int h = BaseCanvas.screenHeight;
        if (a == 255)
        {
            int color = g.getColor();
            g.setColor(argb);
            g.fillRect(0, 0, w, h);
            g.setColor(color);
            return;
        }
        if (screenFill == null || screenArgb != argb || screenFill.getWidth() != w || screenFill.getHeight() != h)
        {
            int[] px = new int[w * h];
            for (int i = 0; i < px.length; i++)
                px[i] = argb;
            screenFill = Image.createRGBImage(px, w, h, true);
            screenArgb = argb;
        }
        g.drawImage(screenFill, 0, 0, 20);
    }

    /** While on, images are drawn with the alpha fadeTable[18] (0 to 1) gives; off draws them opaque. */
    public static void setMirror(Graphics g, boolean on)
    {
        float f = fadeTable[18];
        g.setAlpha(on ? (int)((f < 0f ? 0f : f > 1f ? 1f : f) * 255) : 255);
    }

    /**
     * Draws text wrapped to width in a box centred across the screen, starting at y, in the
     * current colour.
     */
    public static void drawText(Graphics g, char[] text, int y, int width)
    {
        if (text == null)
            return;
        BitmapFont.getInstance().drawWrapped(g, text, BaseCanvas.screenWidth - width >> 1, y, width);
    }

    /** Clears the screen to black and centres background image idx (ImageCache id idx) on it. */
    public static void drawBackground(Graphics g, int idx)
    {
        if (backgrounds[idx] == null)
            backgrounds[idx] = ImageCache.getInstance().getImage(idx);
        int color = g.getColor();
        g.setColor(0);
        g.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
        g.setColor(color);
        if (backgrounds[idx] != null)
            g.drawImage(backgrounds[idx], BaseCanvas.screenWidth >> 1, BaseCanvas.screenHeight >> 1, 3);
    }

    /** How many decimal digits value has, from 1 to 3. */
    public static int getTier(int value)
    {
        return value >= 100 ? 3 : value >= 10 ? 2 : 1;
    }

    /**
     * Draws value in decimal from digits, a vertical strip of ten cellW by cellH cells ('0' on top),
     * advancing cellW + gap per digit from x.
     */
    public static void drawNumber(Graphics g, int value, Image digits, int cellW, int cellH, int gap, int x, int y)
    {
        String s = String.valueOf(value < 0 ? -value : value);
        for (int i = 0; i < s.length(); i++)
        {
            drawPart(g, digits, x, y, 0, (s.charAt(i) - '0') * cellH, cellW, cellH);
            x += cellW + gap;
        }
    }

    /**
     * Draws value in decimal from digits, a horizontal strip of ten cellW wide cells ('0' on the
     * left), advancing cellW + gap per digit from x.
     */
    public static void drawNumber(Graphics g, int value, Image digits, int cellW, int gap, int x, int y)
    {
        String s = String.valueOf(value < 0 ? -value : value);
        for (int i = 0; i < s.length(); i++)
        {
            drawPart(g, digits, x, y, (s.charAt(i) - '0') * cellW, 0, cellW, digits.getHeight());
            x += cellW + gap;
        }
    }
}
