package cn.lorviria.sms;

import android.os.Handler;
import android.os.Message;

/**
 * Routes 102 to 105 to finishCanceled, showSent, showFailed and finishSent on the handler's
 * thread; other codes are ignored.
 */
class ResultHandler extends Handler {

    final SMS owner;

    ResultHandler(SMS owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 102:
                owner.finishCanceled();
                break;
            case 103:
                owner.showSent();
                break;
            case 104:
                owner.showFailed();
                break;
            case 105:
                owner.finishSent();
                break;
            default:
                break;
        }
    }
}
