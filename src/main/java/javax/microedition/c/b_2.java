package javax.microedition.c;

 /**
  * Extends e; any catch block for e catches this too.
  */
 public class b_2 extends e
 {
 }
