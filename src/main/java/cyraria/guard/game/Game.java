package cyraria.guard.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import java.io.DataInputStream;
import java.util.Random;

import app.progress.BillingTask;
import app.ralvorio.RalvoRioPayment;
import app.ralvorio.WebSession;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The launcher activity, and the static hub that the game reads as Game.*.
 */
public class Game extends Activity
{
    public static Context context;
    public static MIDlet midlet;
    /** The frame loop; running = false ends the game. */
    public static MainCanvas lifecycle;
    public static int majorVersion;
    public static WebSession session;
    public static Panel panelA, panelB, panelC;
    public static BigSmsGuard smsGuard;
    public static SmsService smsService;
    public static BillingTask billing;
    /** Pay channel; 2 is the QQ game-centre channel. The manifest's meta-data "payChannel" sets it. */
    public static int payChannel;
    /** The QQ game-centre channel, created at start on pay channel 2. */
    public static RalvoRioPayment payment;
    /** Account name shown before sign-in and the address opened when leaving; set from /logo.fs. */
    public static String userName, defaultUrl;
    /** Help and about texts of the main menu (texts 3 and 5). */
    public static char[] helpText, aboutText;
    /** The saved game record; null or empty when there is none. */
    public static byte[] saveSlots;

    public static GameScene2 scene;
    public static Hero hero;
    public static World world;
    public static TileMap2 map;
    public static Script currentScript;
    /** Monster stats by level (Monster.applyLevelStats): formulaCount rows of formulaStride values. */
    static int formulaCount, formulaStride;
    static int[] levelFormulas;
    /** Drawing layers of the scene: back (ground objects), middle (hero and NPCs), front. */
    public static Layer backLayer = new Layer(), middleLayer = new Layer(), frontLayer = new Layer();
    /** Game variables that scripts set and test; saved with the game. */
    public static java.util.Hashtable vars = new java.util.Hashtable();

    public static void setVar(String name, int value)
    {
        vars.put(name, Integer.valueOf(value));
    }

    /** The variable's value, 0 when it was never set. */
    public static int getVar(String name)
    {
        Integer value = (Integer)vars.get(name);
        return value == null ? 0 : value.intValue();
    }

    static ByteCache items;
    static final String saveStoreName = "guardsave";
    static final Random rand = new Random();

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
        midlet = new Midlet();
        MainCanvas.assetManager = getAssets();
        try
        {
            payChannel = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getInt("payChannel");
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        if (payChannel == 2)
            payment = new RalvoRioPayment(this);
        lifecycle = new MainCanvas(this);
        setContentView(lifecycle);
        // The screen size is the canvas's own, known once it is laid out; the game starts then.
        lifecycle.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                if (right <= left || bottom <= top)
                    return;
                v.removeOnLayoutChangeListener(this);
                BaseCanvas.screenWidth = right - left;
                BaseCanvas.screenHeight = bottom - top;
                BaseCanvas.fullArea.set(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
                lifecycle.launch();
            }
        });
    }

    /** The SMS activity's answer: sent is paid (0), anything else is not (1). */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == SmsService.requestSms && smsGuard != null)
            smsGuard.onMessage(resultCode == RESULT_OK ? 0 : 1, "");
    }

    protected void onPause()
    {
        super.onPause();
        if (lifecycle != null)
            lifecycle.suspend();
    }

    /**
     * The MIDlet the game talks to; platformRequest opens the address in the device's browser.
     */
    static class Midlet extends MIDlet
    {
        public void platformRequest(String url)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** True when (px, py) lies in the w by h rectangle at (x, y). */
    public static boolean hitTest(int px, int py, int x, int y, int w, int h)
    {
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    /** A random int from lo to hi, both included. */
    public static int randomInt(int lo, int hi)
    {
        if (hi <= lo)
            return lo;
        return lo + rand.nextInt(hi - lo + 1);
    }

    /** Reports a game event (kills, purchases, unlocks, level-ups, results) to the game-centre session. */
    public static void addStat(String name, int value)
    {
        if (session != null)
            session.addStat(name, value);
    }

    /** A w by h box of one colour, alpha 0..255 (DiceGameScreen's highlight). */
    public static Image createButton(int w, int h, int rgb, int alpha)
    {
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = alpha << 24 | rgb & 0xFFFFFF;
        return Image.createRGBImage(pixels, w, h, true);
    }

    /** A w by h image shaded from colour top at its first row to colour bottom at its last. */
    public static Image createGradient(int w, int h, int top, int bottom)
    {
        Image img = Image.createImage(w, h);
        Graphics g = img.getGraphics();
        for (int y = 0; y < h; y++)
        {
            int r = mix(top >> 16 & 0xFF, bottom >> 16 & 0xFF, y, h);
            int gr = mix(top >> 8 & 0xFF, bottom >> 8 & 0xFF, y, h);
            int b = mix(top & 0xFF, bottom & 0xFF, y, h);
            g.setColor(r << 16 | gr << 8 | b);
            g.fillRect(0, y, w, 1);
        }
        return img;
    }

    private static int mix(int from, int to, int y, int h)
    {
        return h <= 1 ? from : from + (to - from) * y / (h - 1);
    }

    /** The item definition with this id, or null when the item table has none. */
    public static ItemInfo getItemInfo(short id)
    {
        return items == null ? null : (ItemInfo)items.get(id);
    }

    public static boolean hasSave()
    {
        return saveSlots != null && saveSlots.length > 0;
    }

    /** Writes the save record to the record store; nothing is written while there is none. */
    public static void saveGame()
    {
        if (!hasSave())
            return;
        try
        {
            RecordStore db = RecordStore.openRecordStore(saveStoreName, true);
            if (db.getNumRecords() == 0)
                db.addRecord(saveSlots, 0, saveSlots.length);
            else
                db.setRecord(1, saveSlots, 0, saveSlots.length);
            db.closeRecordStore();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** Shared data read before any screen: the text table. */
    public static void loadResources()
    {
        TextTable.getInstance();
    }

    /** Game data: the item table and the saved game record. */
    public static void loadData()
    {
        Monster.loadLevelFormulas();
        items = new ByteCache();
        try
        {
            DataInputStream in = ImageUtil.openResource("/item.dat");
            int count = in.readShort();
            for (int i = 0; i < count; i++)
            {
                ItemInfo info = new ItemInfo();
                info.read(in);
                items.put(info.itemId, info);
            }
            in.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            RecordStore db = RecordStore.openRecordStore(saveStoreName, true);
            saveSlots = db.getNumRecords() == 0 ? null : db.getRecord(1);
            db.closeRecordStore();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void initGlobals()
    {
        world = World.getInstance();
        TextTable table = TextTable.getInstance();
        helpText = table.getChars((short)3);
        aboutText = table.getChars((short)5);
    }

    /** The billing services: the SMS sender and the billing task that reports to the SMS guard. */
    public static void initServices()
    {
        if (smsService == null)
            smsService = new SmsService();
        if (billing == null)
        {
            billing = new BillingTask();
            billing.init(midlet, Display.instance, smsGuard, null, 0, 0, 0, 0, null, null, null, null);
        }
    }

    /** Reports what earlier purchases have unlocked. */
    public static void finishInit()
    {
        smsGuard.reportUnlocks();
    }
}
