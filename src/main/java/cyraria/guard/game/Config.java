package cyraria.guard.game;

import java.io.DataInputStream;
import java.util.Hashtable;

/**
 * Play totals: game time, damage dealt and each boss's best kill time; and the rank bonus table
 * read from /rank.dat (short count, then count shorts: bonus points of ranks 1, 2, ...).
 */
public class Config
{
    private static Config instance;
    /** Game time in ms, advanced by MainCanvas once per frame. */
    public long accumulated;
    public int[] rankBonus = new int[0];
    public long totalDamage;
    /** Boss name -> fastest kill in seconds. */
    Hashtable bossTimes = new Hashtable();

    private Config()
    {
        try
        {
            DataInputStream in = ImageUtil.openResource("/rank.dat");
            int n = in.readShort();
            rankBonus = new int[n];
            for (int i = 0; i < n; i++)
                rankBonus[i] = in.readShort();
            in.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static Config getInstance()
    {
        if (instance == null)
            instance = new Config();
        return instance;
    }

    public void addDamage(int amount)
    {
        totalDamage += amount;
    }

    /** Keeps the boss's fastest kill time. */
    public void recordBossKill(Monster boss, int seconds)
    {
        String key = boss.name == null ? "" : boss.name;
        Integer best = (Integer)bossTimes.get(key);
        if (best == null || seconds < best.intValue())
            bossTimes.put(key, Integer.valueOf(seconds));
    }
}
