/*
 * Reads one record from a data stream: a boolean followed by three signed 16-bit values widened to
 * int.
 */
package cyraria.guard.game;

public class StatBlock
{
    public boolean enabled;
    public int targetX;
    public int targetY;
    public int waitMs;

    public void read(java.io.DataInputStream in) throws java.io.IOException
    {
        enabled = in.readBoolean();
        targetX = in.readShort();
        targetY = in.readShort();
        waitMs = in.readShort();
    }
}
