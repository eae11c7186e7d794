// Stand-in for the QQ game-centre billing SDK (com.tencent.webnet), which is not part of this project.
// It bills nothing: every billing point is answered unpaid, unless a test calls setPaidForTest(true).
package com.tencent.webnet;

import android.app.Activity;

public class WebNetInterface {

    /** SendSMSCB result for a paid billing point. */
    public static final int PAID = 1040;

    /** SendSMSCB result this stand-in gives: not paid. */
    public static final int UNPAID = 0;

    private static WebNetEvent event;

    private static boolean paidForTest;

    public static void Init(Activity activity, WebNetEvent listener) {
        event = listener;
    }

    public static SMSBillingPointInfo PreSMSBillingPoint(int index) {
        return new SMSBillingPointInfo("计费点" + index);
    }

    public static void SMSBillingPoint(int index, String text) {
        if (event != null) {
            event.SendSMSCB(paidForTest ? PAID : UNPAID, text);
        }
    }

    public static void Destroy() {
        event = null;
    }

    /** For tests only: makes the following billing points answer paid (true) or unpaid (false). */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }
}
