package javax.microedition.lcdui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * MIDP's Canvas as an Android View. A frame is painted by a(Graphics) into an offscreen bitmap
 * the size of the view, which onDraw copies to the screen, so the game's own thread can paint.
 * Key presses and releases arrive at keyPressed and keyReleased as MIDP key codes; touch down, up
 * and move arrive at pointerPressed, pointerReleased and pointerDragged.
 */
public abstract class Canvas extends View
{
    /**
     * Guards frame. MainCanvas.run holds the view's own monitor for the whole loop, so a separate
     * lock is needed.
     */
    private final Object frameLock = new Object();
    private Bitmap frame;
    private boolean repaintPending;

    public Canvas(Context context)
    {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Hides the status and navigation bars while the view is shown.
     */
    public void setFullScreenMode(boolean fullScreen)
    {
        if (fullScreen)
            setSystemUiVisibility(SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        else
            setSystemUiVisibility(0);
    }

    /**
     * Asks for a frame; serviceRepaints or the next onDraw paints it.
     */
    public void repaint()
    {
        synchronized (frameLock)
        {
            repaintPending = true;
        }
        postInvalidate();
    }

    /**
     * Paints a pending frame on the calling thread before returning.
     */
    public void serviceRepaints()
    {
        if (paintPending())
            postInvalidate();
    }

    private boolean paintPending()
    {
        synchronized (frameLock)
        {
            if (!repaintPending || frame == null)
                return false;
            repaintPending = false;
            // Each paint gets a fresh Graphics, as in MIDP: full clip, black, the default font.
            paint(new Graphics(frame));
            return true;
        }
    }

    /**
     * The last painted frame, or null before the view has a size.
     */
    public Bitmap getFrame()
    {
        return frame;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        synchronized (frameLock)
        {
            if (w > 0 && h > 0)
                frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas)
    {
        paintPending();
        synchronized (frameLock)
        {
            if (frame != null)
                canvas.drawBitmap(frame, 0, 0, null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        int code = midpKeyCode(keyCode);
        if (code == 0)
            return super.onKeyDown(keyCode, event);
        // MIDP's keyPressed comes once per press, not again for the repeats of a held key.
        if (event.getRepeatCount() == 0)
            keyPressed(code);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        int code = midpKeyCode(keyCode);
        if (code == 0)
            return super.onKeyUp(keyCode, event);
        keyReleased(code);
        return true;
    }

    private static int midpKeyCode(int keyCode)
    {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
            return '0' + keyCode - KeyEvent.KEYCODE_0;
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_STAR:
            return '*';
        case KeyEvent.KEYCODE_POUND:
            return '#';
        case KeyEvent.KEYCODE_DPAD_UP:
            return -1;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            return -2;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            return -3;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            return -4;
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            return -5;
        case KeyEvent.KEYCODE_SOFT_LEFT:
        case KeyEvent.KEYCODE_MENU:
            return -6;
        case KeyEvent.KEYCODE_SOFT_RIGHT:
        case KeyEvent.KEYCODE_BACK:
            return -7;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int x = (int)event.getX();
        int y = (int)event.getY();
        switch (event.getActionMasked())
        {
        case MotionEvent.ACTION_DOWN:
            pointerPressed(x, y);
            break;
        case MotionEvent.ACTION_UP:
            pointerReleased(x, y);
            break;
        case MotionEvent.ACTION_MOVE:
            pointerDragged(x, y);
            break;
        }
        return true;
    }

    /**
     * Draws one frame.
     */
    protected abstract void paint(Graphics g);

    protected void keyPressed(int keyCode)
    {
    }

    protected void keyReleased(int keyCode)
    {
    }

    protected void pointerPressed(int x, int y)
    {
    }

    protected void pointerReleased(int x, int y)
    {
    }

    protected void pointerDragged(int x, int y)
    {
    }
}
