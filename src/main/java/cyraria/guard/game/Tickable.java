package cyraria.guard.game;

/**
 * Exposes a tick count and takes its data from a ByteReader.
 */
public interface Tickable {
   int getTicks();

   void attach(ByteReader reader);
}
