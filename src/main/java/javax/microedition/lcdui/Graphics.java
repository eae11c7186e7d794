package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * MIDP's Graphics drawing on an Android Canvas over a Bitmap. Positions take MIDP's anchors; an
 * anchor of 0 means TOP|LEFT.
 */
public class Graphics
{
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;

    private final Canvas canvas;
    private final Paint paint;
    /**
     * Draws images; its alpha is the one setAlpha gives.
     */
    private final Paint imagePaint;
    private int color;
    private Font font;
    private int clipSave;

    Graphics(Bitmap bitmap)
    {
        canvas = new Canvas(bitmap);
        paint = new Paint();
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.FILL);
        imagePaint = new Paint();
        imagePaint.setFilterBitmap(false);
        setColor(0);
        setFont(Font.getFont(0, 0, 0));
        clipSave = canvas.save();
    }

    public void setColor(int rgb)
    {
        color = rgb & 0xFFFFFF;
        paint.setColor(0xFF000000 | color);
    }

    public int getColor()
    {
        return color;
    }

    /**
     * Not MIDP: the alpha (0 to 255) that images, regions and RGB data are drawn with, for
     * ImageUtil.setMirror. Fills, lines and text stay opaque.
     */
    public void setAlpha(int alpha)
    {
        imagePaint.setAlpha(alpha);
    }

    public void setFont(Font font)
    {
        this.font = font;
        paint.setTypeface(font.typeface);
        paint.setTextSize(font.size);
    }

    /**
     * Replaces the clip; it is not intersected with the previous one.
     */
    public void setClip(int x, int y, int width, int height)
    {
        canvas.restoreToCount(clipSave);
        clipSave = canvas.save();
        canvas.clipRect(x, y, x + width, y + height);
    }

    public void fillRect(int x, int y, int width, int height)
    {
        if (width <= 0 || height <= 0)
            return;
        canvas.drawRect(x, y, x + width, y + height, paint);
    }

    /**
     * MIDP's outline covers width + 1 by height + 1 pixels.
     */
    public void drawRect(int x, int y, int width, int height)
    {
        if (width < 0 || height < 0)
            return;
        fillRect(x, y, width + 1, 1);
        fillRect(x, y + height, width + 1, 1);
        fillRect(x, y + 1, 1, height - 1);
        fillRect(x + width, y + 1, 1, height - 1);
    }

    /**
     * Both end points are drawn, as in MIDP. Sloped lines step pixel by pixel (Bresenham), since
     * Android's hairlines leave out or shift end pixels.
     */
    public void drawLine(int x1, int y1, int x2, int y2)
    {
        if (x1 == x2 || y1 == y2)
        {
            fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) + 1, Math.abs(y2 - y1) + 1);
            return;
        }
        int dx = Math.abs(x2 - x1);
        int dy = -Math.abs(y2 - y1);
        int sx = x1 < x2 ? 1 : -1;
        int sy = y1 < y2 ? 1 : -1;
        int err = dx + dy;
        while (true)
        {
            fillRect(x1, y1, 1, 1);
            if (x1 == x2 && y1 == y2)
                break;
            int e2 = 2 * err;
            if (e2 >= dy)
            {
                err += dy;
                x1 += sx;
            }
            if (e2 <= dx)
            {
                err += dx;
                y1 += sy;
            }
        }
    }

    public void drawImage(Image img, int x, int y, int anchor)
    {
        Bitmap b = img.bitmap;
        canvas.drawBitmap(b, anchorX(x, b.getWidth(), anchor), anchorY(y, b.getHeight(), anchor), imagePaint);
    }

    /**
     * Draws the width by height region at (xSrc, ySrc) under one of MIDP's eight transforms. The
     * anchor places the transformed region, whose sides are swapped by transforms 4 to 7.
     */
    public void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest, int anchor)
    {
        int w = width;
        int h = height;
        float[] m;
        switch (transform)
        {
        case 1: // TRANS_MIRROR_ROT180
            m = new float[] { 1, 0, 0, 0, -1, h };
            break;
        case 2: // TRANS_MIRROR
            m = new float[] { -1, 0, w, 0, 1, 0 };
            break;
        case 3: // TRANS_ROT180
            m = new float[] { -1, 0, w, 0, -1, h };
            break;
        case 4: // TRANS_MIRROR_ROT270
            m = new float[] { 0, 1, 0, 1, 0, 0 };
            break;
        case 5: // TRANS_ROT90
            m = new float[] { 0, -1, h, 1, 0, 0 };
            break;
        case 6: // TRANS_ROT270
            m = new float[] { 0, 1, 0, -1, 0, w };
            break;
        case 7: // TRANS_MIRROR_ROT90
            m = new float[] { 0, -1, h, -1, 0, w };
            break;
        default: // TRANS_NONE
            m = new float[] { 1, 0, 0, 0, 1, 0 };
            break;
        }
        if (transform >= 4)
        {
            w = height;
            h = width;
        }
        int x = anchorX(xDest, w, anchor);
        int y = anchorY(yDest, h, anchor);
        Matrix matrix = new Matrix();
        matrix.setValues(new float[] { m[0], m[1], m[2], m[3], m[4], m[5], 0, 0, 1 });
        matrix.preTranslate(-xSrc, -ySrc);
        matrix.postTranslate(x, y);
        canvas.save();
        canvas.clipRect(x, y, x + w, y + h);
        canvas.drawBitmap(src.bitmap, matrix, imagePaint);
        canvas.restore();
    }

    /**
     * Draws width by height pixels of rgb; without processAlpha every pixel is opaque.
     */
    public void drawRGB(int[] rgb, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha)
    {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.setPixels(Image.opaqueUnless(processAlpha, rgb, offset, scanlength, width, height), offset, scanlength, 0, 0, width, height);
        canvas.drawBitmap(b, x, y, imagePaint);
        b.recycle();
    }

    public void drawChar(char character, int x, int y, int anchor)
    {
        drawString(String.valueOf(character), x, y, anchor);
    }

    public void drawString(String str, int x, int y, int anchor)
    {
        int left = anchorX(x, font.stringWidth(str), anchor);
        int baseline;
        if ((anchor & BASELINE) != 0)
            baseline = y;
        else if ((anchor & BOTTOM) != 0)
            baseline = y - font.getHeight() + font.ascent;
        else
            baseline = y + font.ascent;
        canvas.drawText(str, left, baseline, paint);
    }

    private static int anchorX(int x, int width, int anchor)
    {
        if ((anchor & HCENTER) != 0)
            return x - width / 2;
        if ((anchor & RIGHT) != 0)
            return x - width;
        return x;
    }

    private static int anchorY(int y, int height, int anchor)
    {
        if ((anchor & VCENTER) != 0)
            return y - height / 2;
        if ((anchor & BOTTOM) != 0)
            return y - height;
        return y;
    }
}
