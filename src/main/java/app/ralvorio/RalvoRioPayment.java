/*
 * Implements Channel over the SDK's static calls: the constructor registers a RalvoRioListener for
 * the SDK's results and loads an icon bitmap from the assets.
 */
package app.ralvorio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.webnet.WebNetInterface;

import cyraria.guard.game.MainCanvas;
import cyraria.guard.game.Game;

import java.io.IOException;

/**
 * Payment channel backed by the RalvoRio SDK; billing text and sends go through only when
 * Game.payChannel is 2.
 */
public class RalvoRioPayment implements Channel {

    private Activity activity;
    private Bitmap icon;

    public RalvoRioPayment(Activity activity) {
        // An IOException from the asset read is only printed and leaves icon null; Init has
        // already run by then.
        try {
            this.activity = activity;
            WebNetInterface.Init(activity, new RalvoRioListener(this));
            icon = BitmapFactory.decodeStream(MainCanvas.assetManager.open("fenxiangtubiao.png"));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return "QQ游戏中心";
    }

    public String getBillingText(int index) {
        // The text is the m_contents of the SDK's billing-point data for index; other channels get
        // empty text.
        return Game.payChannel == 2 ? WebNetInterface.PreSMSBillingPoint(index).m_contents : "";
    }
    
    public void sendBilling(int index, String text) {
        if (Game.payChannel == 2) {
            WebNetInterface.SMSBillingPoint(index, text);
        }
    }

    public void destroy() {
        if (Game.payChannel == 2) {
            WebNetInterface.Destroy();
        }
    }
}
