package cyraria.guard;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import carrier.Carrier;
import cyraria.guard.game.Game;
import cyraria.guard.game.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Runs the program under Robolectric on a 480x320 landscape screen: starts the Game activity, lets
 * its frame loop run, sends the steps of -Dplay in order and saves the screen after each one as
 * target/screens/NN-step.png (00-start.png 0.2 s after the start). Steps, space-separated:
 * wait:MS (let the program run), key:CODE (a MIDP key code: -1 up, -2 down, -3 left, -4 right,
 * -5 fire, -6 left soft key, -7 right soft key, 48..57 the digits, 42 '*', 35 '#'),
 * hold:CODE,MS (the key held down MS milliseconds, then let go),
 * tap:X,Y (touch down and up), drag:X0,Y0,X1,Y1 (touch down, moves, up), pause and resume (the
 * activity is left and comes back).
 * The program's end (System.exit, as its MIDlet's notifyDestroyed does) is caught: Play says so,
 * keeps the screen of that step and ends the run. An address the program opens (Android's VIEW
 * intent) is printed.
 * It does the host's part for what the game starts: an activity started for a result (the SMS
 * activity) is launched with its intent and gets the steps and the screens until it finishes, then
 * its result goes back to Game.onActivityResult; each SMS sent goes to the carrier's stand-in.
 * SEND_SMS is granted as a user would in the settings; -Dpaychannel=2 sets the manifest's
 * "payChannel" to the QQ game-centre channel.
 * Left out of the plain test run; run it with mvn -B -q test -Dtest=Play -Dplay="...".
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class Play
{
    private static ActivityController<Game> activity;
    /** The status the program asked System.exit for; null while it runs. */
    private static volatile Integer exitStatus;
    /** The activity the game started for a result and the request, while it runs. */
    private static ActivityController<Activity> started;
    private static ShadowActivity.IntentForResult request;

    @Test
    public void play() throws Exception
    {
        String[] steps = System.getProperty("play", "wait:1000").trim().split("\\s+");
        File dir = new File("target/screens");
        dir.mkdirs();
        File[] old = dir.listFiles();
        for (int i = 0; i < old.length; i++)
            old[i].delete();
        Host.longSounds();
        String channel = System.getProperty("paychannel");
        if (channel != null)
            payChannel(Integer.parseInt(channel));
        start();
        View view = Game.lifecycle;
        run(200);
        save(view, new File(dir, "00-start.png"));
        for (int i = 0; i < steps.length && exitStatus == null; i++)
        {
            step(shown(view), steps[i]);
            save(shown(view), new File(dir, (i < 9 ? "0" : "") + (i + 1) + "-" + steps[i].replace(':', '-')
                    .replace(',', '_') + ".png"));
            Intent intent;
            // The activities started for a result are listed here too; the host launched them.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
                if (Intent.ACTION_VIEW.equals(intent.getAction()))
                    System.out.println("Play: the program started " + intent.getAction() + " " + intent.getDataString());
            if (exitStatus != null)
                System.out.println("Play: the program ended (System.exit(" + exitStatus + ")) during step "
                        + (i + 1) + " " + steps[i]);
        }
    }

    /**
     * Catches the program's System.exit: the exit is refused, so the thread that asked ends there
     * (quietly), and the run goes on to its report. Everything else is allowed.
     */
    @Before
    public void catchExit()
    {
        final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            public void uncaughtException(Thread t, Throwable e)
            {
                if (e instanceof ProgramEnd)
                    return;
                if (before != null)
                    before.uncaughtException(t, e);
                else
                    e.printStackTrace();
            }
        });
        System.setSecurityManager(new SecurityManager()
        {
            public void checkPermission(Permission perm)
            {
            }

            public void checkPermission(Permission perm, Object context)
            {
            }

            public void checkExit(int status)
            {
                exitStatus = Integer.valueOf(status);
                throw new ProgramEnd();
            }
        });
    }

    @After
    public void allowExit()
    {
        System.setSecurityManager(null);
    }

    private static class ProgramEnd extends SecurityException
    {
    }

    private static void step(View view, String step) throws Exception
    {
        if (step.equals("pause"))
        {
            activity.pause();
            run(300);
            return;
        }
        if (step.equals("resume"))
        {
            activity.resume();
            run(300);
            return;
        }
        int colon = step.indexOf(':');
        String kind = step.substring(0, colon);
        String[] args = step.substring(colon + 1).split(",");
        int[] n = new int[args.length];
        for (int i = 0; i < n.length; i++)
            n[i] = Integer.parseInt(args[i].trim());
        if (kind.equals("wait"))
        {
            run(n[0]);
        }
        else if (kind.equals("key"))
        {
            int code = androidKey(n[0]);
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            run(100);
        }
        else if (kind.equals("hold"))
        {
            int code = androidKey(n[0]);
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            run(n[1]);
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            run(100);
        }
        else if (kind.equals("tap"))
        {
            touch(view, MotionEvent.ACTION_DOWN, n[0], n[1]);
            run(50);
            touch(view, MotionEvent.ACTION_UP, n[0], n[1]);
            run(100);
        }
        else if (kind.equals("drag"))
        {
            touch(view, MotionEvent.ACTION_DOWN, n[0], n[1]);
            for (int i = 1; i <= 5; i++)
            {
                run(30);
                touch(view, MotionEvent.ACTION_MOVE, n[0] + (n[2] - n[0]) * i / 5, n[1] + (n[3] - n[1]) * i / 5);
            }
            touch(view, MotionEvent.ACTION_UP, n[2], n[3]);
            run(100);
        }
        else
        {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /** The Android key that the canvas turns into this MIDP key code. */
    private static int androidKey(int midp)
    {
        if (midp >= '0' && midp <= '9')
            return KeyEvent.KEYCODE_0 + midp - '0';
        switch (midp)
        {
        case '*':
            return KeyEvent.KEYCODE_STAR;
        case '#':
            return KeyEvent.KEYCODE_POUND;
        case -1:
            return KeyEvent.KEYCODE_DPAD_UP;
        case -2:
            return KeyEvent.KEYCODE_DPAD_DOWN;
        case -3:
            return KeyEvent.KEYCODE_DPAD_LEFT;
        case -4:
            return KeyEvent.KEYCODE_DPAD_RIGHT;
        case -5:
            return KeyEvent.KEYCODE_DPAD_CENTER;
        case -6:
            return KeyEvent.KEYCODE_SOFT_LEFT;
        case -7:
            return KeyEvent.KEYCODE_SOFT_RIGHT;
        }
        throw new IllegalArgumentException("no key for MIDP code " + midp);
    }

    private static void touch(View view, int action, int x, int y)
    {
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Lets the program run for ms: the frame loop on its own thread, and the main looper, whose
     * clock moves on with the real one; the host does its part as it goes.
     */
    public static void run(long ms) throws InterruptedException
    {
        long end = System.nanoTime() / 1000000L + ms;
        while (System.nanoTime() / 1000000L < end)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            host();
        }
    }

    /** Starts the Game activity with SEND_SMS granted, as a user would in the settings. */
    public static void start()
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        started = null;
        activity = Robolectric.buildActivity(Game.class).setup();
    }

    /** The activity the game started for a result while it runs, else null. */
    public static Activity started()
    {
        return started == null ? null : started.get();
    }

    /** Sets the manifest's "payChannel" before the program starts. */
    public static void payChannel(int channel)
    {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.applicationInfo.metaData.putInt("payChannel", channel);
    }

    /**
     * The host's part: launches an activity the game started for a result (the game is left
     * meanwhile), hands each SMS it sends to the carrier, and once it finishes gives its result to
     * the game, which then comes back.
     */
    @SuppressWarnings("unchecked")
    private static void host()
    {
        if (activity == null)
            return;
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        if (sms.getLastSentTextMessageParams() != null)
        {
            Carrier.answer(RuntimeEnvironment.getApplication(), sms.getLastSentTextMessageParams().getSentIntent());
            sms.clearLastSentTextMessageParams();
        }
        if (started == null)
        {
            request = shadowOf(activity.get()).getNextStartedActivityForResult();
            // A plain startActivity (an address opened) is listed here too, with no request code.
            if (request == null || request.requestCode < 0)
                return;
            activity.pause();
            try
            {
                started = Robolectric.buildActivity((Class<Activity>)Class.forName(
                        request.intent.getComponent().getClassName()), request.intent).setup();
            }
            catch (ClassNotFoundException e)
            {
                throw new RuntimeException(e);
            }
        }
        else if (started.get().isFinishing())
        {
            ShadowActivity done = shadowOf(started.get());
            started.pause().stop().destroy();
            started = null;
            shadowOf(activity.get()).callOnActivityResult(request.requestCode, done.getResultCode(),
                    done.getResultIntent());
            activity.resume();
        }
    }

    /** The view on the screen: the started activity's while it runs, else the game's. */
    private static View shown(View game)
    {
        return started != null ? started.get().getWindow().getDecorView() : game;
    }

    private static void save(View view, File file) throws Exception
    {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        FileOutputStream out = new FileOutputStream(file);
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
