package javax.a.a;

public interface d {
   /**
    * c ignores this call.
    */
   void b(String s);
}
