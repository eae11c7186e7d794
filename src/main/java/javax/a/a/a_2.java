package javax.a.a;

public interface a_2 extends d {
   /**
    * Returns the message text.
    */
   String a();

   void a(String text);
}
