package cyraria.guard.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The host's part that the tests through the program's start share: its sounds, time, keys and touches, and the end. */
public class Host
{
    /**
     * The host plays no sound; a sound file counts as 24 days long. The menu's music loops, and
     * the host's player doubles its pending playback events at each looping restart, so a short
     * sound would flood the main looper within seconds and stall the run.
     */
    public static void longSounds()
    {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider()
        {
            public ShadowMediaPlayer.MediaInfo get(DataSource source)
            {
                return new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0);
            }
        });
    }

    static BaseCanvas top()
    {
        int n = MainCanvas.stackSize;
        return n == 0 ? null : MainCanvas.canvasStack[n - 1];
    }

    /** Lets the frame loop and the main looper run for ms. */
    static void run(long ms) throws InterruptedException
    {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
    }

    /** Runs until the top canvas is a kind, at most ms. */
    static void waitForTop(Class kind, long ms) throws InterruptedException
    {
        long end = System.currentTimeMillis() + ms;
        while (!kind.isInstance(top()) && System.currentTimeMillis() < end)
            run(50);
        assertTrue(kind.isInstance(top()));
    }

    /** A key once the scene's dialog has opened (it drops keys while it animates), then two frames at least. */
    static void key(int androidKey) throws InterruptedException
    {
        for (int t = 0; t < 100 && Game.scene != null && Game.scene.dialogBox.animating; t++)
            run(20);
        Game.lifecycle.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, androidKey));
        Game.lifecycle.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, androidKey));
        int frame = MainCanvas.updateCount;
        run(250);
        for (int t = 0; t < 100 && MainCanvas.updateCount < frame + 2; t++)
            run(20);
    }

    /** Puts the hero at (x, y) facing direction, between two frames. */
    static void place(int x, int y, int direction) throws InterruptedException
    {
        Game.hero.direction = direction;
        Game.middleLayer.place(Game.hero, x, y);
        run(200);
    }

    /** Closes the open notice once it takes keys. */
    static void close() throws InterruptedException
    {
        run(700);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    static void touch(int action, int x, int y)
    {
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        Game.lifecycle.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Ends the frame loop in its own order, but keeps the test process (notifyDestroyed exits). */
    static void stopFrameLoop()
    {
        Game.midlet = new javax.microedition.midlet.MIDlet()
        {
            public void notifyDestroyed()
            {
            }
        };
        Game.lifecycle.running = false;
        // MainCanvas.run holds the canvas's monitor until it returns.
        synchronized (Game.lifecycle)
        {
        }
        while (MainCanvas.stackSize > 0)
            MainCanvas.popCanvas();
    }
}
