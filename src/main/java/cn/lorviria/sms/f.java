package cn.lorviria.sms;

import android.view.View;

class f implements View.OnClickListener {

    final SMS a;

    f(SMS owner) {
        this.a = owner;
    }

    @Override
    public void onClick(View v) {
        // w blocks a second send while one is pending; d clears it once the result arrives.
        if (!SMS.w) {

            SMS.w = true;

            a.m.setVisibility(View.GONE);
            a.o.setText(SMS.g);
            a.n.setVisibility(View.GONE);

            new a_2(a).start();
        }
    }
}
