package cn.lorviria.sms;

import android.view.View;

class c implements View.OnClickListener {

    final SMS a;

    c(SMS owner) {
        this.a = owner;
    }

    @Override
    public void onClick(View v) {

        // Posts whatever SMS.q holds now, so after a successful send this click leads to j().
        a.y.sendEmptyMessage(SMS.q);
    }
}
