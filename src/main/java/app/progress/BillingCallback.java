/*
 * Declares the callback a billing task reports through: onProgress after each sent part, onMessage
 * with a type code for completion or errors, and onStatus with a line of status text; it also
 * holds five constant byte arrays.
 */
package app.progress;

public interface BillingCallback {

    public final static byte encodedLabel1[] = new byte[]{-25, -126, -71, -26, -110, -83};
    public final static byte encodedLabel2[] = new byte[]{-26, -108, -66, -27, -68, -125};
    public final static byte encodedLabel3[] = new byte[]{-23, -128, -128, -27, -121, -70};
    public final static byte encodedLabel4[] = new byte[]{-28, -69, -104, -24, -76, -71};
    public final static byte encodedLabel5[] = new byte[]{-25, -95, -82, -27, -82, -102};

    public void onProgress(int progress, int parts, int status);

    public void onMessage(int type, String message);

    public void onStatus(int status, String lineText, int percent);
}
