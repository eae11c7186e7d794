package javax.microedition.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.telephony.SmsManager;

import cyraria.guard.J2meTestRunner;
import cyraria.guard.game.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(J2meTestRunner.class)
public class dTest {

    /** Sends "PAY 1" to 10086 on a worker, answers the sent intent with resultCode; returns what the send threw. */
    private Throwable sendAndAnswer(int resultCode) throws Exception {
        Game.context = RuntimeEnvironment.getApplication();
        final javax.a.a.b_2 connection = (javax.a.a.b_2) b_2.a("sms://10086");
        final javax.a.a.d message = connection.a("text");
        ((javax.a.a.a_2) message).a("PAY 1");
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        sms.clearLastSentTextMessageParams();
        final Throwable[] thrown = new Throwable[1];
        Thread worker = new Thread(new Runnable() {
            public void run() {
                try {
                    connection.a(message);
                } catch (Throwable t) {
                    thrown[0] = t;
                }
            }
        });
        worker.start();
        long end = System.currentTimeMillis() + 5000;
        while (sms.getLastSentTextMessageParams() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        assertNotNull(sent);
        assertEquals("10086", sent.getDestinationAddress());
        assertEquals("PAY 1", sent.getText());
        sent.getSentIntent().send(Game.context, resultCode, null);
        shadowOf(Looper.getMainLooper()).idle();
        worker.join(5000);
        assertFalse(worker.isAlive());
        return thrown[0];
    }

    @Test
    public void sentResultOkEndsTheWait() throws Exception {
        assertNull(sendAndAnswer(Activity.RESULT_OK));
    }

    @Test
    public void failedSendThrows() throws Exception {
        Throwable thrown = sendAndAnswer(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        // The message ends with the result code.
        assertTrue(thrown.getMessage().endsWith("" + SmsManager.RESULT_ERROR_GENERIC_FAILURE));
    }
}
