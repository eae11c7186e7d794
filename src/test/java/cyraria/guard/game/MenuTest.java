/*
 * Robolectric tests for the main menu and the game scene's key handling. They go through the same
 * key and touch dispatcher that Android drives. Before each test the activity is built and the
 * MIDlet is replaced by a subclass whose notifyDestroyed only sets the static flag ended, so
 * ending the program can be checked without leaving the process. Each event is followed by a run
 * of the frame loop and main looper, so the canvas has read it before the next step. The menu
 * tests first pass the sound prompt through menu() and wait for the menu to settle, and each test
 * ends with Host.stopFrameLoop emptying the canvas stack.
 */
package cyraria.guard.game;

import static cyraria.guard.game.Host.run;
import static cyraria.guard.game.Host.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import cyraria.guard.J2meTestRunner;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class MenuTest
{
    /** Set when the program's MIDlet is told the program ends (notifyDestroyed). */
    private static volatile boolean ended;

    @Before
    public void start()
    {
        // Set before the activity is built, so the menu's looping music is already long when it
        // starts and cannot flood the main looper.
        Host.longSounds();
        Robolectric.buildActivity(Game.class).setup();
        // ended is static and the exit test sets it, so it must be cleared here or a later test
        // would see it already true.
        ended = false;
        // The real MIDlet, but notifyDestroyed is noted instead of ending the test process.
        Game.midlet = new Game.Midlet()
        {
            public void notifyDestroyed()
            {
                ended = true;
            }
        };
    }

    private static void key(int action, int code) throws InterruptedException
    {
        // A single down or up event, then 150 ms of frames so the canvas handles it before the
        // next event is sent.
        Game.lifecycle.dispatchKeyEvent(new KeyEvent(action, code));
        run(150);
    }

    private static void press(int code) throws InterruptedException
    {
        key(KeyEvent.ACTION_DOWN, code);
        key(KeyEvent.ACTION_UP, code);
    }

    /** Answers the sound prompt yes and waits until the menu takes touches on its rows. */
    private static MainMenuScreen menu() throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        while (!(top() instanceof ConfirmScreen) && System.currentTimeMillis() < end)
            run(50);
        // Sent even if the prompt never showed within 10 s; the left soft key answers yes to
        // sound.
        press(KeyEvent.KEYCODE_SOFT_LEFT);
        end = System.currentTimeMillis() + 60000;
        // Row touches are only accepted once menuCounter reaches 147, so tests that touch or key
        // the rows wait for it, giving up after 60 s and returning whatever canvas is on top.
        while (!(top() instanceof MainMenuScreen && ((MainMenuScreen)top()).menuCounter >= 147)
                && System.currentTimeMillis() < end)
            run(50);
        return (MainMenuScreen)top();
    }

    @Test
    public void heldKeyStaysDownUntilLetGoAndAMiniGameGetsItsReleaseThen() throws Exception
    {
        // The scene alone on the stack, with no game going on in it.
        while (MainCanvas.stackSize > 0)
            MainCanvas.popCanvas();
        // A fresh scene pushed alone on the stack, so no other canvas takes the keys and no map or
        // hero is involved.
        GameScene2 scene = new GameScene2();
        MainCanvas.pushCanvas(scene);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
        run(300);
        // The key stays pressed through 300 ms of frames with no repeat events, until the up event
        // clears it.
        assertTrue(scene.input.isPressed(10));
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT);
        assertFalse(scene.input.isPressed(10));

        final StringBuffer calls = new StringBuffer();
        // Once a screen is open, the scene forwards keys to it, and this screen records each call
        // in order.
        scene.openScreen(new Screen()
        {
            public void keyPressed(int keyCode)
            {
                calls.append("pressed " + keyCode + ";");
            }

            public void keyReleased(int keyCode)
            {
                calls.append("released " + keyCode + ";");
            }

            public void pointerPressed(int x, int y)
            {
            }

            public void pointerReleased(int x, int y)
            {
            }

            public boolean pointerDragged(int startX, int startY, int endX, int endY)
            {
                return false;
            }

            public void paint(Graphics g)
            {
            }

            public void destroy()
            {
            }

            public void setMode(int mode)
            {
            }
        });
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        // The center key reaches the screen as code -5 on the down event alone; the release is
        // forwarded only with the up event.
        assertEquals("pressed -5;", calls.toString());
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("pressed -5;released -5;", calls.toString());
    }

    @Test
    public void exitRowAsksThenShowsTheLinkPagesWhoseRightSoftKeyEndsTheProgram() throws Exception
    {
        MainMenuScreen menu = menu();
        // The exit row, the sixth, 31 px rows from the bottom banner's top.
        int y = BaseCanvas.screenHeight - menu.bottomBanner.getHeight() + 5 * 31 + 15;
        Game.lifecycle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, y, 0));
        Game.lifecycle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 40, y, 0));
        run(300);
        assertTrue(menu.popup.isActive());
        press(KeyEvent.KEYCODE_SOFT_LEFT);
        assertTrue(menu.pageOpen);
        assertTrue(menu.exitMode);
        press(KeyEvent.KEYCODE_SOFT_RIGHT);
        // ended is written from the frame loop's thread, so it is volatile and polled here for up
        // to 3 s.
        long end = System.currentTimeMillis() + 3000;
        while (!ended && System.currentTimeMillis() < end)
            run(50);
        assertFalse(Game.lifecycle.running);
        assertTrue(ended);
    }

    @Test
    public void linkPagesPageByKeysAndByThemselvesAndOpenThePageAddress() throws Exception
    {
        MainMenuScreen menu = menu();
        press(KeyEvent.KEYCODE_SOFT_RIGHT);
        assertTrue(menu.pageOpen);
        assertFalse(menu.exitMode);
        assertEquals(3, menu.pageImages.length);
        // Paging wraps both ways over the 3 pages: left from page 0 goes to 2, and right from 2
        // back to 0.
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(2, menu.pageIndex);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(0, menu.pageIndex);
        // The progress bar fills in 42 frames, then the next page shows.
        long end = System.currentTimeMillis() + 15000;
        while (menu.pageIndex == 0 && System.currentTimeMillis() < end)
            run(50);
        assertEquals(1, menu.pageIndex);
        press(KeyEvent.KEYCODE_SOFT_LEFT);
        // The left soft key on a page starts a view intent for that page's address.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.com/page2", intent.getDataString());
        press(KeyEvent.KEYCODE_SOFT_RIGHT);
        assertFalse(menu.pageOpen);
        assertTrue(Game.lifecycle.running);

        // A link file of one page: the page shows, its bar fills and it turns to itself.
        menu.pageImages = new Image[] {menu.pageImages[0]};
        // Cleared so that any error recorded while a single page fills its bar and turns to itself
        // shows up in the check below.
        Game.lifecycle.lastError = "";
        press(KeyEvent.KEYCODE_SOFT_RIGHT);
        assertTrue(menu.pageOpen);
        run(1000);
        assertEquals("", Game.lifecycle.lastError);
    }

    @Test
    public void downAndUpKeysMoveTheSelectedRowThatFireOpens() throws Exception
    {
        MainMenuScreen menu = menu();
        // Forced to the first row so the wrap and count below do not depend on the row the menu
        // started on.
        menu.state = 0;
        // Up from the first row wraps to the last (exit), down from there back to the first.
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(5, menu.state);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0, menu.state);
        // Three rows down, fire opens the fourth (the story page).
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(3, menu.state);
        assertTrue(menu.dialogOpen);
    }

    @After
    public void stopFrameLoop()
    {
        // Pops every canvas and swaps in a MIDlet that does nothing, so the next test's activity
        // starts on an empty stack.
        Host.stopFrameLoop();
    }
}
