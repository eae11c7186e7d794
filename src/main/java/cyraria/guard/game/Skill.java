package cyraria.guard.game;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One level of one hero skill: the animation the hero plays while casting and the effect its
 * strikes carry. The hero keeps them in order skill * 3 + level - 1.
 */
public class Skill {
    int index;
    Animation animation;
    Effect effect;

    /**
     * An Animation record, then an Effect record.
     */
    public void read(DataInputStream in) throws IOException {
        animation = Animation.readAnimation(in);
        effect = Effect.readEffect(in);
    }

    // A new cast: the effect can land again for its full duration.
    public void start() {
        if (effect != null) {
            effect.active = true;
            effect.triggered = true;
            effect.elapsed = 0;
            effect.owner = null;
        }
    }

    // The cast is over or broken off: its effect no longer lands.
    public void stop() {
        if (effect != null) {
            effect.active = false;
        }
    }
}
