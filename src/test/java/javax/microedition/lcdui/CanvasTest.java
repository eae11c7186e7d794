/*
 * Checks that Canvas turns Android key and touch events into MIDP callbacks, and that repaint
 * followed by serviceRepaints paints into the bitmap that getFrame returns. Recorder logs each
 * callback and counts paint calls. It fills a green square on the first frame and a blue one after
 * that, and then leaves a 1x1 clip behind, so the third test can see whether each frame starts
 * with a fresh clip.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import cyraria.guard.J2meTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasTest
{
    static class Recorder extends Canvas
    {
        /**
         * Entries are appended as "kind args;" in call order, so one assertEquals checks the whole
         * sequence.
         */
        String log = "";
        int frames;

        Recorder(Context ctx)
        {
            super(ctx);
        }

        @Override
        public void paint(Graphics g)
        {
            frames++;
            g.setColor(frames == 1 ? 0x00FF00 : 0x0000FF);
            g.fillRect(0, 0, 4, 4);
            // If this clip carried over to the next frame, the second fill would cover only pixel
            // (0,0), and (3,3) would stay green instead of turning blue.
            g.setClip(0, 0, 1, 1);
        }

        @Override
        public void keyPressed(int keyCode)
        {
            log += "key " + keyCode + ";";
        }

        @Override
        public void pointerPressed(int x, int y)
        {
            log += "press " + x + "," + y + ";";
        }

        @Override
        public void pointerReleased(int x, int y)
        {
            log += "release " + x + "," + y + ";";
        }

        @Override
        public void pointerDragged(int x, int y)
        {
            log += "drag " + x + "," + y + ";";
        }
    }

    /**
     * The down time and event time are both now, and the meta state is 0.
     */
    private static MotionEvent touch(int action, float x, float y)
    {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    @Test
    public void keysArriveAsMidpCodes()
    {
        Recorder c = new Recorder(RuntimeEnvironment.getApplication());
        c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
        c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The expected codes are DPAD_LEFT -3, the 7 key 55 (its character code, the MIDP KEY_NUM7
        // value) and BACK -7.
        assertEquals("key -3;key 55;key -7;", c.log);
    }

    @Test
    public void touchDownMoveUpArriveAsPressDragRelease()
    {
        Recorder c = new Recorder(RuntimeEnvironment.getApplication());
        c.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        c.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 15, 25));
        c.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 16, 26));
        // ACTION_MOVE becomes pointerDragged, and the float coordinates arrive as the same ints.
        assertEquals("press 10,20;drag 15,25;release 16,26;", c.log);
    }

    @Test
    public void repaintAndServiceRepaintsPaintEachFrameWithAFreshClip()
    {
        Recorder c = new Recorder(RuntimeEnvironment.getApplication());
        // Gives the view its 20x10 size before anything is painted.
        c.layout(0, 0, 20, 10);
        c.repaint();
        c.serviceRepaints();
        assertEquals(0xFF00FF00, c.getFrame().getPixel(3, 3));
        // fillRect(0, 0, 4, 4) covers pixels 0..3, so (4,4) is never painted. It reads 0
        // (transparent), which shows the frame starts cleared to 0 rather than white.
        assertEquals(0, c.getFrame().getPixel(4, 4));
        c.repaint();
        c.serviceRepaints();
        assertEquals(0xFF0000FF, c.getFrame().getPixel(3, 3));
    }
}
