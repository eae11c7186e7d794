/*
 * A message whose content is a text payload that can be read and replaced.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
   String getPayloadText();

   void setPayloadText(String text);
}
