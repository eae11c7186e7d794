/*
 * Sends one SMS of SMS.text to SMS.number through the owner's SmsManager after registering
 * owner.sentReceiver for its sent broadcast; without number and text, or without permission, it
 * posts 104, which ResultHandler turns into showFailed.
 */
package cn.lorviria.sms;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;

import java.security.SecureRandom;

/**
 * Sends the billing SMS off the UI thread; it is started from SendClickListener.
 */
class SendThread extends Thread {

    final SMS owner;

    SendThread(SMS owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        if (owner.hasNumberAndText() && SMS.maySendSms(SMS.context)) {

            // A random suffix makes the action unique per send, so the receiver matches only this
            // message.
            String sentAction = "KEEL_SMS_SENT." + Long.toHexString(new SecureRandom().nextLong());

            Intent sent = new Intent(sentAction);
            sent.setPackage(owner.getPackageName());

            PendingIntent sentIntent = PendingIntent.getBroadcast(
                    owner, 0, sent, 0);

            owner.registerReceiver(owner.sentReceiver,
                    new IntentFilter(sentAction));

            owner.receiverRegistered = true;

            owner.smsManager.sendTextMessage(SMS.number, null, SMS.text, sentIntent, null);
        } else {

            owner.handler.sendEmptyMessage(104);
        }
    }
}
