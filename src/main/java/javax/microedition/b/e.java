package javax.microedition.b;

public class e implements a_2 {
   @Override
   public void a() {
   }
}
