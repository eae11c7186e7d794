package javax.microedition.io;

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

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(J2meTestRunner.class)
public class SmsConnectionTest {

    /** Sends "PAY 1" to 10086 on a worker, answers the sent intent with resultCode; returns what the send threw. */
    private Throwable sendAndAnswer(int resultCode) throws Exception {
        // Set before the connection is opened; the same context is used below to fire the sent
        // intent.
        Game.context = RuntimeEnvironment.getApplication();
        final MessageConnection connection = (MessageConnection) Connector.open("sms://10086");
        final Message message = connection.newMessage("text");
        ((TextMessage) message).setPayloadText("PAY 1");
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Clears params left by an earlier send, which would otherwise end the poll below before
        // this send is recorded.
        sms.clearLastSentTextMessageParams();
        // A one-element array lets the anonymous Runnable hand back a value. It is read only after
        // join, so the worker's write is visible to the test thread.
        final Throwable[] thrown = new Throwable[1];
        // Send runs on a worker because the test expects it to wait for the result. That result
        // comes only when this thread fires the sent intent, so calling send here would leave
        // nobody to answer.
        Thread worker = new Thread(new Runnable() {
            public void run() {
                try {
                    connection.send(message);
                } catch (Throwable t) {
                    thrown[0] = t;
                }
            }
        });
        worker.start();
        // Polls for at most 5 seconds in 10 ms steps. If nothing is recorded, sent stays null and
        // assertNotNull fails instead of the test hanging.
        long end = System.currentTimeMillis() + 5000;
        while (sms.getLastSentTextMessageParams() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        assertNotNull(sent);
        assertEquals("10086", sent.getDestinationAddress());
        assertEquals("PAY 1", sent.getText());
        sent.getSentIntent().send(Game.context, resultCode, null);
        // Runs what the intent queued on the main looper, so the result reaches the code that send
        // waits on.
        shadowOf(Looper.getMainLooper()).idle();
        worker.join(5000);
        // A send that is still blocked after the 5-second join fails here.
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
