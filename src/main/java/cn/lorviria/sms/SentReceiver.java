package cn.lorviria.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the sent-result broadcast registered in SendThread.
 */
class SentReceiver extends BroadcastReceiver {

    final SMS owner;

    SentReceiver(SMS owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (getResultCode()) {
            case Activity.RESULT_OK:
                // On success sendResult becomes 2 and backMessage becomes 105, and 103 makes the
                // handler run showSent().
                SMS.sendResult = 2;

                Log.i("SMS", "SMS send ok");

                SMS.backMessage = 105;

                owner.handler.sendEmptyMessage(103);
                break;
            default:
                // Any other result code sets sendResult to -1 and posts 104.
                SMS.sendResult = -1;
                Log.e("SMS", "SMS send err:" + getResultCode());
                owner.handler.sendEmptyMessage(104);
                break;
        }
        // Cleared in both branches so SendClickListener can start another send.
        SMS.sending = false;
    }
}
