package cyraria.guard.game;

public class StatBlock
{
    public boolean enabled;
    public int first;
    public int second;
    public int third;

    /**
     * Reads a boolean and then three shorts, 7 bytes in all. The shorts are sign-extended into the
     * ints.
     */
    public void read(java.io.DataInputStream in) throws java.io.IOException
    {
        enabled = in.readBoolean();
        first = in.readShort();
        second = in.readShort();
        third = in.readShort();
    }
}
