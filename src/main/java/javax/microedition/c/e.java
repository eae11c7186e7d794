package javax.microedition.c;

 /**
  * Checked base for the store exceptions here; catching it catches all.
  */
 public class e extends Exception
 {
}
