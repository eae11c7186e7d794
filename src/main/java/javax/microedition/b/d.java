package javax.microedition.b;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import cyraria.guard.game.Game;

public class d implements javax.a.a.b_2 {
   boolean b;
   int c;
   private String a = "";

   public d(String a) {
      this.a = a;
   }

   @Override
   public javax.a.a.d a(String s) {
      javax.a.a.a_2 message = new javax.a.a.c();
      message.a(s);
      return message;
   }

   @Override
   public void a() {
   }

   @Override
   public void a(javax.a.a.d message) {
      try {
         PendingIntent sentIntent = PendingIntent.getBroadcast(Game.context, 0, new Intent("SMS_SENT"), 0);
         SmsManager manager = SmsManager.getDefault();
         // Both result fields are reset before sending so an earlier result is not reused.
         this.b = false;
         this.c = -1;
         // The receiver is registered before the send so that a quick result is not missed.
         Game.context.registerReceiver(new c(this), new IntentFilter("SMS_SENT"));
         manager.sendTextMessage(this.a, null, ((javax.a.a.a_2) message).a(), sentIntent, null);

         // 等待发送结果回调
         while (!this.b && this.c < 0) {
            Thread.sleep(100L);
         }

         if (!this.b) {
            throw new Exception("发送错误，请检查手机设置，错误代码" + this.c);
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
