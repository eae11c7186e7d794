/*
 * Gives a walking actor a speed chosen by its direction. Directions 0 and 1 take slowRate, 2 and 3
 * take fastRate, and any other direction gives 0, as do both rates at 0. read loads the rates and
 * a table of shorts from a stream, then calls init and registers a value with SpriteRegistry.
 */
package cyraria.guard.game;

import java.io.DataInputStream;
import java.io.IOException;

public class ConstSpeedBehavior extends Animation {
   int slowRate;
   int fastRate;

   public ConstSpeedBehavior() {
   }

   @Override
   public int lookup(int direction) {
      int speed = 0;
      if (slowRate != 0 || fastRate != 0) {
         switch (direction) {
            case 0:
            case 1:
               speed = slowRate;
               break;
            case 2:
            case 3:
               speed = fastRate;
               break;
         }
      }
      return speed;
   }

   @Override
   public void apply(WalkingActor player) {
      if (slowRate == 0 && fastRate == 0) {
         player.speed = 0;
      } else {
         switch (player.direction) {
            case 0:
            case 1:
               player.speed = slowRate;
               break;
            case 2:
            case 3:
               player.speed = fastRate;
               break;
            default:
               player.speed = 0;
               break;
         }
      }
   }

   @Override
   public void read(DataInputStream stream) throws IOException {
      kind = (byte) stream.read();
      System.out.println("载入恒速行为：" + kind);
      if (stream.readBoolean()) {
         // Masking and then casting to byte keeps the rate signed, so a byte of 0xC8 gives -56.
         slowRate = (byte) (stream.read() & 0xff);
         fastRate = (byte) (stream.read() & 0xff);
      }
      int index = 0;
      for (int group = 0; group < 4; group++) {
         step = (short) stream.read();
         // The table is created only once, four times the first group's step long, and the four
         // groups fill it one after another.
         if (table == null) {
            table = new short[step << 2];
         }
         for (int entry = 0; entry < step; entry++) {
            // count keeps only the last entry's first short, and that is the value register
            // receives.
            count = stream.readShort();
            table[index] = stream.readShort();
            index++;
         }
      }
      init();
      SpriteRegistry.getInstance().register(count);
   }

   @Override
   public void setIndex(int index) {
      slowRate = index;
      fastRate = index;
   }
}
