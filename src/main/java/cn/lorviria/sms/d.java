package cn.lorviria.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the sent-result broadcast registered in a_2.
 */
class d extends BroadcastReceiver {

    final SMS a;

    d(SMS owner) {
        this.a = owner;
    }

    @Override
    public void onReceive(Context _context, Intent _intent) {
        switch (getResultCode()) {
            case Activity.RESULT_OK:
                // On success u becomes 2 and q becomes 105, and 103 makes the handler run g().
                SMS.u = 2;

                Log.i("SMS", "SMS send ok");

                SMS.q = 105;

                a.y.sendEmptyMessage(103);
                break;
            default:
                // Any other result code sets u to -1 and posts 104.
                SMS.u = -1;
                Log.e("SMS", "SMS send err:" + getResultCode());
                a.y.sendEmptyMessage(104);
                break;
        }
        // Cleared in both branches so f can start another send.
        SMS.w = false;
    }
}
