package javax.microedition.rms;

 /**
  * Subclass of RecordStoreException, so a handler for RecordStoreException also catches it.
  */
 public class a_2 extends RecordStoreException
 {
}
