package javax.microedition.c;

 /**
  * Subclass of e, so a handler for e also catches it.
  */
 public class a_2 extends e
 {
}
