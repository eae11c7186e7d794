/*
 * Checked exception that save uses to report write failures, carrying the cause.
 */
package javax.microedition.rms;

 public class RecordStoreException extends Exception
 {
}
