/*
 * Receives SDK callbacks for a RalvoRioPayment and forwards the SMS result to the game's smsGuard:
 * result 1040 reports type 0, any other result type 1, both with empty text.
 */
package app.ralvorio;

import com.tencent.webnet.WebNetEvent;

import cyraria.guard.game.Game;

public class RalvoRioListener implements WebNetEvent {
    final RalvoRioPayment payment;

    public RalvoRioListener(RalvoRioPayment payment) {
        this.payment = payment;
    }

    @Override
    public boolean SendSMSCB(int result, String text) {
        if (result == 1040) {
            Game.smsGuard.onMessage(0, "");
        } else {
            Game.smsGuard.onMessage(1, "");
        }
        return false;
    }

    @Override
    public boolean SyncMicBlogCB(int result, String text) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
