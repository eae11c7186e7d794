package cyraria.guard.game;

import android.app.Activity;
import android.content.Intent;

/**
 * The billing SMS service: sender sends a billing SMS through the SMS activity, whose result goes
 * to Game.smsGuard.
 */
public class SmsService
{
    /** Request code of the SMS activity; Game.onActivityResult passes its result on. */
    static final int requestSms = 7;
    public Sender sender = new Sender();

    public static class Sender
    {
        /** Opens the SMS activity to send text to number. */
        public void send(String number, String text)
        {
            Intent intent = new Intent(Game.context, cn.lorviria.sms.SMS.class);
            intent.putExtra("number", number);
            intent.putExtra("text", text);
            ((Activity)Game.context).startActivityForResult(intent, requestSms);
        }
    }
}
