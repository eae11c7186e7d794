package javax.microedition.io;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cyraria.guard.game.Game;

/**
 * Receives the "SMS_SENT" result for SmsConnection: sent on RESULT_OK, else errorCode holds the
 * result code.
 */
class SmsSentReceiver extends BroadcastReceiver {
   final SmsConnection owner;

   SmsSentReceiver(SmsConnection owner) {
      this.owner = owner;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      if (getResultCode() == Activity.RESULT_OK) {
         owner.sent = true;
      } else {
         owner.errorCode = getResultCode();
      }
      Game.context.unregisterReceiver(this);
   }
}
