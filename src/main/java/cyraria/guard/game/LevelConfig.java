/*
 * Holds one level's settings, which readConfig fills in this stream order: a speed animation, an
 * effect, an enabled flag, an attack percentage and an interval.
 */
package cyraria.guard.game;

import java.io.DataInputStream;
import java.io.IOException;

public class LevelConfig {

   Animation speedBehavior;
   Effect effect;
   boolean enabled;
   int attackPercent;
   int intervalMs;

   public LevelConfig() {
   }

   public void readConfig(DataInputStream stream) throws IOException {
      speedBehavior = Animation.readAnimation(stream);
      effect = Effect.readEffect(stream);
      enabled = stream.readBoolean();
      attackPercent = stream.readShort();
      // One unsigned byte of whole seconds, so 3 gives 3000 ms.
      intervalMs = (stream.readByte() & 0xff) * 1000;
   }
}
