/*
 * Checks MIDP Graphics drawing on mutable Images by reading exact pixels back with getRGB: clip
 * replacement, outline and line rasterising, anchors for drawImage and drawRegion, region
 * transforms, PNG decoding at an offset and text placement. The asserts expect a new
 * Image.createImage(w, h) to be all opaque white. They also expect a colour set with setColor to
 * read back as opaque ARGB.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import cyraria.guard.J2meTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest
{
    static final int WHITE = 0xFFFFFFFF;
    static final int RED = 0xFFFF0000;

    static int px(Image img, int x, int y)
    {
        int[] p = new int[1];
        // getRGB arguments are the array, offset, scan length, x, y, width and height; a 1x1 read
        // needs a scan length of only 1.
        img.getRGB(p, 0, 1, x, y, 1, 1);
        return p[0];
    }

    @Test
    public void fillStaysInsideClipAndSetClipReplacesIt()
    {
        Image img = Image.createImage(10, 10);
        Graphics g = img.getGraphics();
        g.setColor(0xFF0000);
        // The clip covers x and y 2..4, so (4,4) is filled and (1,2) and (5,4) are not.
        g.setClip(2, 2, 3, 3);
        g.fillRect(0, 0, 10, 10);
        assertEquals(RED, px(img, 2, 2));
        assertEquals(RED, px(img, 4, 4));
        assertEquals(WHITE, px(img, 1, 2));
        assertEquals(WHITE, px(img, 5, 4));
        // A clip outside the first one still takes effect.
        g.setClip(7, 7, 2, 2);
        g.fillRect(0, 0, 10, 10);
        assertEquals(RED, px(img, 8, 8));
        // (6,6) lies outside the new 7..8 clip, so the second fill must not reach it.
        assertEquals(WHITE, px(img, 6, 6));
    }

    @Test
    public void drawRectOutlinesWidthPlusOne()
    {
        Image img = Image.createImage(8, 8);
        Graphics g = img.getGraphics();
        g.setColor(0xFF0000);
        // The MIDP outline spans width+1 by height+1: x 1..4 and y 1..3. (4,3) is the far corner,
        // (2,2) is inside and stays white, and (5,3) and (4,4) lie just past the edges.
        g.drawRect(1, 1, 3, 2);
        assertEquals(RED, px(img, 4, 3));
        assertEquals(RED, px(img, 1, 2));
        assertEquals(WHITE, px(img, 2, 2));
        assertEquals(WHITE, px(img, 5, 3));
        assertEquals(WHITE, px(img, 4, 4));
    }

    @Test
    public void slopedLineKeepsBothEndPoints()
    {
        Image img = Image.createImage(4, 4);
        Graphics g = img.getGraphics();
        g.setColor(0xFF0000);
        // Draws from bottom-left to top-right. The loop requires red exactly where x+y == 3 and
        // white everywhere else, so there can be no missing end point and no extra pixel.
        g.drawLine(0, 3, 3, 0);
        int[] out = new int[16];
        img.getRGB(out, 0, 4, 0, 0, 4, 4);
        for (int y = 0; y < 4; y++)
            for (int x = 0; x < 4; x++)
                assertEquals(x + "," + y, x + y == 3 ? RED : WHITE, out[y * 4 + x]);
    }

    @Test
    public void drawImageAppliesAnchor()
    {
        int[] blue = new int[8];
        java.util.Arrays.fill(blue, 0xFF0000FF);
        Image src = Image.createRGBImage(blue, 4, 2, true);
        Image img = Image.createImage(10, 10);
        // Anchored BOTTOM|RIGHT at (8,6), the 4x2 image gets its top-left at (4,4) and covers x
        // 4..7 and y 4..5. Each white assert is the pixel just past one edge.
        img.getGraphics().drawImage(src, 8, 6, Graphics.BOTTOM | Graphics.RIGHT);
        assertEquals(0xFF0000FF, px(img, 4, 4));
        assertEquals(0xFF0000FF, px(img, 7, 5));
        assertEquals(WHITE, px(img, 3, 4));
        assertEquals(WHITE, px(img, 8, 5));
        assertEquals(WHITE, px(img, 7, 6));
    }

    @Test
    public void drawRegionRotatesThenAnchorsTheRotatedSize()
    {
        // Source columns 1..3 of a 4x2 image: a b c / d e f.
        int a = 0xFF000001, b = 0xFF000002, c = 0xFF000003, d = 0xFF000004, e = 0xFF000005, f = 0xFF000006;
        Image src = Image.createRGBImage(new int[] { WHITE, a, b, c, WHITE, d, e, f }, 4, 2, true);
        Image img = Image.createImage(6, 6);
        // TRANS_ROT90 turns 3x2 into 2x3; BOTTOM|RIGHT at (5, 4) puts it at (3..4, 1..3).
        img.getGraphics().drawRegion(src, 1, 0, 3, 2, 5, 5, 4, Graphics.BOTTOM | Graphics.RIGHT);
        int[] out = new int[6];
        // Reads the 2x3 result row by row. Rotated 90 degrees clockwise, each output row takes one
        // source column from bottom to top: d a, then e b, then f c.
        img.getRGB(out, 0, 2, 3, 1, 2, 3);
        assertEquals(java.util.Arrays.toString(new int[] { d, a, e, b, f, c }), java.util.Arrays.toString(out));
        assertEquals(WHITE, px(img, 2, 1));
        assertEquals(WHITE, px(img, 3, 0));
        // TRANS_MIRROR_ROT180 flips the rows.
        img.getGraphics().drawRegion(src, 1, 0, 3, 2, 1, 0, 0, 0);
        img.getRGB(out, 0, 3, 0, 0, 3, 2);
        assertEquals(java.util.Arrays.toString(new int[] { d, e, f, a, b, c }), java.util.Arrays.toString(out));
    }

    @Test
    public void pngBytesDecodeAtAnOffset() throws Exception
    {
        Bitmap bm = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        bm.setPixel(1, 0, RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Three zero bytes come before the PNG, so decoding must start at offset 3 and read
        // data.length - 3 bytes.
        out.write(new byte[3]);
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        byte[] data = out.toByteArray();
        Image img = Image.createImage(data, 3, data.length - 3);
        assertEquals(2, img.getWidth());
        assertEquals(RED, px(img, 1, 0));
        // Pixel (0,0) was never set in the ARGB_8888 bitmap, so it is transparent 0. The decoded
        // image must keep that alpha instead of showing white.
        assertEquals(0, px(img, 0, 0));
    }

    @Test
    public void stringAnchoredTopHCenterInksBelowAndAroundThePoint()
    {
        Image img = Image.createImage(100, 60);
        Graphics g = img.getGraphics();
        Font font = Font.getFont(0, 0, 25);
        g.setFont(font);
        g.setColor(0);
        g.drawString("WW", 50, 20, Graphics.TOP | Graphics.HCENTER);
        // Half the advance width of "WW". Ink may reach that far either side of x = 50, plus one
        // pixel of slack.
        int half = font.charsWidth("WW".toCharArray(), 0, 2) / 2;
        int[] p = new int[100 * 60];
        img.getRGB(p, 0, 100, 0, 0, 100, 60);
        int inked = 0;
        for (int i = 0; i < p.length; i++)
        {
            if (p[i] != WHITE)
            {
                inked++;
                int x = i % 100, y = i / 100;
                // With a TOP anchor, every non-white pixel, including blended edge pixels, must
                // lie in rows 20 to 20 + height - 1.
                assertTrue("ink at " + x + "," + y, y >= 20 && y < 20 + font.getHeight() && x >= 50 - half - 1 && x <= 50 + half + 1);
            }
        }
        // Without this, a string that drew nothing would pass the loop.
        assertTrue(inked > 0);
    }
}
