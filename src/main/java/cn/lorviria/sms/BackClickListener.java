package cn.lorviria.sms;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final SMS owner;

    BackClickListener(SMS owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        // Posts whatever SMS.backMessage holds now, so after a successful send this click leads to
        // finishSent().
        owner.handler.sendEmptyMessage(SMS.backMessage);
    }
}
