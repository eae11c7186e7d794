package cyraria.guard.game;

/**
 * Follows the hero's level: every level-up is announced on the scene's message line, and the
 * highest level reached in this run is kept.
 */
public class LevelTracker
{
    private static LevelTracker instance;
    int topLevel;

    public static LevelTracker getInstance()
    {
        if (instance == null)
            instance = new LevelTracker();
        return instance;
    }

    public void onLevelUp(int level)
    {
        if (level > topLevel)
            topLevel = level;
        if (Game.scene != null)
            Game.scene.showMessage("等级提升到" + level + "级");
    }
}
