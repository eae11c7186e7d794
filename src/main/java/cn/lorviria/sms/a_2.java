package cn.lorviria.sms;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;

import java.security.SecureRandom;

/**
 * Sends the billing SMS off the UI thread; it is started from f's click handler.
 */
class a_2 extends Thread {

    final SMS a;

    a_2(SMS owner) {
        this.a = owner;
    }

    @Override
    public void run() {

        // If either check fails, message 104 goes to the handler instead of a send.
        if (a.k() && SMS.b(SMS.d)) {

            // A random suffix gives each send its own action, so the receiver matches only this
            // send's result.
            String sentAction = "KEEL_SMS_SENT." + Long.toHexString(new SecureRandom().nextLong());

            Intent sent = new Intent(sentAction);
            // Limiting the intent to this package keeps other apps from receiving it.
            sent.setPackage(a.getPackageName());

            PendingIntent sentIntent = PendingIntent.getBroadcast(
                    a, 0, sent, 0);

            // Registered before sending so the result broadcast cannot arrive unheard.
            a.registerReceiver(a.x,
                    new IntentFilter(sentAction));

            a.t = true;

            a.p.sendTextMessage(SMS.a, null, SMS.b, sentIntent, null);
        } else {

            a.y.sendEmptyMessage(104);
        }
    }
}
