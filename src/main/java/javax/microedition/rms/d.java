package javax.microedition.rms;

 /**
  * Extends RecordStoreException, so catching RecordStoreException also covers this checked exception.
  */
 public class d extends RecordStoreException
 {
}
