package cyraria.guard.game;

/**
 * An object on the map the hero can use (a sign, a chest): facing it and pressing fire runs its
 * script. Scripts place them with the "object" step.
 */
public class EffectScene extends AnimatedSprite
{
    Script script;

    public Script getScript()
    {
        return script;
    }
}
