package javax.microedition.rms;

 /**
  * Subclass of RecordStoreException; callers catching RecordStoreException need no separate handler.
  */
 public class f extends RecordStoreException
 {
}
