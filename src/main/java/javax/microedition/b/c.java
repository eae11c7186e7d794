package javax.microedition.b;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cyraria.guard.game.Game;

/**
 * Receives the "SMS_SENT" result for d: b on RESULT_OK, else c holds the result code.
 */
class c extends BroadcastReceiver {
   final d a;

   c(d owner) {
      this.a = owner;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      if (getResultCode() == Activity.RESULT_OK) {
         a.b = true;
      } else {
         a.c = getResultCode();
      }
      Game.context.unregisterReceiver(this);
   }
}
