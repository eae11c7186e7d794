package cyraria.guard.game;

/**
 * Exposes a value and reads its data from a ByteReader.
 */
public interface Tickable {
   int getValue();

   void read(ByteReader reader);
}
