package cn.lorviria.sms;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cyraria.guard.R;

/**
 * Sends one billing SMS: the number and text come as the extras "number" and "text" of the
 * starting intent. It finishes with RESULT_OK only after the send succeeded.
 */
public class SMS extends Activity {

    // Number, text, and the context that maySendSms checks.
    static String number;
    static String text;
    static Context context;

    // Status text shown while sending.
    static String sendingText;

    // Handler code the second button posts: 102 (leave) until a send succeeds, then 105.
    static int backMessage;

    // 2 after a successful send, -1 after a failed one.
    static int sendResult;

    // A send is pending.
    static boolean sending;

    View sendButton;
    View backButton;
    TextView statusText;
    SmsManager smsManager;
    boolean receiverRegistered;
    BroadcastReceiver sentReceiver;
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms);

        number = getIntent().getStringExtra("number");
        text = getIntent().getStringExtra("text");
        context = this;
        sendingText = getString(R.string.sms_sending);
        backMessage = 102;
        sendResult = 0;
        sending = false;

        sendButton = findViewById(R.id.sms_send);
        backButton = findViewById(R.id.sms_back);
        statusText = findViewById(R.id.sms_status);
        smsManager = SmsManager.getDefault();
        sentReceiver = new SentReceiver(this);
        handler = new ResultHandler(this);

        sendButton.setOnClickListener(new SendClickListener(this));
        backButton.setOnClickListener(new BackClickListener(this));
    }

    @Override
    protected void onDestroy() {
        if (receiverRegistered) {
            unregisterReceiver(sentReceiver);
        }
        super.onDestroy();
    }

    // There is a number and a text to send.
    boolean hasNumberAndText() {
        return !TextUtils.isEmpty(number) && !TextUtils.isEmpty(text);
    }

    // The app holds the SEND_SMS permission.
    static boolean maySendSms(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.SEND_SMS)
                == PackageManager.PERMISSION_GRANTED;
    }

    // Sent: the second button now leads to finishSent().
    void showSent() {
        statusText.setText(R.string.sms_sent);
        backButton.setVisibility(View.VISIBLE);
    }

    // Not sent: both buttons come back, so the user may send again or leave.
    void showFailed() {
        statusText.setText(R.string.sms_failed);
        sendButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        sending = false;
    }

    // Leave without a successful send.
    void finishCanceled() {
        setResult(RESULT_CANCELED);
        finish();
    }

    // Leave after a successful send.
    void finishSent() {
        setResult(RESULT_OK);
        finish();
    }
}
