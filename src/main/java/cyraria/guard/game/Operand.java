package cyraria.guard.game;

/**
 * A leaf of a script condition: type 0 is a constant (s32), type 1 a game variable (its name as a
 * ByteReader string, read through Game.getVar, 0 when unset).
 */
public class Operand implements Tickable
{
    short type;
    int value;
    String name;

    public Operand(short type)
    {
        this.type = type;
    }

    @Override
    public void read(ByteReader reader)
    {
        if (type == 1)
            name = reader.readString();
        else
            value = reader.readInt();
    }

    @Override
    public int getValue()
    {
        return type == 1 ? Game.getVar(name) : value;
    }

    @Override
    public String toString()
    {
        return type == 1 ? name : String.valueOf(value);
    }
}
