package javax.microedition.c;

 /**
  * Subclass of e; callers catching e need no separate handler.
  */
 public class f extends e
 {
}
