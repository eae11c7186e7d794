package javax.microedition.lcdui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * MIDP's Canvas as an Android View. A frame is painted by a(Graphics) into an offscreen bitmap
 * the size of the view, which onDraw copies to the screen, so the game's own thread can paint.
 * Key presses and releases arrive at a(int) and b(int) as MIDP key codes; touch down, up and
 * move arrive at a(x, y), b(x, y) and c(x, y).
 */
public abstract class d extends View
{
    /**
     * Guards frame. MainCanvas.run holds the view's own monitor for the whole loop, so a separate
     * lock is needed.
     */
    private final Object frameLock = new Object();
    private Bitmap frame;
    private boolean repaintPending;

    public d(Context context)
    {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * setFullScreenMode: hides the status and navigation bars while the view is shown.
     */
    public void a(boolean fullScreen)
    {
        if (fullScreen)
            setSystemUiVisibility(SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        else
            setSystemUiVisibility(0);
    }

    /**
     * repaint: asks for a frame; serviceRepaints or the next onDraw paints it.
     */
    public void d()
    {
        synchronized (frameLock)
        {
            repaintPending = true;
        }
        postInvalidate();
    }

    /**
     * serviceRepaints: paints a pending frame on the calling thread before returning.
     */
    public void e()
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
            a(new Graphics(frame));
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
    protected void onDraw(Canvas canvas)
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
            a(code);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        int code = midpKeyCode(keyCode);
        if (code == 0)
            return super.onKeyUp(keyCode, event);
        b(code);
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
            a(x, y);
            break;
        case MotionEvent.ACTION_UP:
            b(x, y);
            break;
        case MotionEvent.ACTION_MOVE:
            c(x, y);
            break;
        }
        return true;
    }

    /**
     * paint: draws one frame.
     */
    protected abstract void a(Graphics g);

    /**
     * keyPressed.
     */
    protected void a(int keyCode)
    {
    }

    /**
     * keyReleased.
     */
    protected void b(int keyCode)
    {
    }

    /**
     * pointerPressed.
     */
    protected void a(int x, int y)
    {
    }

    /**
     * pointerReleased.
     */
    protected void b(int x, int y)
    {
    }

    /**
     * pointerDragged.
     */
    protected void c(int x, int y)
    {
    }
}
