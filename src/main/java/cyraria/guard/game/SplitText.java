/*
 * Reads a UTF string and records the start and length of each '&'-separated part, then reads an
 * int version and a UTF label.
 */
package cyraria.guard.game;

import java.io.DataInputStream;
import java.io.IOException;

public class SplitText {
   public char[] chars;
   // (start, length) pairs of the '&'-separated parts of chars
   int[] spans;
   public int version;
   public String label;

   public void read(DataInputStream in) throws IOException {
      this.chars = in.readUTF().toCharArray();
      int[] found = new int[10];
      int length = this.chars.length;
      int runLength = 0;
      int used = 0;
      int start = 0;

      for(int index = 0; index < length; ++index) {
         // 38 is '&'. For "ab&&c", spans become (0,2), (3,0) and (4,1); an empty part after a
         // final '&' is not recorded.
         if(this.chars[index] == 38) {
            found[used] = start;
            found[used + 1] = runLength;
            used += 2;
            start = index + 1;
            runLength = 0;
         } else {
            ++runLength;
         }
      }

      if(runLength > 0) {
         found[used] = start;
         found[used + 1] = runLength;
         used += 2;
      }

      this.spans = new int[used];
      System.arraycopy(found, 0, this.spans, 0, used);
      this.version = in.readInt();
      this.label = in.readUTF();
   }
}
