package cyraria.guard.game;

import android.app.Activity;
import android.content.Intent;

import java.util.Hashtable;

/**
 * The billing SMS services: records keeps the QQ channel's numbers by SMS channel (1 to 3), and
 * sender sends a billing SMS through the SMS activity, whose result goes to Game.smsGuard.
 */
public class SmsService
{
    /** Request code of the SMS activity; Game.onActivityResult passes its result on. */
    static final int requestSms = 7;
    public Hashtable<Integer, String> records = new Hashtable<Integer, String>();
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
