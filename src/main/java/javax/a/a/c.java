package javax.a.a;

public class c implements a_2 {
   /**
    * The text starts empty, not null.
    */
   private String a = "";

   @Override
   public String a() {
      return this.a;
   }

   @Override
   public void a(String a) {
      this.a = a;
   }

   @Override
   public void b(String s) {
   }
}
