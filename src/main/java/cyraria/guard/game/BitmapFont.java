/*
 * Draws text with a bitmap font loaded once from the "/font.dat" resource, plus a scroll bar built
 * from cached images. The constructor loads the glyph table (codes sorted for lookup, with packed
 * 1-bit bitmaps and their offsets), and drawChar finds a glyph, unpacks it into a shared 16x16
 * ARGB buffer and blits it through ImageUtil. Most other methods are layout loops that call
 * drawChar or drawCharShadow, with '&' and '|' forcing line breaks and '{' and '}' switching
 * colours. The methods whose names end in Newline use the device Font in metrics instead of the
 * bitmap font.
 */
package cyraria.guard.game;

import java.io.DataInputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Only one instance exists, created lazily by getInstance; the static scroll-bar images are filled
 * in by its constructor.
 */
public class BitmapFont
{

    /**
     * The shadow offsets pair up by index into four diagonal one-pixel shifts, and alpha starts
     * fully opaque.
     */
    private BitmapFont()
    {
        shadowDx = (new int[] { 1, 1, -1, -1 });
        shadowDy = (new int[] { 1, -1, 1, -1 });
        alpha = 255;
        penX = 0;
        penY = 0;
        penIndex = 0;
        loadFont("/font.dat");
        pixels = new int[256];
        // These images are static but assigned here, so drawScrollBar works only after getInstance
        // has run once.
        edgeImage = ImageCache.getInstance().getImage((short)151);
        tileImage = ImageCache.getInstance().getImage((short)152);
        cursorImage = ImageCache.getInstance().getImage((short)100);
    }

    public static BitmapFont getInstance()
    {
        if(instance == null)
            instance = new BitmapFont();
        return instance;
    }

    /**
     * Tiles the track between two edge caps and places the cursor in proportion to position/total;
     * a total of zero draws the track without a cursor.
     */
    public static void drawScrollBar(Graphics graphics, int x, int y, int height, int position, int total)
    {
        int edgeWidth = edgeImage.getWidth();
        int edgeHeight = edgeImage.getHeight();
        int tileHeight = tileImage.getHeight();
        if(height > edgeHeight << 1)
        {
            // Example: height 105, edgeHeight 10, tileHeight 16 gives (105-20)/16 = 5 whole tiles
            // covering 80 pixels.
            int tiles = (height - (edgeHeight << 1)) / tileHeight;
            for(int tile = 0; tile < tiles; tile++)
                graphics.drawImage(tileImage, x, y + edgeHeight + tile * tileHeight, 0);

            // For the 105 example, 5*16+20 = 100 is less than 105, so one more tile is drawn
            // bottom-anchored just above the lower cap, overlapping the last full tile rather than
            // leaving a gap.
            if(tiles * tileHeight + (edgeHeight << 1) < height)
                graphics.drawImage(tileImage, x, (y + height) - edgeHeight, 36);
        }
        graphics.drawImage(edgeImage, x, y, 0);
        // The lower cap reuses the top edge image, drawn with transform 3 and its anchor point at
        // the bottom of the track.
        ImageUtil.drawRegion(graphics, edgeImage, 0, 0, edgeWidth, edgeHeight, 3, x, y + height, 36);
        if(total != 0)
        {
            int cursorWidth = cursorImage.getWidth();
            int cursorHeight = cursorImage.getHeight();
            int cursorX = x + (edgeWidth >> 1);
            // The cursor travels over height minus its own height minus 4 pixels; for example
            // height 100, cursorHeight 10, position 3, total 6 gives 86*3/6 = 43, so its top sits
            // 43 pixels below y.
            int cursorY = (((height - cursorHeight) - 4) * position) / total + y;
            // Anchor 24 is TOP|RIGHT, so this half ends at the track's centre line; the next call
            // draws a second copy with transform 2 starting at that same centre.
            graphics.drawImage(cursorImage, cursorX, cursorY, 24);
            ImageUtil.drawRegion(graphics, cursorImage, 0, 0, cursorWidth, cursorHeight, 2, cursorX, cursorY, 0);
        }
    }

    /**
     * Header layout read in order: glyph count (short), wide width and cell height (bytes), wide
     * glyph size (short), narrow width and height (bytes), narrow glyph size (short), then one
     * skipped int. Any exception is printed and stops loading, leaving later fields unset.
     */
    private void loadFont(String path)
    {
        try
        {
            DataInputStream in = ImageUtil.openResource(path);
            glyphCount = in.readShort();
            System.out.println("\u5B57\u5E93\u4E2D\u5B57\u7684\u4E2A\u6570:" + glyphCount);
            codes = new char[glyphCount];
            offsets = new int[glyphCount];
            wideWidth = in.read();
            cellHeight = in.read();
            cellSize = wideWidth * cellHeight;
            wideGlyphBytes = in.readShort();
            narrowWidth = in.read();
            narrowHeight = in.read();
            narrowArea = narrowWidth * narrowHeight;
            narrowGlyphBytes = in.readShort();
            // Sized as if every glyph were wide, then trimmed to the bytes actually used once all
            // glyphs are read.
            byte buffer[] = new byte[glyphCount * wideGlyphBytes];
            // unused header field
            in.readInt();
            int offset = 0;
            for(int n = 0; n < glyphCount; n++)
            {
                codes[n] = (char)in.readShort();
                int size = narrowGlyphBytes;
                // Codes above 0x7F are read with wideGlyphBytes and all others with narrowGlyphBytes.
                // drawChar must choose the size the same way, or glyph offsets go out of step.
                if(isWide(codes[n]))
                    size = wideGlyphBytes;
                try
                {
                    // A failed read is ignored but the offset still advances, so later glyphs keep
                    // their positions.
                    in.readFully(buffer, offset, size);
                }
                catch(Exception e) { }
                offsets[n] = offset;
                offset += size;
            }

            try
            {
                in.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            bitmaps = new byte[offset];
            System.arraycopy(buffer, 0, bitmaps, 0, offset);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private final boolean isWide(char c)
    {
        return c > '\177';
    }

    /**
     * A binary search that also tests both ends and shrinks them by one each pass; it relies on
     * codes being in ascending order in the file and returns the glyph's byte offset, or -1 when
     * the code is absent.
     */
    private int findGlyph(char c)
    {
        int low = 0;
        int high = glyphCount - 1;
        do
        {
            if(low > high)
                break;
            if(codes[low] == c)
                return offsets[low];
            if(codes[high] == c)
                return offsets[high];
            int mid = low + high >> 1;
            if(codes[mid] == c)
                return offsets[mid];
            if(codes[mid] > c)
            {
                low++;
                high = mid - 1;
            } else
            {
                low = mid + 1;
                high--;
            }
        } while(true);
        return -1;
    }

    /**
     * Every advance includes a 2-pixel gap, e.g. narrowWidth 8 gives 10; '+' and '\\' are fixed at
     * 6 whatever the font holds.
     */
    public int charWidth(char c)
    {
        switch(c)
        {
        case '+':
        case '\\':
            return 6;
        }
        if(isWide(c))
            return 2 + wideWidth;
        else
            return 2 + narrowWidth;
    }

    public int textWidth(String s)
    {
        char text[] = s.toCharArray();
        return measureRange(text, 0, text.length);
    }

    /**
     * Lines are 21 pixels apart and a character that would pass maxWidth starts a new line; '{'
     * and '}' are drawn as ordinary characters here. Returns the height including the last line,
     * so one line gives 21.
     */
    public int drawWrapped(Graphics graphics, char text[], int x, int y, int maxWidth)
    {
        int lineY = y;
        int curX = x;
        int lineWidth = 0;
        for(int n = 0; n < text.length; n++)
        {
            char c = text[n];
            if(c == '&' || c == '|')
            {
                lineY += 21;
                curX = x;
                lineWidth = 0;
                continue;
            }
            int width = charWidth(c);
            if(lineWidth + width > maxWidth)
            {
                lineY += 21;
                curX = x;
                lineWidth = 0;
            }
            drawChar(graphics, c, curX, lineY);
            lineWidth += width;
            curX += width;
        }

        return lineY + 21 - y;
    }

    public int drawParagraph(Graphics graphics, char text[], int start, int count, int maxWidth, int maxHeight, int x, int y, int color, int highlightColor, int shadowColor, int spacing)
    {
        return drawParagraphLimited(graphics, text, start, count, maxWidth, maxHeight, x, y, color, highlightColor, shadowColor, spacing, 21);
    }

    /**
     * Returns start's index when it stops early at the end of the array, at a '$' or when the next
     * line would pass maxHeight; otherwise it returns the height used, lineY - y, which leaves out
     * the last line.
     */
    public int drawParagraphLimited(Graphics graphics, char text[], int start, int count, int maxWidth, int maxHeight, int x, int y, int color, int highlightColor, int shadowColor, int spacing, int lineStep)
    {
        // colour in effect at start: decided by the nearest preceding '{' or '}'
        int curColor = color;
        // The scan includes text[start] itself, so a span that begins inside a highlighted run
        // keeps the highlight colour.
        for(int back = start; back >= 0; back--)
            if(text[back] == '{')
            {
                curColor = highlightColor;
                break;
            } else
            if(text[back] == '}')
            {
                curColor = color;
                break;
            }

        graphics.setColor(color);
        int end = start + count;
        int lineY = y;
        int lineWidth = 0;
        int curX = x;
        for(; start < end; start++)
        {
            if(start >= text.length)
                return start;
            char c = text[start];
            if(c == '&')
            {
                lineY += lineStep;
                lineWidth = 0;
                curX = x;
                continue;
            }
            if(c == '{')
            {
                curColor = highlightColor;
                continue;
            }
            if(c == '}')
            {
                curColor = color;
                continue;
            }
            if(c == '$')
                return start;
            graphics.setColor(curColor);
            // spacing is added to every advance and also counts in this fit test.
            if(charWidth(c) + lineWidth + spacing > maxWidth)
            {
                lineY += lineStep;
                lineWidth = 0;
                curX = x;
            }
            // Checked after wrapping, before drawing: with maxHeight 40 and lineStep 21, lines
            // start at 0, 21 and 42 pixels down, and the third stops the loop, so two lines are
            // drawn.
            if(lineY - y > maxHeight)
                return start;
            if(shadowColor < 0)
                drawChar(graphics, c, curX, lineY);
            else
                drawCharShadow(graphics, c, curX, lineY, curColor, shadowColor);
            curX = curX + charWidth(c) + spacing;
            lineWidth = lineWidth + charWidth(c) + spacing;
        }

        return lineY - y;
    }

    public int measureText(char text[])
    {
        return measureRange(text, 0, text.length);
    }

    /**
     * Mirrors drawWrapped's breaking but skips '{' and '}'; a partly filled final line adds 21,
     * while text ending in '&' adds nothing more. Example: four 10-pixel characters with maxWidth
     * 30 wrap once, giving 21 + 21 = 42.
     */
    public int measureHeight(char text[], int maxWidth)
    {
        int height = 0;
        int lineWidth = 0;
        for(int n = 0; n < text.length; n++)
        {
            char c = text[n];
            if(c == '&' || c == '|')
            {
                height += 21;
                lineWidth = 0;
                continue;
            }
            if(c == '{' || c == '}')
                continue;
            int width = charWidth(c);
            if(lineWidth + width > maxWidth)
            {
                height += 21;
                lineWidth = 0;
            }
            lineWidth += width;
        }

        if(lineWidth > 0)
            height += 21;
        return height;
    }

    /**
     * Sums plain glyph width plus 2 for each character except '{' and '}'; unlike charWidth it
     * gives '+' and '\\' their glyph width.
     */
    public int measureRange(char text[], int start, int count)
    {
        int width = 0;
        for(int n = 0; n < count; n++)
        {
            char c = text[n + start];
            if(c == '{')
                continue;
            if(c == '}')
            {
                continue;
            } else
            {
                width += (c <= '\177' ? narrowWidth : wideWidth) + 2;
                continue;
            }
        }

        return width;
    }

    /**
     * A space draws nothing, and a character missing from the font falls back to the device font
     * with anchor 20 (TOP|LEFT).
     */
    public void drawChar(Graphics graphics, char c, int x, int y)
    {
        if(c == ' ')
            return;
        int offset = findGlyph(c);
        if(offset < 0)
        {
            graphics.drawChar(c, x, y, 20);
            return;
        }
        int width = narrowWidth;
        int size = narrowGlyphBytes;
        if(isWide(c))
        {
            width = wideWidth;
            size = wideGlyphBytes;
        }
        // alpha goes into the top byte of the colour, so resetAlpha or changes to alpha affect all
        // later glyphs.
        int argb = graphics.getColor() | alpha << 24;
        int column = 0;
        int rowStart = 0;
        int index = 0;
        // unpack the 1-bit glyph into a 16x16 ARGB buffer, unset pixels fully transparent
        for(int b = 0; b < size; b++)
        {
            int bits = bitmaps[offset + b] & 0xff;
            for(int bit = 7; bit >= 0; bit--)
            {
                if((bits >> bit & 1) != 0)
                    pixels[index] = argb;
                else
                    pixels[index] = 0xffffff;
                index++;
                column++;
                // Glyph rows are packed without byte padding: with width 12, one byte gives 8
                // pixels and the next gives 4 before the row ends, and that byte's last 4 bits
                // start the next row. Each row is then padded out to the 16-pixel stride.
                if(column >= width)
                {
                    column = 0;
                    rowStart += 16;
                    while(index < rowStart)
                        pixels[index++] = 0xffffff;
                    index = rowStart;
                }
            }

        }

        ImageUtil.drawRgb(graphics, pixels, 0, 16, x, y, 16, 16, true);
    }

    /**
     * The shadow copies are drawn first so the main glyph, in color, ends up on top; this leaves
     * the Graphics colour set to color.
     */
    void drawCharShadow(Graphics graphics, char c, int x, int y, int color, int shadowColor)
    {
        int count = shadowDx.length;
        graphics.setColor(shadowColor);
        for(int n = 0; n < count; n++)
            drawChar(graphics, c, x + shadowDx[n], y + shadowDy[n]);

        graphics.setColor(color);
        drawChar(graphics, c, x, y);
    }

    /**
     * Width comes from measureRange, while drawing advances through drawCharsAt.
     */
    public void drawString(Graphics graphics, String s, int x, int y, int anchor)
    {
        char text[] = s.toCharArray();
        int width = measureRange(s.toCharArray(), 0, text.length);
        // Other anchors, including TOP|LEFT (20), leave x and y as given; bottom anchors move up
        // by lineHeight.
        switch(anchor)
        {
        case 40: // BOTTOM | RIGHT
            x -= width;
            y -= lineHeight();
            break;

        case 24: // TOP | RIGHT
            x -= width;
            break;

        case 36: // BOTTOM | LEFT
            y -= lineHeight();
            break;

        case 17: // TOP | HCENTER
            x -= width >> 1;
            break;

        case 33: // BOTTOM | HCENTER
            x -= width >> 1;
            y -= lineHeight();
            break;
        }
        drawCharsAt(graphics, text, 0, text.length, x, y);
    }

    /**
     * Positions the string like drawString but draws it with four diagonal shadow copies behind
     * it.
     */
    public void drawStringBox(Graphics graphics, String s, int x, int y, int anchor, int color, int shadowColor)
    {
        char text[] = s.toCharArray();
        int width = measureRange(s.toCharArray(), 0, text.length);
        switch(anchor)
        {
        case 40: // BOTTOM | RIGHT
            x -= width;
            y -= lineHeight();
            break;

        case 24: // TOP | RIGHT
            x -= width;
            break;

        case 36: // BOTTOM | LEFT
            y -= lineHeight();
            break;

        case 17: // TOP | HCENTER
            x -= width >> 1;
            break;

        case 33: // BOTTOM | HCENTER
            x -= width >> 1;
            y -= lineHeight();
            break;
        }
        drawShadowChars(graphics, text, x, y, color, shadowColor);
    }

    public void drawChars(Graphics graphics, char text[], int x, int y)
    {
        drawCharsAt(graphics, text, 0, text.length, x, y);
    }

    /**
     * Advances by glyph width plus 2 and never uses charWidth, so '+' and '\\' take their glyph
     * width here; digits always take the narrow width.
     */
    public void drawCharsAt(Graphics graphics, char text[], int start, int count, int x, int y)
    {
        for(int n = 0; n < count; n++)
        {
            char c = text[n + start];
            drawChar(graphics, c, x, y);
            x = (c < '0' || c > '9') ? (isWide(c) ? (wideWidth + 2 + x) : (narrowWidth + 2 + x)) : (narrowWidth + 2 + x);
        }

    }

    /**
     * No wrapping; the pen moves by charWidth, and the braces only switch between color and
     * highlightColor without taking space.
     */
    public void drawColoredChars(Graphics graphics, char text[], int start, int count, int x, int y, int color, int highlightColor)
    {
        int drawnWidth = 0;
        graphics.setColor(color);
        int end = start + count;
        int curColor = color;
        for(; start < end; start++)
        {
            char c = text[start];
            if(c == '{')
            {
                curColor = highlightColor;
                continue;
            }
            if(c == '}')
            {
                curColor = color;
                continue;
            }
            graphics.setColor(curColor);
            drawChar(graphics, c, x, y);
            x += charWidth(c);
            drawnWidth += charWidth(c);
        }

    }

    /**
     * Same layout as drawWrapped but with the device Font in metrics and Graphics.drawChar; '\n'
     * also breaks, and line height comes from metrics rather than 21.
     */
    public int drawWrappedNewline(Graphics graphics, char text[], int x, int y, int maxWidth)
    {
        int lineY = y;
        int curX = x;
        int lineWidth = 0;
        for(int n = 0; n < text.length; n++)
        {
            char c = text[n];
            if(c == '&' || c == '|' || c == '\n')
            {
                lineY += metrics.getHeight();
                curX = x;
                lineWidth = 0;
                continue;
            }
            int width = metrics.charWidth(c);
            if(lineWidth + width > maxWidth)
            {
                lineY += metrics.getHeight();
                curX = x;
                lineWidth = 0;
            }
            graphics.drawChar(c, curX, lineY, 0);
            lineWidth += width;
            curX += width;
        }

        return lineY + metrics.getHeight() - y;
    }

    /**
     * Like drawParagraphLimited but over the whole array, without spacing, height limit or '$'
     * stop; the result excludes the last line, so single-line text returns 0.
     */
    public int drawParagraphColored(Graphics graphics, char text[], int maxWidth, int x, int y, int color, int highlightColor, int shadowColor)
    {
        graphics.setColor(color);
        int length = text.length;
        int curColor = color;
        int lineY = y;
        int lineWidth = 0;
        int curX = x;
        for(int n = 0; n < length; n++)
        {
            char c = text[n];
            if(c == '&' || c == '|')
            {
                lineY += 21;
                lineWidth = 0;
                curX = x;
                continue;
            }
            if(c == '{')
            {
                curColor = highlightColor;
                continue;
            }
            if(c == '}')
            {
                curColor = color;
                continue;
            }
            graphics.setColor(curColor);
            if(charWidth(c) + lineWidth > maxWidth)
            {
                lineY += 21;
                lineWidth = 0;
                curX = x;
            }
            if(shadowColor < 0)
                drawChar(graphics, c, curX, lineY);
            else
                drawCharShadow(graphics, c, curX, lineY, curColor, shadowColor);
            curX += charWidth(c);
            lineWidth = lineWidth + charWidth(c);
        }

        return lineY - y;
    }

    /**
     * x is the horizontal centre of the text.
     */
    public void drawCenteredChars(Graphics graphics, char text[], int x, int y)
    {
        int width = measureText(text);
        drawCharsAt(graphics, text, 0, text.length, x - (width >> 1), y);
    }

    public void drawCenteredCharsAt(Graphics graphics, char text[], int start, int count, int x, int y)
    {
        int width = measureRange(text, start, count);
        drawCharsAt(graphics, text, start, count, x - (width >> 1), y);
    }

    /**
     * Always adds one device-font line at the end, so an empty array still measures
     * metrics.getHeight().
     */
    public int measureHeightNewline(char text[], int maxWidth)
    {
        int height = 0;
        int lineWidth = 0;
        for(int n = 0; n < text.length; n++)
        {
            char c = text[n];
            if(c == '&' || c == '|' || c == '\n')
            {
                height += metrics.getHeight();
                lineWidth = 0;
                continue;
            }
            if(c == '{' || c == '}')
                continue;
            int width = metrics.charWidth(c);
            if(lineWidth + width > maxWidth)
            {
                height += metrics.getHeight();
                lineWidth = 0;
            }
            lineWidth += width;
        }

        return metrics.getHeight() + height;
    }

    /**
     * Same anchor handling as drawString, taking a char array directly.
     */
    public void drawAligned(Graphics graphics, char text[], int x, int y, int anchor)
    {
        int width = measureRange(text, 0, text.length);
        switch(anchor)
        {
        case 40: // BOTTOM | RIGHT
            x -= width;
            y -= lineHeight();
            break;

        case 24: // TOP | RIGHT
            x -= width;
            break;

        case 36: // BOTTOM | LEFT
            y -= lineHeight();
            break;

        case 17: // TOP | HCENTER
            x -= width >> 1;
            break;

        case 33: // BOTTOM | HCENTER
            x -= width >> 1;
            y -= lineHeight();
            break;
        }
        drawCharsAt(graphics, text, 0, text.length, x, y);
    }

    /**
     * Draws the whole array four times at the diagonal offsets in shadowColor, then once in color
     * on top.
     */
    void drawShadowChars(Graphics graphics, char text[], int x, int y, int color, int shadowColor)
    {
        int count = shadowDx.length;
        graphics.setColor(shadowColor);
        for(int n = 0; n < count; n++)
            drawCharsAt(graphics, text, 0, text.length, x + shadowDx[n], y + shadowDy[n]);

        graphics.setColor(color);
        drawCharsAt(graphics, text, 0, text.length, x, y);
    }

    /**
     * Here '{' starts a colour tag instead of switching to a fixed highlight; '}' returns to
     * color. The result includes the last line, so one line gives 21.
     */
    public int drawColorTagged(Graphics graphics, char text[], int x, int y, int maxWidth, int color)
    {
        int lineWidth = 0;
        graphics.setColor(color);
        int curColor = color;
        int lineY = y;
        int curX = x;
        for(int n = 0; n < text.length; n++)
        {
            char c = text[n];
            if(c == '&' || c == '|')
            {
                lineY += 21;
                lineWidth = 0;
                curX = x;
                continue;
            }
            if(c == '{')
            {
                // colour tag: six hex digits starting three characters after '{', tag spans nine characters
                String hex = (new StringBuffer()).append(text, n + 3, 6).toString();
                curColor = Integer.parseInt(hex, 16);
                n += 8;
                continue;
            }
            if(c == '}')
            {
                curColor = color;
                continue;
            }
            graphics.setColor(curColor);
            if(charWidth(c) + lineWidth > maxWidth)
            {
                lineY += 21;
                lineWidth = 0;
                curX = x;
            }
            drawChar(graphics, c, curX, lineY);
            curX += charWidth(c);
            lineWidth += charWidth(c);
        }

        return (lineY - y) + 21;
    }

    /**
     * Skips colour tags by the same nine characters as drawColorTagged so measured and drawn
     * heights agree, and adds 21 for a partly filled last line.
     */
    public int measureHeightTagged(char text[], int maxWidth)
    {
        int height = 0;
        int lineWidth = 0;
        for(int n = 0; n < text.length; n++)
        {
            char c = text[n];
            if(c == '&' || c == '|')
            {
                height += 21;
                lineWidth = 0;
            } else
            if(c == '{')
                n += 8;
            else
            if(c != '}')
            {
                int width = charWidth(c);
                if(lineWidth + width > maxWidth)
                {
                    height += 21;
                    lineWidth = 0;
                }
                lineWidth += width;
            }
        }

        if(lineWidth > 0)
            height += 21;
        return height;
    }

    public void flush()
    {
    }

    public void resetAlpha()
    {
        alpha = 255;
    }

    /**
     * Zeroes the pen position and index fields set up in the constructor.
     */
    public void resetState()
    {
        penX = 0;
        penY = 0;
        penIndex = 0;
    }

    /**
     * The wrapping methods hard-code 21 instead of calling this, so changing it moves only
     * anchored text.
     */
    public int lineHeight()
    {
        return 21;
    }

    int wideGlyphBytes;
    /**
     * Derived from the header by loadFont as wideWidth times cellHeight; narrowArea below is the
     * narrow counterpart.
     */
    int cellSize;
    int narrowArea;
    /**
     * Parallel to offsets: codes[n] is found by findGlyph and offsets[n] is where its bits start
     * in bitmaps.
     */
    char codes[];
    byte bitmaps[];
    /**
     * Scratch 16x16 ARGB buffer that each drawChar call overwrites.
     */
    int pixels[];
    int offsets[];
    int narrowGlyphBytes;
    public int wideWidth;
    int glyphCount;
    public int cellHeight;
    int narrowWidth;
    int narrowHeight;
    static Image edgeImage;
    static Image tileImage;
    static Image cursorImage;
    private static BitmapFont instance;
    /**
     * Device font used only by the methods ending in Newline; it is created once in the static
     * block below.
     */
    public static final Font metrics;
    /**
     * Paired with shadowDy by index; every shadow loop walks both arrays together.
     */
    final int shadowDx[];
    final int shadowDy[];
    int alpha;
    private int penX;
    private int penY;
    private int penIndex;

    static 
    {
        metrics = Font.getFont(0, 0, 25);
    }
}
