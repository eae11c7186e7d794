package cyraria.guard.game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A timed effect carried by an actor: a skill's or an attack's after-effect. Templates are read
 * from the data and never carried themselves; each carrier gets its own clone.
 */
public class Effect {
    int type;                   // 1 poison: value hp per tick; 4 shield: hits on the hero do nothing
    int value;
    int duration;               // ticks, counted by apply
    short animId;               // -1 means nothing is drawn
    short seqId;
    boolean active;
    boolean triggered;
    int elapsed;
    WalkingActor owner;
    AnimatedSprite sprite;

    /**
     * s1 type (negative means no effect and nothing follows), s2 value, s2 duration in ticks, s2
     * animation set id (-1 for none), s2 sequence id.
     */
    public static Effect readEffect(DataInputStream in) throws IOException {
        byte type = in.readByte();
        if (type < 0) {
            return null;
        }
        Effect effect = new Effect();
        effect.type = type;
        effect.value = in.readShort();
        effect.duration = in.readShort();
        effect.animId = in.readShort();
        effect.seqId = in.readShort();
        effect.active = true;
        effect.triggered = true;
        return effect;
    }

    /**
     * A fresh copy that starts its duration again; the owner and the drawn sprite are not shared.
     */
    public Effect clone() {
        Effect effect = new Effect();
        effect.type = type;
        effect.value = value;
        effect.duration = duration;
        effect.animId = animId;
        effect.seqId = seqId;
        effect.active = active;
        effect.triggered = triggered;
        return effect;
    }

    public boolean canApply(Monster target) {
        return active && triggered && target.hp > 0;
    }

    /**
     * The hero who carries this skill effect was hit: the attacker gets a copy of it.
     */
    public void onHit(Monster attacker) {
        if (canApply(attacker)) {
            attacker.attackEffect = clone();
            attacker.attackEffect.apply(attacker);
        }
    }

    // One tick on the carrier. Poison never takes the last hit point.
    public void apply(WalkingActor carrier) {
        if (!active) {
            return;
        }
        owner = carrier;
        if (type == 1 && carrier.hp > 1) {
            carrier.hp -= value;
            if (carrier.hp < 1) {
                carrier.hp = 1;
            }
            if (carrier instanceof Monster) {
                ((Monster) carrier).updateHpPercent();
            }
        }
        ++elapsed;
        if (elapsed >= duration) {
            detach(carrier);
        }
    }

    // An ended effect keeps no type, so an expired shield no longer stops hits.
    public void detach(WalkingActor carrier) {
        active = false;
        type = 0;
        owner = null;
        if (sprite != null) {
            sprite.dispose();
            sprite = null;
        }
    }

    public boolean hasOwner() {
        return owner != null;
    }

    public void setOwner(WalkingActor owner) {
        this.owner = owner;
    }

    // Drawn over the carrier with the carrier's last screen offset, looping its sequence.
    public void draw(Graphics g, WalkingActor carrier) {
        if (!active || animId < 0) {
            return;
        }
        if (sprite == null) {
            sprite = new AnimatedSprite();
            SpriteRegistry.getInstance().load(animId, sprite);
            sprite.seqId = seqId;
            sprite.rewind();
        }
        sprite.x = carrier.x;
        sprite.y = carrier.y;
        sprite.drawAt(g, carrier.x - carrier.offsetX, carrier.y - carrier.offsetY);
        sprite.tickAnimation();
    }
}
