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

    // Number, text, and the context that b(...) checks.
    static String a;
    static String b;
    static Context d;

    // Status text shown while sending.
    static String g;

    // Handler code the second button posts: 102 (leave) until a send succeeds, then 105.
    static int q;

    // 2 after a successful send, -1 after a failed one.
    static int u;

    // A send is pending.
    static boolean w;

    View m;
    View n;
    TextView o;
    SmsManager p;
    boolean t;
    BroadcastReceiver x;
    Handler y;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms);

        a = getIntent().getStringExtra("number");
        b = getIntent().getStringExtra("text");
        d = this;
        g = getString(R.string.sms_sending);
        q = 102;
        u = 0;
        w = false;

        m = findViewById(R.id.sms_send);
        n = findViewById(R.id.sms_back);
        o = (TextView) findViewById(R.id.sms_status);
        p = SmsManager.getDefault();
        x = new d(this);
        y = new e(this);

        m.setOnClickListener(new f(this));
        n.setOnClickListener(new c(this));
    }

    @Override
    protected void onDestroy() {
        if (t) {
            unregisterReceiver(x);
        }
        super.onDestroy();
    }

    // There is a number and a text to send.
    boolean k() {
        return !TextUtils.isEmpty(a) && !TextUtils.isEmpty(b);
    }

    // The app holds the SEND_SMS permission.
    static boolean b(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.SEND_SMS)
                == PackageManager.PERMISSION_GRANTED;
    }

    // Sent: the second button now leads to j().
    void g() {
        o.setText(R.string.sms_sent);
        n.setVisibility(View.VISIBLE);
    }

    // Not sent: both buttons come back, so the user may send again or leave.
    void h() {
        o.setText(R.string.sms_failed);
        m.setVisibility(View.VISIBLE);
        n.setVisibility(View.VISIBLE);
        w = false;
    }

    // Leave without a successful send.
    void i() {
        setResult(RESULT_CANCELED);
        finish();
    }

    // Leave after a successful send.
    void j() {
        setResult(RESULT_OK);
        finish();
    }
}
