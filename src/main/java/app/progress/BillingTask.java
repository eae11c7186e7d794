/*
 * Sends a text message over a message connection once per round, for limit rounds in run, and
 * reports to the BillingCallback stored by init, so init must be called before run or
 * appendProgress. Each round waits until setReady(true), sends if the index allows, advances
 * progress by stepSize, clears ready and reports the round. Setting cancelled ends the wait and
 * run with no further callback.
 */
package app.progress;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class BillingTask implements Runnable {

    private int index;
    private boolean cancelled;
    private boolean ready;
    private String url;
    private String message;
    private MessageConnection connection;
    private BillingCallback callback;
    private int limit;
    private int progress;
    private int stepSize;

    public void reset() {
    }

    public void appendProgress(StringBuffer buffer, int entry, int total, int progress, int stepSize) {
        // Integer division, so stepSize must not be zero. Example: total 10, progress 4, stepSize
        // 2 gives residual 5 - 2 = 3 and progress 2.
        int residual = total / stepSize - progress / stepSize;
        // Only the parameter is rescaled; the progress field stays as it is.
        progress = progress / stepSize;
        // The text is added after whatever the caller's buffer already holds, and the whole buffer
        // goes out as status 0 with percent 0.
        buffer.append("|已发送").append(progress).append("条短信，还需发送").append(residual).append("条短信。");
        callback.onStatus(0, buffer.toString(), 0);
    }

    /**
     * count is stored as stepSize, the amount progress grows each round.
     */
    public void init(MIDlet appContext, Display display, BillingCallback callback, Object r, int limit, int progress, int count, int index, String url, String message, String name, String line1) {
        this.callback = callback;
        this.limit = limit;
        this.progress = progress;
        this.stepSize = count;
        this.index = index;
        this.url = url;
        this.message = message;
    }

    /**
     * Only a false-to-true change sets the flag, which releases the wait in run; passing false
     * never clears it but sends message type 3 instead.
     */
    public void setReady(boolean ready) {
        if (this.ready == false && ready) {
            this.ready = true;
        } else if (!ready) {
            callback.onMessage(3, "您还未完成付费，|建议您继续付费。");
        }
    }

    public boolean hasResult() {
        return getResult() != null;
    }

    public String getResult() {
        return null;
    }

    public String getUrl() {
        return null;
    }

    @Override
    public void run() {
        try {
            for (int round = 0; round < this.limit; round++) {
                // each part is sent only after it has been confirmed
                while (!this.ready) {
                    Thread.yield();
                    if (this.cancelled) {
                        return;
                    }
                }
                // index 0 means no cap. Example: progress 0, stepSize 2, index 4 sends in rounds
                // one and two (progress 0, then 2) and skips from progress 4 on, though those
                // rounds still count.
                if (this.index == 0 || this.progress < this.index) {
                    this.connection = (MessageConnection) Connector.open(this.url);
                    TextMessage request = (TextMessage) this.connection.newMessage("text");
                    request.setAddress(this.url);
                    request.setPayloadText(this.message);
                    this.connection.send(request);
                    // Sleep and close failures are swallowed; a failing open or send ends run
                    // through the catch below.
                    try {
                        Thread.sleep(50);
                    } catch (Exception exception) {
                        ;
                    }
                    try {
                        this.connection.close();
                    } catch (Exception exception) {
                        ;
                    }
                }
                this.progress += this.stepSize;
                // round is always below limit here, so every round clears ready, which makes the
                // next round wait again, and reports round + 1.
                if (round < this.limit) {
                    this.ready = false;
                    callback.onProgress(round + 1, this.limit, 0);
                }
            }
            callback.onMessage(0, "");
        } catch (Exception e) {
            e.printStackTrace();
            // SecurityException maps to type 2; every other caught kind maps to type 1 with its
            // own code text.
            if (e instanceof SecurityException) {
                callback.onMessage(2, "错误代码：0000");
            } else if (e instanceof NullPointerException) {
                callback.onMessage(1, "错误代码：0001");
            } else if (e instanceof ArrayIndexOutOfBoundsException) {
                callback.onMessage(1, "错误代码：0002");
            } else if (e instanceof java.lang.ArithmeticException) {
                callback.onMessage(1, "错误代码：0003");
            } else if (e instanceof IllegalAccessException) {
                callback.onMessage(1, "错误代码：0004");
            } else if (e instanceof IOException) {
                callback.onMessage(1, "错误代码：0005");
            } else if (e instanceof ClassNotFoundException) {
                callback.onMessage(1, "错误代码：0006");
            } else {
                callback.onMessage(1, "错误代码：未知错误");
            }
        }
    }
}
