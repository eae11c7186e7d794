/*
 * Runs the app's main loop on its own thread over a stack of BaseCanvas screens. While state is 0,
 * each frame repaints, updates every non-paused canvas and the sound manager, then sleeps out the
 * rest of a 100 ms (or 80 ms) interval. Key and pointer events go to the top canvas, and painting
 * starts at the topmost visible canvas. suspend sets state to 1. From then on paint shows a
 * loading text and counts state up, until a pointer release once state exceeds 1 sets it back to
 * 0. Clearing running ends the loop, releases sound and destroys the midlet.
 */
package cyraria.guard.game;

import android.content.Context;
import android.content.res.AssetManager;

import app.ralvorio.WebSession;
import javax.microedition.lcdui.Display;

public class MainCanvas extends javax.microedition.lcdui.Canvas implements Runnable
{
    public String loadingText;
    public boolean running;

    /**
     * 0 means running normally. 1 means suspended. Each paint while suspended adds one, and a
     * release above 1 returns it to 0.
     */
    int state;
    private final int tickStep = 1;
    long lastFrameMs;

    static int updateCount, dirtyCount;
    long paintMs;
    long updateMs;
    String lastError;
    static long frameStartMs;
    private static int frameIntervalMs = 100;
    static int tickCounter;

    static int stage = 1;
    static String appName = "";
    static String appVersion = "";
    static long lastUpdateStart = 0L;
    static long[] frameTimes = new long[10];
    /**
     * Drawn and updated from index 0 upward. The last used slot is the top canvas and receives
     * input.
     */
    static BaseCanvas[] canvasStack = new BaseCanvas[5];
    static int stackSize = 0;
    static SoundManager soundManager = null;
    /** The app's assets, where ImageUtil and SoundManager read; set by Game. */
    public static AssetManager assetManager;
    /**
     * Last press point (or drag anchor). -1 means no press is active.
     */
    int pressX, pressY;
    int dragX, dragY;

    public MainCanvas(Context ctx)
    {
        super(ctx);
        pressX = pressY = -1;
        dragX = dragY = -1;
        running = true;
        lastFrameMs = 0L;
        paintMs = 0L;
        updateMs = 0L;
        lastError = "";
        setFullScreenMode(true);

        // The major version is the text before the first dot, so "2.1.0" gives 2. run checks it at
        // shutdown.
        String vStr = Game.midlet.getAppProperty("MIDlet-Version");
        int dotIdx = vStr.indexOf(".");
        Game.majorVersion = Integer.parseInt(vStr.substring(0, dotIdx));
        // The loop starts as soon as the canvas is built, with state 0.
        Thread t = new Thread(this);
        t.start();
    }

    public static void pushCanvas(BaseCanvas canvas)
    {
        // Stores the canvas in the next free slot of the five-slot array.
        canvasStack[stackSize] = canvas;
        stackSize++;
    }

    private void pause(int ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (Exception e)
        {
        }
    }

    public static void initResources()
    {
        // 初始化核心系统
        ImageCache.getInstance();
        SpriteRegistry.init();

        if (soundManager == null)
        {
            soundManager = SoundManager.getInstance();
        }

        // 创建session
        Game.session = new WebSession(Display.instance, Game.midlet);
        MissionManager.getInstance();

        // 加载资源
        Game.loadResources();
        Game.loadData();

        // 初始化面板
        if (Game.panelA == null)
            Game.panelA = new Panel();
        else
            Game.panelA.reset();
        if (Game.panelB == null)
            Game.panelB = new Panel();
        else
            Game.panelB.reset();
        if (Game.panelC == null)
            Game.panelC = new Panel();
        else
            Game.panelC.reset();

        Panel.init();

        ImageCache.getInstance().init();

        Game.initGlobals();

        BitmapFont.getInstance();

        if (Game.smsGuard == null)
        {
            Game.smsGuard = new BigSmsGuard();
            Game.smsGuard.init();
        }

        Game.initServices();
        Game.finishInit();
    }

    public static void startApp()
    {
        initResources();
        // 显示启动画面
        pushCanvas(new SplashScreen());
    }

    public static void popCanvas()
    {
        if (stackSize > 0)
        {
            // The slot is nulled so the popped canvas is no longer referenced. With an empty stack
            // the call does nothing.
            canvasStack[stackSize - 1] = null;
            stackSize--;
        }
    }

    private void tick()
    {
        // serviceRepaints makes the paint finish before the update step runs.
        repaint();
        serviceRepaints();
    }

    private void runFrame() throws InterruptedException
    {
        frameStartMs = System.currentTimeMillis();
        tick();
        updateCanvases();
        long frameTime = System.currentTimeMillis() - frameStartMs;
        lastFrameMs = frameTime;
        // A fast frame sleeps out the remainder and adds the full interval to accumulated. A slow
        // frame adds its real time. For example, at 100 ms a 30 ms frame sleeps 70 and adds 100,
        // while a 130 ms frame adds 130.
        if (frameTime < frameIntervalMs)
        {
            Thread.sleep(frameIntervalMs - frameTime);
            Config.getInstance().accumulated += frameIntervalMs;
        }
        else
        {
            Config config = Config.getInstance();
            config.accumulated = frameTime + config.accumulated;
        }
    }

    private void updateCanvases()
    {
        updateCount++;
        updateMs = 0L;
        // With no canvases, updateMs stays 0 and sound is not updated.
        if (stackSize == 0)
            return;

        long start = lastUpdateStart = System.currentTimeMillis();
        for (int i = 0; i < stackSize; i++)
        {
            if (!canvasStack[i].paused)
                canvasStack[i].update();
        }
        if (soundManager != null)
        {
            // Sound updates only while there is no current scene or its screenOpen is false.
            if (Game.scene == null || !Game.scene.screenOpen)
            {
                soundManager.update();
            }
        }
        updateMs = System.currentTimeMillis() - start;
    }

    @Override
    public void keyPressed(int keyCode)
    {
        // Keys reach the top canvas while running and also in state 1, before the first suspended
        // paint.
        if (state <= 1 && stackSize != 0)
        {
            canvasStack[stackSize - 1].onKeyPressed(keyCode);
        }
    }

    @Override
    public void keyReleased(int keyCode)
    {
        if (state <= 1 && stackSize != 0)
        {
            canvasStack[stackSize - 1].onKeyReleased(keyCode);
        }
    }

    @Override
    public void pointerPressed(int x, int y)
    {
        if (state <= 1 && stackSize != 0)
        {
            pressX = x;
            pressY = y;
            dragX = dragY = -1;
            canvasStack[stackSize - 1].onPointerPressed(x, y);
        }
    }

    @Override
    public void paint(javax.microedition.lcdui.Graphics g)
    {
        long frameTime = System.currentTimeMillis();
        g.setFont(BitmapFont.metrics);

        // While suspended, the screen is cleared to black and the text is drawn with anchor 17
        // (TOP|HCENTER) at the screen centre. Each such paint raises state, which lets
        // pointerReleased resume.
        if (state >= 1)
        {
            g.setColor(0);
            g.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
            g.setColor(0xFFFFFF);
            if (loadingText == null)
            {
                // Text entry 110 is fetched once and cached in loadingText.
                TextTable tt = TextTable.getInstance();
                loadingText = new String(tt.getChars((short)110));
            }
            g.drawString(loadingText, BaseCanvas.screenWidth >> 1, BaseCanvas.screenHeight >> 1, 17);
            state++;
            return;
        }
        if (state != 0)
            return;

        long paintStart = System.currentTimeMillis();
        // Searches down from the top for the first visible canvas, then paints it and every canvas
        // above it. For example, with [A, B visible, C] only B and C are drawn. Nothing is drawn
        // if none is visible.
        int startIdx = stackSize - 1;
        while (startIdx >= 0)
        {
            if (canvasStack[startIdx].visible)
                break;
            startIdx--;
        }
        if (startIdx >= 0)
        {
            for (int i = startIdx; i < stackSize; i++)
            {
                canvasStack[i].paint(g);
            }
        }
        paintMs = System.currentTimeMillis() - paintStart;
    }

    @Override
    public void pointerReleased(int x, int y)
    {
        // A release after at least one suspended paint resumes the loop and sound. It is not
        // passed to any canvas.
        if (state > 1)
        {
            state = 0;
            SoundManager.getInstance().resume();
        }
        else
        {
            if (stackSize != 0)
            {
                pressX = pressY = -1;
                dragX = dragY = -1;
                canvasStack[stackSize - 1].onPointerReleased(x, y);
            }
        }
    }

    @Override
    public void pointerDragged(int x, int y)
    {
        // Drags are handled only while running (state 0).
        if (state < 1)
        {
            if (stackSize != 0)
            {
                dragX = x;
                dragY = y;
                // The canvas sees the drag relative to the anchor. When it returns true, the
                // anchor moves to the current point, so the next drag is measured from here.
                if (canvasStack[stackSize - 1].onPointerDragged(pressX, pressY, dragX, dragY))
                {
                    pressX = dragX;
                    pressY = dragY;
                }
            }
        }
    }

    public void setFastFrameRate()
    {
        frameIntervalMs = 80;
    }

    public static void setNormalFrameRate()
    {
        frameIntervalMs = 100;
    }

    public void launch()
    {
        startApp();
    }

    public void suspend()
    {
        // A suspend during state 1 or after several paints does not reset the count.
        if (state == 0 || state == 2)
        {
            state = 1;
        }
        GameScene2 scene = Game.scene;
        if (scene != null && scene.input != null)
        {
            scene.input.reset();
        }
        SoundManager.getInstance().pause();
        SoundManager.getInstance().stopAll();
    }

    @Override
    public synchronized void run()
    {
        while (running)
        {
            try
            {
                // An exception in a frame is recorded in lastError, and the loop carries on.
                while (running && state == 0)
                {
                    runFrame();
                }
                // While suspended, the loop only repaints (showing the loading text) every 100 ms.
                if (state >= 1)
                {
                    tick();
                    pause(100);
                }
                else
                {
                    pause(100);
                }
            }
            catch (Exception e)
            {
                lastError = e.toString();
                e.printStackTrace();
            }
        }
        // Reached once running is false. The session service is stopped only when the parsed major
        // version is 2.
        SoundManager.getInstance().release();
        Game.midlet.destroyApp(false);
        if (Game.majorVersion == 2)
        {
            Game.session.service.stop();
        }
        Game.midlet.notifyDestroyed();
    }

}
