package javax.microedition.rms;

 /**
  * Extends RecordStoreException; any catch block for RecordStoreException catches this too.
  */
 public class b_2 extends RecordStoreException
 {
 }
