package cn.lorviria.sms;

import android.os.Handler;
import android.os.Message;

/**
 * Routes 102 to 105 to i, g, h and j on the handler's thread; other codes are ignored.
 */
class e extends Handler {

    final SMS a;

    e(SMS owner) {
        this.a = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 102:
                a.i();
                break;
            case 103:
                a.g();
                break;
            case 104:
                a.h();
                break;
            case 105:
                a.j();
                break;
            default:
                break;
        }
    }
}
