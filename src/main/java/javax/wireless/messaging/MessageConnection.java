/*
 * A connection that builds messages from text and sends them.
 */
package javax.wireless.messaging;

public interface MessageConnection extends javax.microedition.io.Connection {
   Message newMessage(String text);

   void send(Message message);
}
