package cyraria.guard.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import carrier.Carrier;
import com.tencent.webnet.WebNetInterface;
import cyraria.guard.J2meTestRunner;
import cyraria.guard.Play;
import cyraria.guard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Purchases through the program's start (Play's, which also does the host's part for the SMS
 * activity and hands its SMS to the carrier's stand-in): the panel reached by a script's buy step
 * and the defeat prompt, the SMS channel, the QQ channel, and the flags a paid answer saves.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class PurchaseTest
{
    @Before
    public void freshProgram()
    {
        // The program's statics outlive a test; each test starts it anew.
        Game.smsGuard = null;
        Game.billing = null;
        Game.payment = null;
        BigSmsGuard.allStoryOpened = BigSmsGuard.doubleExpOpened = BigSmsGuard.doubleMoneyOpened = false;
        Carrier.setPaidForTest(false);
        WebNetInterface.setPaidForTest(false);
    }

    /** Starts the program and puts a hero into a new scene, as a new game does. */
    private static void start()
    {
        Play.start();
        Game.scene = new GameScene2();
        Game.hero = new Hero();
    }

    /** Runs a script of the given steps the way the program runs one. */
    private static Script run(String[][] steps)
    {
        Script script = new Script("-");
        script.steps = steps;
        script.start();
        return script;
    }

    /** The panel's info text, then OK and OK in the send box. */
    static void confirm()
    {
        Game.smsGuard.onKey(-6);
        Game.smsGuard.onKey(-6);
    }

    /** Sends on the SMS activity and leaves it by its second button once the carrier answered. */
    static String sendOnSmsActivity() throws Exception
    {
        Play.run(300);
        Activity sms = Play.started();
        assertNotNull(sms);
        sms.findViewById(R.id.sms_send).performClick();
        Play.run(500);
        String status = ((TextView)sms.findViewById(R.id.sms_status)).getText().toString();
        sms.findViewById(R.id.sms_back).performClick();
        Play.run(300);
        assertNull(Play.started());
        return status;
    }

    private static String text(int id)
    {
        return new String(TextTable.getInstance().getChars((short)id));
    }

    @Test
    public void smsChannelCarriersUnpaidAnswerShowsNotCompletedAndCreditsNothing() throws Exception
    {
        start();
        Script script = run(new String[][] {{"buy", "2"}, {"set", "after", "1"}});
        // The buy step waits while the panel shows the entry's text.
        assertTrue(Game.smsGuard.isBusy());
        assertTrue(new String(Game.smsGuard.currentText).startsWith("开启双倍金钱。|已发送0条短信"));
        confirm();
        String status = sendOnSmsActivity();

        assertEquals(Game.context.getString(R.string.sms_failed), status);
        assertEquals(text(102), new String(Game.smsGuard.messageText));
        assertFalse(BigSmsGuard.doubleMoneyOpened);
        assertEquals(0, javax.microedition.rms.RecordStore.openRecordStore("guardbigsms", true).getNumRecords());
        script.run();
        assertEquals(0, Game.getVar("after"));

        // Closing the result lets the script go on.
        Game.smsGuard.onKey(-7);
        assertFalse(Game.smsGuard.isBusy());
        script.run();
        assertEquals(1, Game.getVar("after"));
    }

    @Test
    public void paidAnswerCreditsSavesAndIsReadBackAfterARestart() throws Exception
    {
        start();
        Carrier.setPaidForTest(true);
        run(new String[][] {{"buy", "3"}});
        confirm();
        assertEquals(Game.context.getString(R.string.sms_sent), sendOnSmsActivity());
        assertTrue(BigSmsGuard.doubleExpOpened);
        assertEquals(text(101), new String(Game.smsGuard.messageText));

        stopProgram();
        freshProgram();
        start();
        assertTrue(BigSmsGuard.doubleExpOpened);
        assertFalse(BigSmsGuard.doubleMoneyOpened);
    }

    @Test
    public void qqChannelShowsBillingTextAndItsUnpaidAnswerShowsNotCompleted()
    {
        Play.payChannel(2);
        start();
        assertEquals(2, Game.payChannel);
        assertNotNull(Game.payment);
        run(new String[][] {{"buy", "4"}});
        assertEquals("获得50000金。计费点3", new String(Game.smsGuard.currentText));
        confirm();
        assertEquals(text(102), new String(Game.smsGuard.messageText));
        assertEquals(0, Game.hero.getGold());

        // Paid (only a test's own call): the gold is credited.
        WebNetInterface.setPaidForTest(true);
        Game.smsGuard.onKey(-7);
        run(new String[][] {{"buy", "4"}});
        confirm();
        assertEquals(50000, Game.hero.getGold());
    }

    @Test
    public void revivePromptAndLowGoldOfferOpenTheirPurchasesAndBackingOutOfTheReviveEndsTheRun()
    {
        start();
        BigSmsGuard.allStoryOpened = true;
        Game.hero.hp = 0;
        Game.scene.dialogBox.eventCode = 8;
        Game.scene.start();
        assertTrue(new String(Game.smsGuard.currentText).startsWith("原地复活"));
        Game.scene.active = false;
        Game.smsGuard.onKey(-7);
        assertFalse(Game.smsGuard.isBusy());
        assertEquals(Hero.DEFEAT_MESSAGE, new String(Game.scene.dialogBox.textChars));

        // The low-gold offer's yes opens the gold purchase.
        Game.scene.dialogBox.eventCode = 13;
        Game.scene.start();
        assertTrue(new String(Game.smsGuard.currentText).startsWith("获得50000金。"));
    }

    @Test
    public void ownedStoryUnlockIsNotBilledAgainAndTheScriptGoesOn()
    {
        start();
        BigSmsGuard.allStoryOpened = true;
        Script script = run(new String[][] {{"buy", "0"}, {"set", "after", "1"}});
        assertFalse(Game.smsGuard.isBusy());
        assertEquals(1, Game.getVar("after"));
        assertNull(org.robolectric.Shadows.shadowOf((Activity)Game.context).getNextStartedActivityForResult());
        assertTrue(script.isFinished());
    }

    @After
    public void stopProgram()
    {
        Host.stopFrameLoop();
    }
}
