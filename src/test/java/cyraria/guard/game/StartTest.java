package cyraria.guard.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;

import cyraria.guard.J2meTestRunner;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class StartTest
{
    private static BaseCanvas top()
    {
        int n = MainCanvas.stackSize;
        return n == 0 ? null : MainCanvas.canvasStack[n - 1];
    }

    /** Lets the frame loop and the main looper run until the top canvas is a kind, at most ms. */
    private static boolean waitForTop(Class kind, long ms) throws InterruptedException
    {
        long end = System.currentTimeMillis() + ms;
        while (!kind.isInstance(top()) && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        return kind.isInstance(top());
    }

    @Test
    public void launchShowsSplashSoundPromptAndBannerThenTheMenuRows() throws Exception
    {
        // The host plays no sound; a sound file counts as 24 days long. The menu's music loops, and
        // the host's player doubles its pending playback events at each looping restart, so a short
        // sound would flood the main looper within seconds and stall the run.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider()
        {
            public ShadowMediaPlayer.MediaInfo get(DataSource source)
            {
                return new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0);
            }
        });
        Robolectric.buildActivity(Game.class).setup();
        MainCanvas canvas = Game.lifecycle;
        assertEquals(480, BaseCanvas.screenWidth);
        assertEquals(320, BaseCanvas.screenHeight);
        assertTrue(top() instanceof SplashScreen);

        // Two logos of 2 s each, then the sound prompt; the left soft key answers yes.
        assertTrue(waitForTop(ConfirmScreen.class, 8000));
        canvas.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SOFT_LEFT));
        assertTrue(SoundManager.getInstance().confirmed);
        assertTrue(top() instanceof ScrollBanner);
        assertTrue(MainCanvas.canvasStack[MainCanvas.stackSize - 2] instanceof MainMenuScreen);

        // The banner goes once the menu is loaded; the rows slide in after tick 140 and stop at x 20.
        assertTrue(waitForTop(MainMenuScreen.class, 3000));
        MainMenuScreen menu = (MainMenuScreen)top();
        long end = System.currentTimeMillis() + 45000;
        while (menu.menuCounter < 147 && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(menu.menuCounter >= 147);
        // The view copies a whole frame (the frame thread paints under the same lock).
        Bitmap screen = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(screen));
        int[] rgb = new int[1];
        int rowsY = BaseCanvas.screenHeight - menu.bottomBanner.getHeight();
        menu.bottomBanner.getRGB(rgb, 0, 1, 5, 15, 1, 1);
        assertEquals(rgb[0], screen.getPixel(20 + 5, rowsY + 15));
    }

    @After
    public void stopFrameLoop()
    {
        // Ends the frame loop in its own order, but keeps the test process (notifyDestroyed exits).
        Game.midlet = new javax.microedition.a.a_2()
        {
            public void c()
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
