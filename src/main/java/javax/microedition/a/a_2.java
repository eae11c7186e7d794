package javax.microedition.a;

public class a_2 {
   /**
    * Answers "HTC" for "Term" and "2.0.0" for every other key.
    */
   public String a(String s) {
      return s.equals("Term") ? "HTC" : "2.0.0";
   }

   public void a() {
   }

   public void a(boolean z) {
   }

   public void b() {
   }

   public void b(String s) {
   }

   /**
    * Ends the whole process.
    */
   public void c() {
      System.exit(0);
   }
}
