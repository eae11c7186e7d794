/*
 * Supplies fixed application properties and empty lifecycle calls; only notifyDestroyed has an
 * effect.
 */
package javax.microedition.midlet;

public class MIDlet {
   public String getAppProperty(String key) {
      // Returns one fixed string for the "Term" key and another for every other key, unknown ones
      // included.
      return key.equals("Term") ? "HTC" : "2.0.0";
   }

   public void a() {
   }

   public void destroyApp(boolean unconditional) {
   }

   public void b() {
   }

   public void platformRequest(String url) {
   }

   public void notifyDestroyed() {
      // Ends the whole process at once, so nothing after this call runs.
      System.exit(0);
   }
}
