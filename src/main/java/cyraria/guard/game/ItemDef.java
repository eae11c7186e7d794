package cyraria.guard.game;

import java.io.DataInputStream;

public class ItemDef {
   int id;
   boolean stackable;
   int weight;
   int maxCount;
   boolean tradable;
   boolean members;
   boolean unique;
   boolean hidden;
   Animation model;
   Animation icon;
   Effect effect;
   int flags;

   /**
    * Fields must be read in file order. On an exception the item stays partly filled.
    */
   void load(String name) {
      DataInputStream data = null;
      try {
         data = World.getInstance().openStream(name);
         this.id = World.idOf(name);
         data.readShort();
         data.readUTF();
         this.stackable = data.readBoolean();
         this.tradable = data.readBoolean();
         this.unique = data.readBoolean();
         this.hidden = data.readBoolean();
         this.members = data.readBoolean();
         this.maxCount = data.readShort();
         // Read as unsigned and stored in hundredths. The integer division truncates, so 250 gives
         // 2.
         int rawWeight = data.readShort() & '\uffff';
         this.flags = data.readShort();
         this.weight = rawWeight / 100;
         this.effect = Effect.readEffect(data);
         this.model = Animation.readAnimation(data);
         this.icon = Animation.readAnimation(data);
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
    * Bit 0 of flags.
    */
   boolean isTimed() {
      return (this.flags & 1) == 1;
   }

   /**
    * Bit 1 of flags: the item hits the hero on every contact, not only once.
    */
   boolean isPiercing() {
      return (this.flags & 2) == 2;
   }
}
