/*
 * Reads an animation record from a stream: a leading type byte picks the concrete subclass, which
 * then reads its own fields, while a negative type byte returns null with nothing more read.
 * Subclasses supply lookup, apply and read. The base keeps a short table split into four
 * per-direction blocks whose start offsets init packs into one int, and getShort reads from those
 * blocks.
 */
package cyraria.guard.game;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class Animation {
   int kind;
   short count;
   int step;
   short[] table;
   int packed;

   public static Animation readAnimation(DataInputStream in) throws IOException {
      Animation animation = null;
      byte type = in.readByte();
      if(type >= 0) {
         switch(type){
            case 0:
               animation = new ConstSpeedBehavior();
               break;
            case 1:
               animation = new MoveScript();
         }

         animation.read(in);
      }

      return animation;
   }

   public abstract int lookup(int value);

   public int find(int first, int second) {
      return -1;
   }

   public abstract void apply(WalkingActor actor);

   public abstract void read(DataInputStream in) throws IOException;

   public boolean isStatic() {
      return this.step == 0;
   }

   // packed holds one 8-bit table offset per direction
   public short getShort(int direction, int index) {
      // Example: with step 6, init packs offsets 0, 6, 12 and 18, so direction 2 reads bits 16 to
      // 23, giving 12, and index 3 returns table[15].
      int offset = this.packed >> (direction << 3) & 255;
      return this.table[offset + index];
   }

   void init() {
      short offset = 0;

      for(int direction = 0; direction < 4; ++direction) {
         // Each offset must fit in 8 bits, or it spills into the next direction's byte.
         this.packed |= offset << (direction << 3);
         offset = (short)(offset + this.step);
      }

   }

   public void setIndex(int index) {
   }
}
