package cyraria.guard.game;

import java.io.DataInputStream;

/**
 * Sprite definitions by id, read from the assets sprite/<id>.spr: an ImageSet record followed by
 * the TileMap (modules, frames, sequences). Definitions are counted like ImageCache's images.
 */
public class SpriteRegistry
{
    private static SpriteRegistry instance;
    /** id -> ImageSet */
    public ByteCache cache = new ByteCache(32);
    ByteCache tables = new ByteCache(32);
    ByteCache holds = new ByteCache(32);

    private SpriteRegistry()
    {
    }

    public static SpriteRegistry getInstance()
    {
        if (instance == null)
            instance = new SpriteRegistry();
        return instance;
    }

    /** Drops every definition that no sprite holds any more. */
    public static void init()
    {
        SpriteRegistry reg = getInstance();
        for (int i = reg.holds.size() - 1; i >= 0; i--)
        {
            if (((int[])reg.holds.valueAt(i))[0] <= 0)
            {
                short id = reg.holds.keyAt(i);
                reg.holds.remove(id);
                reg.tables.remove(id);
                reg.cache.remove(id);
            }
        }
    }

    /** Reads definition id unless it is cached; null when the assets have none. */
    public TileMap register(int id)
    {
        TileMap map = (TileMap)tables.get(id);
        if (map != null)
            return map;
        DataInputStream in = ImageUtil.openResource("/sprite/" + id + ".spr");
        if (in == null)
            return null;
        try
        {
            ImageSet set = new ImageSet();
            set.read(in);
            map = new TileMap(in);
            map.id = (short)id;
            cache.put(id, set);
            tables.put(id, map);
            holds.put(id, new int[1]);
            return map;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /** Gives sprite definition id's animations and lays out its images; holds the definition once more. */
    public void load(int id, AnimatedSprite sprite)
    {
        TileMap map = register(id);
        if (map == null)
            return;
        ((int[])holds.get(id))[0]++;
        sprite.animSet = map;
        ((ImageSet)cache.get(id)).layout(sprite);
    }

    /** Lets one hold of definition id go. */
    public void release(int id)
    {
        int[] n = (int[])holds.get(id);
        if (n != null && n[0] > 0)
            n[0]--;
    }

    public void release(TileMap map)
    {
        if (map != null)
            release(map.id);
    }
}
