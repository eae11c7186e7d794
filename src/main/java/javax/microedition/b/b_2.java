package javax.microedition.b;

public class b_2 {
   public static a_2 a(String s) {
      return s.startsWith("sms://") ? new d(s.substring(6)) : new e();
   }
}
