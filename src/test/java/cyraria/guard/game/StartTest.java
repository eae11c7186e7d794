package cyraria.guard.game;

import static cyraria.guard.game.Host.run;
import static cyraria.guard.game.Host.top;
import static cyraria.guard.game.Host.waitForTop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;

import cyraria.guard.J2meTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class StartTest
{
    @Test
    public void launchShowsSplashSoundPromptAndBannerThenTheMenuRows() throws Exception
    {
        Host.longSounds();
        Robolectric.buildActivity(Game.class).setup();
        MainCanvas canvas = Game.lifecycle;
        assertEquals(480, BaseCanvas.screenWidth);
        assertEquals(320, BaseCanvas.screenHeight);
        assertTrue(top() instanceof SplashScreen);

        // Two logos of 2 s each, then the sound prompt; the left soft key answers yes.
        waitForTop(ConfirmScreen.class, 8000);
        canvas.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SOFT_LEFT));
        assertTrue(SoundManager.getInstance().confirmed);
        assertTrue(top() instanceof ScrollBanner);
        assertTrue(MainCanvas.canvasStack[MainCanvas.stackSize - 2] instanceof MainMenuScreen);

        // The banner goes once the menu is loaded; the rows slide in after tick 140 and stop at x 20.
        waitForTop(MainMenuScreen.class, 3000);
        MainMenuScreen menu = (MainMenuScreen)top();
        long end = System.currentTimeMillis() + 45000;
        while (menu.menuCounter < 147 && System.currentTimeMillis() < end)
            run(50);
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
        Host.stopFrameLoop();
    }
}
