package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * MIDP's Font as an Android typeface and a text size in pixels. MIDP's size constants
 * (SMALL 8, MEDIUM 0, LARGE 16) map to 12, 16 and 20 px; any other size is taken as the text
 * size in pixels, so BitmapFont's getFont(0, 0, 25) draws 25 px text.
 */
public class Font
{
    final Typeface typeface;
    final float size;
    private final Paint paint;
    private final int height;
    /**
     * The distance from the top of a line to its baseline.
     */
    final int ascent;

    private Font(int style, float size)
    {
        // MIDP's STYLE_BOLD 1 and STYLE_ITALIC 2 have Android's Typeface values.
        typeface = Typeface.defaultFromStyle(style & 3);
        this.size = size;
        paint = new Paint();
        paint.setTypeface(typeface);
        paint.setTextSize(size);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        height = fm.descent - fm.ascent;
        ascent = -fm.ascent;
    }

    public static Font getFont(int face, int style, int size)
    {
        float px;
        if (size == 8)
            px = 12;
        else if (size == 0)
            px = 16;
        else if (size == 16)
            px = 20;
        else
            px = size;
        return new Font(style, px);
    }

    public int getHeight()
    {
        return height;
    }

    public int charWidth(char c)
    {
        return Math.round(paint.measureText(String.valueOf(c)));
    }

    public int charsWidth(char[] ch, int offset, int length)
    {
        return Math.round(paint.measureText(ch, offset, length));
    }

    int stringWidth(String s)
    {
        return Math.round(paint.measureText(s));
    }
}
