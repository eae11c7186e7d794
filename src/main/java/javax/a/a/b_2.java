package javax.a.a;

public interface b_2 extends javax.microedition.b.a_2 {
   /**
    * Creates a text message holding the given text.
    */
   d a(String text);

   void a(d message);
}
