/*
 * Checks the SMS activity: it is launched with "number" and "text" extras, and its send button
 * starts a SendThread that hands the message to SmsManager. The result then comes back through the
 * sent intent. That result sets the status text and swaps the send and back buttons, and the back
 * button finishes with RESULT_OK only after a successful send. Whether SEND_SMS is granted is
 * chosen per test, and the flag SMS.sending has to be clear again after a failed attempt.
 */
package cn.lorviria.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;

import cyraria.guard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SMSTest {

    /**
     * With mayPay false, SEND_SMS stays ungranted, which the no-permission tests rely on.
     */
    private static SMS start(boolean mayPay) {
        if (mayPay) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SMS.class);
        intent.putExtra("number", "10661234");
        intent.putExtra("text", "BILL01");
        // setup runs the activity through create, start and resume, so its buttons exist before a
        // test clicks them.
        return Robolectric.buildActivity(SMS.class, intent).setup().get();
    }

    // Clicks send, waits for the SendThread, runs what it posted and returns what reached the SmsManager.
    private static ShadowSmsManager.TextSmsParams send(SMS sms) throws InterruptedException {
        ShadowSmsManager manager = shadowOf(SmsManager.getDefault());
        manager.clearLastSentTextMessageParams();
        sms.sendButton.performClick();
        // Joins every live SendThread, so the send's background work is done before the main
        // looper is idled.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof SendThread) {
                thread.join();
            }
        }
        // Runs whatever the thread posted to the main looper, such as the call to SmsManager.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when no message reached SmsManager, as happens when the permission is missing.
        return manager.getLastSentTextMessageParams();
    }

    private static void result(ShadowSmsManager.TextSmsParams sent, SMS sms, int code) throws Exception {
        // The code goes through the sent PendingIntent as the radio's report would, and idling
        // runs the activity's handling of it.
        sent.getSentIntent().send(sms, code, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sentOkThenSecondButtonFinishesWithOk() throws Exception {
        SMS sms = start(true);
        ShadowSmsManager.TextSmsParams sent = send(sms);
        assertEquals("10661234", sent.getDestinationAddress());
        assertEquals("BILL01", sent.getText());
        // The back button stays hidden while a send is under way.
        assertEquals(View.GONE, sms.backButton.getVisibility());

        result(sent, sms, Activity.RESULT_OK);
        // After RESULT_OK the status shows sms_sent, send is hidden and back is the only way on.
        assertEquals(sms.getString(R.string.sms_sent), sms.statusText.getText().toString());
        assertEquals(View.GONE, sms.sendButton.getVisibility());
        assertEquals(View.VISIBLE, sms.backButton.getVisibility());

        sms.backButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sms.isFinishing());
        // Back after a successful send finishes with RESULT_OK for the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(sms).getResultCode());
    }

    @Test
    public void failedSendBringsSendBack() throws Exception {
        SMS sms = start(true);
        result(send(sms), sms, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        // A failed report shows sms_failed and brings the send button back for a retry.
        assertEquals(sms.getString(R.string.sms_failed), sms.statusText.getText().toString());
        assertEquals(View.VISIBLE, sms.sendButton.getVisibility());

        // The retry reaches SmsManager again, so the failure left nothing blocking a new send.
        assertNotNull(send(sms));
    }

    @Test
    public void withoutPermissionNothingIsSentAndSendWorksAgain() throws Exception {
        SMS sms = start(false);
        // Without the permission nothing is sent, the status shows sms_failed and the static flag
        // SMS.sending is cleared.
        assertNull(send(sms));
        assertEquals(sms.getString(R.string.sms_failed), sms.statusText.getText().toString());
        assertFalse(SMS.sending);

        // Granting the permission afterwards lets the same activity send, because the refused
        // attempt left no state behind.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        assertNotNull(send(sms));
    }

    @Test
    public void secondButtonBeforeSuccessFinishesWithoutOk() {
        // No send has succeeded here, so back finishes with RESULT_CANCELED.
        SMS sms = start(false);
        sms.backButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sms.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sms).getResultCode());
    }
}
