package cyraria.guard.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One mission of /m.mission: s32 id, s8 type (1 main, 2 side), bool active, bool visible (the
 * state a new game starts with), s16 n, n x s32 missionData (what the quest bar shows). Only
 * active and visible change during play, so only they are saved.
 */
public class Note
{
    int id;
    int type;
    boolean active;
    boolean visible;
    boolean startActive;
    boolean startVisible;
    int[] missionData;

    public void load(DataInputStream in) throws IOException
    {
        id = in.readInt();
        type = in.readByte();
        startActive = in.readBoolean();
        startVisible = in.readBoolean();
        missionData = new int[in.readShort()];
        for (int i = 0; i < missionData.length; i++)
            missionData[i] = in.readInt();
        reset();
    }

    public int getType()
    {
        return type;
    }

    public void reset()
    {
        active = startActive;
        visible = startVisible;
    }

    /**
     * A save that ends early leaves this note as it was.
     */
    public void readState(DataInputStream in)
    {
        try
        {
            active = in.readBoolean();
            visible = in.readBoolean();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public void writeState(DataOutputStream out)
    {
        try
        {
            out.writeBoolean(active);
            out.writeBoolean(visible);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
