package cn.lorviria.sms;

import android.view.View;

class SendClickListener implements View.OnClickListener {

    final SMS owner;

    SendClickListener(SMS owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // sending blocks a second send while one is pending; SentReceiver clears it once the result
        // arrives.
        if (!SMS.sending) {

            SMS.sending = true;

            owner.sendButton.setVisibility(View.GONE);
            owner.statusText.setText(SMS.sendingText);
            owner.backButton.setVisibility(View.GONE);

            new SendThread(owner).start();
        }
    }
}
