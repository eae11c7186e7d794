package javax.microedition.lcdui;

/**
 * The MIDlet's display; the static a is handed to BillingTask and WebSession.
 */
public class Display
{
    public static Display a = new Display();
}
