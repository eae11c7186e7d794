/*
 * Loads one item definition from the World stream for the given name. It reads booleans, a
 * lifetime, an attack percentage, flags, an effect and two animations, all in a fixed order.
 * drawsLine and isPiercing read two bits of flags back.
 */
package cyraria.guard.game;

import java.io.DataInputStream;

public class ItemDef {
   int id;
   boolean stackable;
   int attackPercent;
   int lifetimeMs;
   boolean homing;
   boolean aimed;
   boolean unique;
   boolean hidden;
   Animation model;
   Animation hitAnimation;
   Effect effect;
   int flags;

   void load(String name) {
      DataInputStream data = null;
      try {
         data = World.getInstance().openStream(name);
         this.id = World.idOf(name);
         // A leading short and a UTF string are read and discarded to reach the item fields.
         data.readShort();
         data.readUTF();
         this.stackable = data.readBoolean();
         this.homing = data.readBoolean();
         this.unique = data.readBoolean();
         this.hidden = data.readBoolean();
         this.aimed = data.readBoolean();
         this.lifetimeMs = data.readShort();
         // The value is masked to 0 to 65535 and then divided by 100 with truncation, so 12550
         // gives 125.
         int rawPercent = data.readShort() & 0xFFFF;
         this.flags = data.readShort();
         this.attackPercent = rawPercent / 100;
         this.effect = Effect.readEffect(data);
         this.model = Animation.readAnimation(data);
         this.hitAnimation = Animation.readAnimation(data);
         data.close();
      } catch (Exception e) {
         e.printStackTrace();
         try {
            if (data != null) {
               data.close();
            }
         } catch (Exception closing) {
         }
      }

   }

   /**
    * Bit 0 of flags: the item is drawn with a line to the hero.
    */
   boolean drawsLine() {
      return (this.flags & 1) == 1;
   }

   /**
    * Bit 1 of flags: the item hits the hero on every contact, not only once.
    */
   boolean isPiercing() {
      return (this.flags & 2) == 2;
   }
}
