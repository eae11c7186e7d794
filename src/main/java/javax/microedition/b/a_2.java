package javax.microedition.b;

public interface a_2 {
   /**
    * Opens or starts the connection; both e and d do nothing here.
    */
   void a();
}
