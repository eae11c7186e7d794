package cyraria.guard.game;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * The launcher activity, and the static hub that the game reads as Game.*.
 */
public class Game extends Activity
{
    public static Context context;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
    }
}
