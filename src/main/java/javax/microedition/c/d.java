package javax.microedition.c;

 /**
  * Extends e, so catching e also covers this checked exception.
  */
 public class d extends e
 {
}
