package cyraria.guard.game;

import javax.microedition.lcdui.Graphics;

/**
 * One screen on MainCanvas's stack. MainCanvas updates every canvas that is not paused, paints
 * from the topmost visible one upward, and sends input to the top one.
 */
public abstract class BaseCanvas
{
    /** Screen size, set by Game before any screen is built. */
    public static int screenWidth, screenHeight;
    /** The whole screen, in the corner form Rect.set takes; sprites draw only where they meet it. */
    public static Rect fullArea = new Rect();

    public boolean paused;
    /** Painting starts at the topmost canvas that sets this, so it hides everything below it. */
    public boolean visible;

    /** Called once per frame unless paused. */
    public void update()
    {
    }

    public abstract void paint(Graphics g);

    public void onKeyPressed(int keyCode)
    {
    }

    public void onKeyReleased(int keyCode)
    {
    }

    public void onPointerPressed(int x, int y)
    {
    }

    public void onPointerReleased(int x, int y)
    {
    }

    /** Returns true when the drag was used, which moves the drag origin to (x1, y1). */
    public boolean onPointerDragged(int x0, int y0, int x1, int y1)
    {
        return false;
    }
}
