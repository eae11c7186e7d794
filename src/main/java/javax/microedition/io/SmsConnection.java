/*
 * Sends one text message through Android's SmsManager, then blocks the calling thread until
 * SmsSentReceiver reports the "SMS_SENT" result by setting sent or errorCode. A failed send is
 * thrown back to the caller unwrapped.
 */
package javax.microedition.io;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import cyraria.guard.game.Game;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.SmsTextMessage;
import javax.wireless.messaging.TextMessage;

public class SmsConnection implements MessageConnection {
   boolean sent;
   /**
    * The result code of a failed send; -1 while no result has arrived.
    */
   int errorCode;
   private String address = "";

   public SmsConnection(String address) {
      this.address = address;
   }

   @Override
   public Message newMessage(String text) {
      TextMessage message = new SmsTextMessage();
      message.setPayloadText(text);
      return message;
   }

   @Override
   public void close() {
   }

   @Override
   public void send(Message message) {
      try {
         // The broadcast from this PendingIntent carries the result code that SmsSentReceiver
         // reads.
         PendingIntent sentIntent = PendingIntent.getBroadcast(Game.context, 0, new Intent("SMS_SENT"), 0);
         SmsManager manager = SmsManager.getDefault();
         // Both result fields are reset before sending so an earlier result is not reused.
         this.sent = false;
         this.errorCode = -1;
         // The receiver is registered before the send so that a quick result is not missed.
         Game.context.registerReceiver(new SmsSentReceiver(this), new IntentFilter("SMS_SENT"));
         manager.sendTextMessage(this.address, null, ((TextMessage) message).getPayloadText(), sentIntent, null);

         // 等待发送结果回调
         while (!this.sent && this.errorCode < 0) {
            Thread.sleep(100L);
         }

         if (!this.sent) {
            // Reached when the receiver stored a result code other than RESULT_OK.
            throw new Exception("发送错误，请检查手机设置，错误代码" + this.errorCode);
         }
      } catch (Throwable thrown) {
         // rethrow lets any Throwable, checked ones included, leave send, which declares none,
         // without wrapping.
         throw rethrow(thrown);
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The unchecked cast skips the checked-exception rule; the return type only lets callers
      // write throw.
      throw (T) thrown;
   }
}
