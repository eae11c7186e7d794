import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The combat part's data, run after Gen's classes are compiled:
 *   javac -d target/tools tools/*.java && java -cp target/tools Combat && java -cp target/tools Gen
 * writes the monster roles (/role/60 slime, 61 stone thrower, 62 boss, 64 the skill master), the
 * arrow of skill 4 (/role/52), the skill effect roles (/role/40-43), the thrown stone (/item/71),
 * their sprites and images (470-476) and the monster stats by level
 * (/level.dat). Layouts are the readers': Role.load, Animation.readAnimation, NpcScript.load,
 * ItemDef.load, Monster.loadLevelFormulas.
 */
public class Combat
{
    // sprite ids, each with its image of the same id
    static final int SLIME = 470, THROWER = 471, BOSS = 472, STONE = 473, ARROW = 474, EFFECT = 475, MASTER = 476;
    // sequences of a fighter sprite
    static final int IDLE = 0, WALK = 1, ATTACK = 2, HURT = 3, DEAD = 4;

    public static void main(String[] args) throws Exception
    {
        fighter(SLIME, 24, 0xFF30A030, "怪");
        fighter(THROWER, 24, 0xFFB07020, "投");
        fighter(BOSS, 40, 0xFF902040, "王");
        fighter(MASTER, 24, 0xFF7040C0, "师");
        stoneSprite();
        arrowSprite();
        effectSprite();
        levels();
        stone();
        slime();
        thrower();
        boss();
        master();
        arrow();
        for (int id = 40; id <= 43; id++)
            effect(id);
    }

    // ---- art ----

    /**
     * A square fighter of side s: image cells normal, attacking (brighter, with an attack box),
     * hurt (white) and dead (grey); sequences idle, walk, attack, hurt, dead.
     */
    static void fighter(int id, int s, int argb, String word) throws IOException
    {
        BufferedImage img = Gen.image(s * 4, s);
        int[] colors = {argb, argb | 0x00804040, 0xFFF0F0F0, 0xFF707070};
        for (int i = 0; i < 4; i++)
        {
            Gen.rect(img, colors[i], i * s, 0, s, s);
            Gen.word(img, word, i == 2 ? 0xFF000000 : 0xFFFFFFFF, i * s, 0, s, s, Math.min(16, s - 4));
        }
        Gen.save(img, "img/" + id + ".png");
        Gen.Sprite spr = new Gen.Sprite(id);
        int h = s / 2;
        int[] bounds = {-h, -s, h, 0};
        int[] body = {-h + 2, -s + 2, h - 2, 0};
        int[] reach = {-h - 16, -s - 16, h + 16, 16};
        for (int i = 0; i < 4; i++)
        {
            spr.module(i * s, 0, s, s);
            spr.frame(bounds, body, i == 1 ? reach : null, new int[] {i, 0, -h, -s});
        }
        spr.sequence("idle", 4, 0);
        spr.sequence("walk", 2, 0, 2, 0);
        spr.sequence("attack", 2, 0, 3, 1, 2, 0);
        spr.sequence("hurt", 3, 2);
        spr.sequence("dead", 3, 3, 3, 2, 3, 3);
        spr.write(id);
    }

    /** The stone: one flying frame with a body box, and a burst when it hits. */
    static void stoneSprite() throws IOException
    {
        BufferedImage img = Gen.image(30, 10);
        Gen.oval(img, 0xFF909090, 0, 0, 10, 10);
        Gen.oval(img, 0xFFFFD040, 10, 0, 20, 10);
        Gen.save(img, "img/" + STONE + ".png");
        Gen.Sprite spr = new Gen.Sprite(STONE);
        spr.module(0, 0, 10, 10);
        spr.module(10, 0, 20, 10);
        spr.frame(new int[] {-5, -16, 5, -6}, new int[] {-5, -16, 5, -6}, null, new int[] {0, 0, -5, -16});
        spr.frame(new int[] {-10, -16, 10, -6}, null, null, new int[] {1, 0, -10, -16});
        spr.sequence("fly", 2, 0);
        spr.sequence("hit", 2, 1, 2, 1);
        spr.write(STONE);
    }

    /**
     * The arrow: a shaft along each axis; sequences up, down, left, right. Hero.fireArrow puts it
     * 60 to 80 px ahead of the hero, so each direction's shaft and attack box reach back to the
     * hero's side, and a monster next to the hero is hit too.
     */
    static void arrowSprite() throws IOException
    {
        BufferedImage img = Gen.image(80, 80);
        Gen.rect(img, 0xFFFFE000, 0, 0, 72, 6);
        Gen.rect(img, 0xFFFFE000, 74, 0, 6, 72);
        Gen.save(img, "img/" + ARROW + ".png");
        Gen.Sprite spr = new Gen.Sprite(ARROW);
        spr.module(0, 0, 72, 6);
        spr.module(74, 0, 6, 72);
        int up = spr.frame(new int[] {5, -8, 11, 64}, null, new int[] {-4, -8, 20, 64}, new int[] {1, 0, 5, -8});
        int down = spr.frame(new int[] {5, -64, 11, 8}, null, new int[] {-4, -64, 20, 8}, new int[] {1, 0, 5, -64});
        int left = spr.frame(new int[] {-8, -3, 64, 3}, null, new int[] {-8, -10, 64, 8}, new int[] {0, 0, -8, -3});
        int right = spr.frame(new int[] {-64, -3, 8, 3}, null, new int[] {-64, -10, 8, 8}, new int[] {0, 0, -64, -3});
        spr.sequence("up", 1, up, 1, up, 1, up, 1, up);
        spr.sequence("down", 1, down, 1, down, 1, down, 1, down);
        spr.sequence("left", 1, left, 1, left, 1, left, 1, left);
        spr.sequence("right", 1, right, 1, right, 1, right, 1, right);
        spr.write(ARROW);
    }

    /** The skill effect: a cyan ring, shown and gone. */
    static void effectSprite() throws IOException
    {
        BufferedImage img = Gen.image(48, 48);
        Gen.oval(img, 0xC040E0F0, 0, 0, 48, 48);
        Gen.save(img, "img/" + EFFECT + ".png");
        Gen.Sprite spr = new Gen.Sprite(EFFECT);
        spr.module(0, 0, 48, 48);
        spr.frame(new int[] {-24, -40, 24, 8}, null, new int[] {-24, -40, 24, 8}, new int[] {0, 0, -24, -40});
        spr.sequence("show", 3, 0, 3, 0);
        spr.write(EFFECT);
    }

    // ---- data ----

    /**
     * /level.dat: rows of hp, attack, defense and experience (base, per level), then the level from
     * which the extra hp per level counts and that extra. Row 0 slime, 1 stone thrower, 2 (the last,
     * also every role without a row of its own) boss.
     */
    static void levels() throws IOException
    {
        int[][] rows = {
            {40, 10, 18, 4, 2, 1, 70, 10, 99, 0},
            {50, 10, 20, 5, 3, 1, 40, 10, 99, 0},
            {1000, 40, 60, 10, 4, 1, 200, 20, 99, 0},
        };
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(rows.length);
        out.writeShort(rows[0].length);
        for (int[] row : rows)
            for (int v : row)
                out.writeShort(v);
        Gen.write("level.dat", bytes.toByteArray());
    }

    /** A ConstSpeedBehavior (type 0): speed (0 for none) and per direction one sequence of sprite. */
    static void still(DataOutputStream out, int sprite, int speed, int seq) throws IOException
    {
        World.constant(out, sprite, World.all(seq), speed);
    }

    /**
     * A MoveScript (type 1) of one entry: per direction a sequence with a speed for each of its
     * frames, then a code per frame (above 0: an attack frame, which hits).
     */
    static void moving(DataOutputStream out, int sprite, int[] seqs, int[] speeds, int[] codes) throws IOException
    {
        out.writeByte(1);
        out.writeByte(0);
        out.writeByte(1);
        out.writeByte(0);
        for (int d = 0; d < 4; d++)
        {
            out.writeShort(sprite);
            out.writeShort(seqs[d]);
            out.writeByte(speeds.length);
            for (int s : speeds)
                out.writeByte(s);
        }
        out.writeByte(codes.length);
        for (int c : codes)
            out.writeByte(c);
    }

    static void noEffect(DataOutputStream out) throws IOException
    {
        out.writeByte(-1);
    }

    /**
     * A role file: header, slots (state 2 idle, 1 walk, 4 hurt, 7 dead, then flee), patrol box,
     * flags, level formula row and gold, drops {item, 0, chance, min level, max level}, segments.
     */
    static class RoleFile
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int segments;
        ByteArrayOutputStream segBytes = new ByteArrayOutputStream();
        DataOutputStream seg = new DataOutputStream(segBytes);

        RoleFile(String name) throws IOException
        {
            out.writeShort(0);
            out.writeUTF(name);
        }

        /** The five slots of a fighter sprite: idle, walk at speed, hurt, dead and flee. */
        void fighterSlots(int sprite, int speed, boolean mortal) throws IOException
        {
            out.writeShort(5);
            still(out, sprite, 0, IDLE);
            still(out, sprite, speed, WALK);
            still(out, sprite, 0, HURT);
            if (mortal)
                still(out, sprite, 0, DEAD);
            else
                out.writeByte(-1);
            still(out, sprite, 0, HURT);
        }

        /** Patrol box 0: none; boss, hidden (faces the hero to attack), passable, active, visible, locked. */
        void flags(boolean boss, boolean hidden, boolean passable, boolean active, boolean visible, int row, int gold)
                throws IOException
        {
            out.writeShort(0);
            out.writeShort(0);
            out.writeShort(0);
            out.writeShort(0);
            out.writeBoolean(boss);
            out.writeBoolean(hidden);
            out.writeBoolean(passable);
            out.writeBoolean(active);
            out.writeBoolean(visible);
            out.writeBoolean(false);
            out.writeShort(2);
            out.writeShort(row);
            out.writeShort(gold);
        }

        void drops(int[][] drops) throws IOException
        {
            out.writeShort(drops.length);
            for (int[] d : drops)
            {
                out.writeShort(d[0]);
                out.writeShort(0);
                out.writeShort(d[1]);
                out.writeByte(0);
                out.writeByte(0);
            }
        }

        /** A segment: its conditions (already encoded, count first), then its actions. */
        DataOutputStream segment(byte[] conditions, int actions) throws IOException
        {
            segments++;
            seg.write(conditions);
            seg.writeByte(actions);
            return seg;
        }

        void write(int id) throws IOException
        {
            out.writeShort(segments);
            out.write(segBytes.toByteArray());
            Gen.write("role/" + id, bytes.toByteArray());
        }
    }

    /** Encodes conditions: each {opcode, operands...} in NpcScript.readOpcode's widths. */
    static byte[] when(int[]... conds) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(conds.length);
        for (int[] c : conds)
        {
            out.writeByte(c[0]);
            switch (c[0])
            {
                case 1:
                    out.writeShort(c[1]);
                    out.writeShort(c[2]);
                    break;
                case 2:
                    out.writeShort(c[1]);
                    break;
                case 3: case 4: case 11: case 12: case 13: case 14:
                    out.writeBoolean(c[1] == 1);
                    break;
                case 5: case 15:
                    out.writeShort(c[1]);
                    out.writeBoolean(c[2] == 1);
                    break;
                case 9:
                    out.writeByte(c[1]);
                    break;
                default:
                    break;
            }
        }
        return bytes.toByteArray();
    }

    // conditions
    /** The hero within d pixels on both axes. */
    static int[] near(int d)
    {
        return new int[] {1, 0, d};
    }

    /** The hero beyond d pixels on an axis, and within far on both. */
    static int[] between(int d, int far)
    {
        return new int[] {1, d, far};
    }

    static final int[] ONCE = {8};
    static final int[] ALIGNED = {3, 1};

    // actions
    static void chase(DataOutputStream s) throws IOException
    {
        s.writeByte(0);
    }

    /** Action 2: the attack animation of the sprite; an attack frame hits when strike is set. */
    static void attack(DataOutputStream s, int sprite, boolean strike) throws IOException
    {
        s.writeByte(2);
        moving(s, sprite, new int[] {ATTACK, ATTACK, ATTACK, ATTACK}, new int[0], strike ? new int[] {0, 1, 0} : new int[] {0, 0, 0});
        noEffect(s);
        s.writeBoolean(false);
        s.writeShort(0);
        s.writeByte(0);
    }

    static void pause(DataOutputStream s, int ms) throws IOException
    {
        s.writeByte(3);
        s.writeInt(ms);
    }

    static void wander(DataOutputStream s, int range) throws IOException
    {
        s.writeByte(12);
        s.writeShort(range);
    }

    static void message(DataOutputStream s, String text) throws IOException
    {
        s.writeByte(17);
        s.writeUTF(text);
        s.writeInt(0);
        s.writeUTF("");
    }

    // ---- the thrown stone ----

    /**
     * /item/71 (ThrowTable stores the id one lower): flies straight (not homing) out of the
     * screen, hits the hero once, then bursts; lifetime 3 s; damage 100 % of the thrower's attack.
     */
    static void stone() throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(0);
        out.writeUTF("stone");
        out.writeBoolean(true);   // stackable: ends off screen, effect on hit
        out.writeBoolean(false);  // homing
        out.writeBoolean(false);  // unique
        out.writeBoolean(false);  // hidden
        out.writeBoolean(true);   // aimed
        out.writeShort(3000);
        out.writeShort(10000);
        out.writeShort(0);
        noEffect(out);
        out.writeByte(0);
        out.writeByte(0);
        out.writeBoolean(true);
        out.writeByte(0);
        out.writeByte(6);
        for (int d = 0; d < 4; d++)
        {
            out.writeByte(1);
            out.writeShort(STONE);
            out.writeShort(0);
        }
        still(out, STONE, 0, 1);
        Gen.write("item/71", bytes.toByteArray());
    }

    // ---- monsters ----

    /** Slime: attacks when the hero is close, chases within 150 px, else wanders. */
    static void slime() throws IOException
    {
        RoleFile r = new RoleFile("slime");
        r.fighterSlots(SLIME, 2, true);
        r.flags(false, true, false, false, false, 0, 5);
        r.drops(new int[][] {{30, 100}});
        DataOutputStream s = r.segment(when(near(26)), 2);
        attack(s, SLIME, true);
        pause(s, 800);
        s = r.segment(when(near(150)), 1);
        chase(s);
        s = r.segment(when(), 1);
        wander(s, 96);
        r.write(60);
    }

    /**
     * Stone thrower: shouts once when the hero comes near, throws a stone when in line with the
     * hero, patrols a square while the hero is far, else wanders.
     */
    static void thrower() throws IOException
    {
        RoleFile r = new RoleFile("thrower");
        r.fighterSlots(THROWER, 2, true);
        r.flags(false, true, false, false, false, 1, 8);
        r.drops(new int[][] {{31, 60}});
        DataOutputStream s = r.segment(when(near(140), ONCE), 1);
        message(s, "投石手：看石头！");
        s = r.segment(when(ALIGNED, near(200)), 3);
        attack(s, THROWER, false);
        s.writeByte(5);
        s.writeByte(1);
        s.writeShort(70);
        s.writeShort(16);
        s.writeShort(12);
        pause(s, 1500);
        s = r.segment(when(between(120, 0)), 2);
        s.writeByte(6);
        s.writeByte(4);
        int[] dirs = {3, 1, 2, 0};
        for (int d : dirs)
        {
            s.writeByte(d);
            s.writeShort(32);
            s.writeShort(2);
            s.writeBoolean(false);
        }
        pause(s, 6400);
        s = r.segment(when(), 1);
        wander(s, 80);
        r.write(61);
    }

    /**
     * The boss: talks once (script bossTalk) when the hero comes near, attacks, chases; below half
     * hp it shouts once and gets faster; chases within 200 px, else wanders. Its death ends the
     * map's fight. (A once-only condition goes last: it is used up when it is evaluated.)
     */
    static void boss() throws IOException
    {
        RoleFile r = new RoleFile("boss");
        r.fighterSlots(BOSS, 2, true);
        r.flags(true, true, false, false, false, 2, 100);
        r.drops(new int[][] {{30, 100}, {31, 100}});
        DataOutputStream s = r.segment(when(near(100), ONCE), 1);
        s.writeByte(7);
        s.writeUTF("bossTalk");
        s = r.segment(when(new int[] {5, 50, 0}, ONCE), 2);
        message(s, "山大王：你惹怒我了！");
        s.writeByte(21);
        s.writeByte(1);
        s = r.segment(when(near(34)), 2);
        attack(s, BOSS, true);
        pause(s, 600);
        s = r.segment(when(near(200)), 1);
        chase(s);
        s = r.segment(when(), 1);
        wander(s, 64);
        r.write(62);
    }

    /** The skill master: a friendly NPC that stands; its talk script is given by the npc step. */
    static void master() throws IOException
    {
        RoleFile r = new RoleFile("master");
        r.fighterSlots(MASTER, 1, false);
        r.flags(false, false, false, false, false, 0, 0);
        r.drops(new int[0][]);
        r.write(64);
    }

    /**
     * Skill 4's arrow (Hero.fireArrow): flies 8 px a frame in the hero's direction through
     * everything, one frame in four an attack frame (so a monster is hit once or twice); after
     * 2 s it leaves the map (action 4).
     */
    static void arrow() throws IOException
    {
        RoleFile r = new RoleFile("arrow");
        r.out.writeShort(4);
        moving(r.out, ARROW, new int[] {0, 1, 2, 3}, new int[] {8, 8, 8, 8}, new int[] {0, 1, 0, 0});
        still(r.out, ARROW, 0, 3);
        r.out.writeByte(-1);
        r.out.writeByte(-1);
        r.flags(false, false, true, false, true, 0, 0);
        r.drops(new int[0][]);
        DataOutputStream s = r.segment(when(), 2);
        pause(s, 2000);
        s.writeByte(4);
        r.write(52);
    }

    /**
     * The skill effect roles: Hero.readyEffectA is 40 + skill 4's level (40 while skill 4 is not
     * learned), readyEffectB 43.
     */
    static void effect(int id) throws IOException
    {
        RoleFile r = new RoleFile("effect" + id);
        r.out.writeShort(4);
        moving(r.out, EFFECT, new int[] {0, 0, 0, 0}, new int[0], new int[] {0, 1});
        still(r.out, EFFECT, 0, 0);
        r.out.writeByte(-1);
        r.out.writeByte(-1);
        r.flags(false, false, true, false, true, 0, 0);
        r.drops(new int[0][]);
        r.write(id);
    }
}
