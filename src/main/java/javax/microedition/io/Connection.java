package javax.microedition.io;

public interface Connection {
   /**
    * Closes the connection; both NullConnection and SmsConnection do nothing here.
    */
   void close();
}
