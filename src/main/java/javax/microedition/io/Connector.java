/*
 * Chooses the kind of connection from the address prefix.
 */
package javax.microedition.io;

public class Connector {
   public static Connection open(String s) {
      return s.startsWith("sms://") ? new SmsConnection(s.substring(6)) : new NullConnection();
   }
}
