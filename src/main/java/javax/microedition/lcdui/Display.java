package javax.microedition.lcdui;

/**
 * The MIDlet's display; the static instance is handed to BillingTask and WebSession.
 */
public class Display
{
    public static Display instance = new Display();
}
