/*
 * Keeps the payload text in one field that setPayloadText replaces and getPayloadText returns; no
 * address is stored.
 */
package javax.wireless.messaging;

public class SmsTextMessage implements TextMessage {
   /**
    * The text starts empty, not null.
    */
   private String text = "";

   @Override
   public String getPayloadText() {
      return this.text;
   }

   @Override
   public void setPayloadText(String text) {
      this.text = text;
   }

   @Override
   public void setAddress(String address) {
   }
}
