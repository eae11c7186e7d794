package cyraria.guard.game;

import javax.microedition.lcdui.Graphics;

/**
 * A strip of short messages at the top of the screen. Each message shows for about three seconds;
 * a tap on the strip clears it.
 */
public class Panel
{
    static final int maxLines = 3, lineHeight = 21, showMs = 3000;
    static BitmapFont font;
    char[][] lines = new char[maxLines][];
    long[] shownAt = new long[maxLines];
    int count;

    public Panel()
    {
    }

    /** Takes the shared font; call after BitmapFont can load. */
    public static void init()
    {
        font = BitmapFont.getInstance();
    }

    public void reset()
    {
        for (int i = 0; i < maxLines; i++)
            lines[i] = null;
        count = 0;
    }

    /** Adds a message below the others; the oldest goes when the strip is full. */
    public void addMessage(char[] text)
    {
        if (count == maxLines)
            drop(0);
        lines[count] = text;
        shownAt[count] = MainCanvas.frameStartMs;
        count++;
    }

    private void drop(int index)
    {
        for (int i = index; i < count - 1; i++)
        {
            lines[i] = lines[i + 1];
            shownAt[i] = shownAt[i + 1];
        }
        count--;
        lines[count] = null;
    }

    public void paint(Graphics g)
    {
        while (count > 0 && MainCanvas.frameStartMs - shownAt[0] >= showMs)
            drop(0);
        if (count == 0 || font == null)
            return;
        int color = g.getColor();
        for (int i = 0; i < count; i++)
        {
            g.setColor(0);
            g.fillRect(0, i * lineHeight, BaseCanvas.screenWidth, lineHeight);
            g.setColor(0xFFFFFF);
            font.drawCenteredChars(g, lines[i], BaseCanvas.screenWidth >> 1, i * lineHeight + 2);
        }
        g.setColor(color);
    }

    /** A tap on the shown messages clears them. */
    public void onPointerPressed(int x, int y)
    {
        if (count > 0 && Game.hitTest(x, y, 0, 0, BaseCanvas.screenWidth, count * lineHeight))
            reset();
    }
}
