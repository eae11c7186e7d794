// Stand-in for the phone carrier, which is not part of this project: it answers the billing SMS that
// the host's SmsManager has recorded as sent. It bills nothing: every sent SMS is answered as failed,
// unless a test calls setPaidForTest(true).
package carrier;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;

public class Carrier {

    /** The result code the carrier gives a sent SMS: not sent, so not paid. */
    public static final int UNPAID = SmsManager.RESULT_ERROR_GENERIC_FAILURE;

    private static boolean paidForTest;

    /** Answers one sent SMS: fires its sent PendingIntent with the carrier's result code. */
    public static void answer(Context context, PendingIntent sent) {
        try {
            sent.send(context, paidForTest ? Activity.RESULT_OK : UNPAID, null);
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /** For tests only: makes the following SMS answer sent, RESULT_OK (true), or failed (false). */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }
}
