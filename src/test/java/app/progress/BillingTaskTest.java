/*
 * Drives a BillingTask on its own worker thread against Robolectric's shadow SmsManager, one part
 * at a time. The test thread calls setReady(true) to let the task send a part, waits until that
 * SMS reaches the shadow, and then answers its sent intent with a chosen result code. The callback
 * turns progress and message calls into strings in a shared list, and the assertions compare that
 * list once the worker has ended.
 */
package app.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.telephony.SmsManager;

import cyraria.guard.J2meTestRunner;
import cyraria.guard.game.Game;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(J2meTestRunner.class)
public class BillingTaskTest {

    /**
     * Written by the worker thread through the callback and read by the test thread, so add and
     * waitForEvents lock it.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * onStatus records nothing, so the expected lists hold only progress and message events.
     */
    private final BillingCallback callback = new BillingCallback() {
        public void onProgress(int progress, int parts, int status) {
            add("progress " + progress + "/" + parts);
        }

        public void onMessage(int type, String message) {
            add("message " + type + " " + message);
        }

        public void onStatus(int status, String lineText, int percent) {
        }
    };
    private ShadowSmsManager sms;
    private BillingTask task;
    private Thread worker;

    private void add(String event) {
        synchronized (events) {
            events.add(event);
        }
    }

    /**
     * Polls every 10 ms for up to 5 s and returns quietly on timeout; a later assertion then shows
     * the shortfall.
     */
    private void waitForEvents(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            synchronized (events) {
                if (events.size() >= count) {
                    return;
                }
            }
            Thread.sleep(10);
        }
    }

    @Before
    public void setUp() {
        // sendPart delivers the sent intent through Game.context, so it must point at the app
        // before any test runs.
        Game.context = RuntimeEnvironment.getApplication();
        sms = shadowOf(SmsManager.getDefault());
        task = new BillingTask();
    }

    private void start(int limit, int index) {
        task.init(null, null, callback, null, limit, 0, 1, index, "sms://10086", "PAY", null, null);
        // The task blocks until setReady is called, so it runs on its own thread and the test can
        // release it one round at a time.
        worker = new Thread(task);
        worker.start();
    }

    /** Confirms one part and answers its SMS with resultCode. */
    private void sendPart(int resultCode) throws Exception {
        // Cleared so the wait below sees only the message that this confirmation causes.
        sms.clearLastSentTextMessageParams();
        task.setReady(true);
        long end = System.currentTimeMillis() + 5000;
        while (sms.getLastSentTextMessageParams() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals("10086", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("PAY", sms.getLastSentTextMessageParams().getText());
        // Sending the PendingIntent with resultCode stands for the radio's report, and idling the
        // main looper runs what that delivery posted.
        sms.getLastSentTextMessageParams().getSentIntent().send(Game.context, resultCode, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sendsOnePartPerConfirmationUntilIndexThenReportsDone() throws Exception {
        // With 3 parts and index 2, rounds 1 and 2 each send a "PAY" SMS and report 1/3 and 2/3;
        // round 3 reports 3/3 without sending, then a type 0 message with empty text ends the
        // task.
        start(3, 2);
        sendPart(Activity.RESULT_OK);
        // Waiting for the first event keeps the next clear from racing the first round.
        waitForEvents(1);
        sendPart(Activity.RESULT_OK);
        waitForEvents(2);
        // Progress has reached index 2: the last round sends nothing but still counts.
        sms.clearLastSentTextMessageParams();
        task.setReady(true);
        // The join waits at most 5 s, so a task that never ends fails on the assertions instead of
        // hanging.
        worker.join(5000);
        assertNull(sms.getLastSentTextMessageParams());
        assertEquals("[progress 1/3, progress 2/3, progress 3/3, message 0 ]", events.toString());
    }

    @Test
    public void failedSendReportsType1() throws Exception {
        // A generic failure on the first part stops the task: the only event is a type 1 message,
        // with no progress event before it.
        start(2, 0);
        sendPart(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        worker.join(5000);
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("message 1 "));
    }
}
