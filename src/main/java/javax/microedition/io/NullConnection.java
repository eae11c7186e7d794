/*
 * A connection that does nothing, given by Connector for non-SMS names.
 */
package javax.microedition.io;

public class NullConnection implements Connection {
   @Override
   public void close() {
   }
}
