package javax.wireless.messaging;

public interface Message {
   /**
    * SmsTextMessage ignores this call.
    */
   void setAddress(String address);
}
