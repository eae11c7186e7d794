/*
 * Draws the world's placeholder art with Gen and writes the binary data files the game loads: the
 * hero, the NPC roles, two maps and the missions. main calls the steps in a fixed order. The
 * sprite ids HERO and NPCS written by sprites() are embedded again by hero() and roles(), through
 * the constant and strikes encoders. area, fill and writeMap build a tile grid indexed
 * [column][row] and serialise it with a collision list derived from the tile values.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The in-game world's data and placeholder art (java -cp target/tools World, then Gen):
 *   /hero            stance 0: states 0 attack (3-step combo, MoveScript with attack codes),
 *                    1 walk, 2 idle, 3 idle, 4-6 hurt, 7 defeat; 15 skill entries (5 skills x 3
 *                    levels); no strings
 *   /map/1, /map/2   the village (40x30 cells) and the field (50x30 cells)
 *   /role/1..3       NPCs: elder, villager, hunter (no AI segments)
 *   /m.mission       1 main "探访村外的野地" (text 400), 2 main "打败野地里的头目" (text 401)
 *   sprites          133 item-use effect, 134 talk hint, 135 death puff, 150 hero, 151 NPCs
 *                    (seq 0 elder, 1 villager, 2 hunter), 152 objects (seq 0 save stone)
 *   images           243 item icons (16 px each), 251-255 touch pad, 311 overhead icons,
 *                    401 hero, 402 NPCs, 403 objects, 404 tiles, 405 talk hint, 406 use effect,
 *                    407 puff
 * Tiles on sheet 404 (16 px, left to right): 0 grass, 1 path, 2 tree, 3 water, 4 house,
 * 5 exit, 6 field grass, 7 rock; trees, water, houses and rocks are blocked (code 3), exits are
 * trigger cells (code 4, their script is set by a script's trigger step).
 */
public class World
{
    /**
     * These ids name the sprite files sprites() writes and are also embedded in the /hero and
     * /role animation records, so the records always point at the sprites written here.
     */
    static final int HERO = 150, NPCS = 151, OBJECTS = 152;

    public static void main(String[] args) throws Exception
    {
        images();
        sprites();
        hero();
        roles();
        maps();
        missions();
    }

    // ---- images ----

    static void images() throws IOException
    {
        // Eleven icons in 16 px cells (11 x 16 = 176); each disc is inset 2 px, so icon 3 covers x
        // 50 to 62.
        BufferedImage icons = Gen.image(176, 16);
        int[] colours = {0xFFC08040, 0xFF6080C0, 0xFFE04040, 0xFF4060E0, 0xFF40C040, 0xFFE0C040,
                0xFFA040C0, 0xFF40C0C0, 0xFFC0C0C0, 0xFF806040, 0xFFE080A0};
        for (int i = 0; i < colours.length; i++)
            Gen.oval(icons, colours[i], i * 16 + 2, 2, 12, 12);
        Gen.save(icons, "img/243.png");
        // The pad's arrow (up; the scene turns it) and its pressed state, the fire button.
        arrow(252, 0xC0FFFFFF);
        arrow(251, 0xC0FFD040);
        // A 64 px translucent grey disc, the pad's base.
        BufferedImage base = Gen.image(64, 64);
        Gen.oval(base, 0x80404040, 0, 0, 64, 64);
        Gen.save(base, "img/255.png");
        // The two fire images share a shape and differ only in colour.
        fire(253, 0xE0C03030);
        fire(254, 0xE0FF8040);
        // Seven bars reusing the first seven icon colours; each xs[i] + ws[i] stays below the next
        // x (0 + 28 = 28 < 35), and the last ends at 162 + 26 = 188, the image width.
        BufferedImage marks = Gen.image(188, 12);
        int[] xs = {0, 35, 60, 86, 110, 136, 162};
        int[] ws = {28, 9, 17, 17, 23, 24, 26};
        for (int i = 0; i < xs.length; i++)
            Gen.rect(marks, colours[i], xs[i], 0, ws[i], 12);
        Gen.save(marks, "img/311.png");

        // The hero sheet's pieces: body 0-16, facing mark 16-22, horizontal sword 24-44, vertical
        // sword 44-50, hurt body 52-68, fallen body 68-92. sprites() cuts its modules at these
        // same coordinates, so both must change together.
        BufferedImage hero = Gen.image(96, 32);
        Gen.rect(hero, 0xFF3050D0, 0, 0, 16, 24);
        Gen.rect(hero, 0xFFFFFFFF, 16, 0, 6, 6);
        Gen.rect(hero, 0xFFFFE040, 24, 0, 20, 6);
        Gen.rect(hero, 0xFFFFE040, 44, 0, 6, 20);
        Gen.rect(hero, 0xFFE03030, 52, 0, 16, 24);
        Gen.rect(hero, 0xFF808080, 68, 0, 24, 12);
        Gen.save(hero, "img/401.png");
        BufferedImage npcs = Gen.image(48, 24);
        Gen.rect(npcs, 0xFF9040B0, 0, 0, 16, 24);
        Gen.rect(npcs, 0xFFE08020, 16, 0, 16, 24);
        Gen.rect(npcs, 0xFF805020, 32, 0, 16, 24);
        Gen.save(npcs, "img/402.png");
        BufferedImage objects = Gen.image(20, 20);
        Gen.rect(objects, 0xFF30C0C0, 0, 0, 20, 20);
        Gen.word(objects, "存", 0xFF000000, 0, 0, 20, 20, 16);
        Gen.save(objects, "img/403.png");
        // Tile i is painted at x = i * 16. writeMap stores the tile value as the sheet column, so
        // a tile's number is its column on sheet 404.
        BufferedImage tiles = Gen.image(128, 16);
        int[] tileColours = {0xFF50A040, 0xFFC8B070, 0xFF205020, 0xFF3060C0, 0xFF805030, 0xFFF0E060,
                0xFF90A040, 0xFF707070};
        for (int i = 0; i < tileColours.length; i++)
            Gen.rect(tiles, tileColours[i], i * 16, 0, 16, 16);
        Gen.save(tiles, "img/404.png");
        BufferedImage hint = Gen.image(20, 16);
        Gen.oval(hint, 0xFFFFFFFF, 0, 0, 20, 16);
        Gen.word(hint, "谈", 0xFF000000, 0, 0, 20, 16, 14);
        Gen.save(hint, "img/405.png");
        BufferedImage use = Gen.image(32, 32);
        Gen.oval(use, 0xA0FFFF60, 0, 0, 32, 32);
        Gen.save(use, "img/406.png");
        BufferedImage puff = Gen.image(24, 24);
        Gen.oval(puff, 0xC0D0D0D0, 0, 0, 24, 24);
        Gen.save(puff, "img/407.png");
    }

    static void arrow(int id, int argb) throws IOException
    {
        // Color(argb, true) keeps the alpha byte; without the flag the arrow would be drawn
        // opaque.
        BufferedImage img = Gen.image(48, 40);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(argb, true));
        // The triangle's apex is at the top centre (24, 0) and its base runs along y 38, so the
        // image points up.
        g.fillPolygon(new int[] {24, 46, 2}, new int[] {0, 38, 38}, 3);
        g.dispose();
        Gen.save(img, "img/" + id + ".png");
    }

    static void fire(int id, int argb) throws IOException
    {
        BufferedImage img = Gen.image(44, 44);
        Gen.oval(img, argb, 0, 0, 44, 44);
        Gen.word(img, "攻", 0xFFFFFFFF, 0, 0, 44, 44, 16);
        Gen.save(img, "img/" + id + ".png");
    }

    // ---- sprites ----

    static final int[] BODY = {-7, -22, 7, 0};
    /**
     * Every hero frame, the save-stone frame and the single effects share this 64 by 72 box. The
     * box is given as left, top, right, bottom around the anchor, like BODY and REACH.
     */
    static final int[] BOUNDS = {-32, -48, 32, 24};
    /** Per direction (up, down, left, right): where the facing mark goes. */
    static final int[][] MARK = {{-3, -24}, {-3, -8}, {-8, -18}, {2, -18}};
    /**
     * Per direction: {kind, x, y}. Kind 3 makes strike frames use the vertical sword and anything
     * else the horizontal one. Up draws the 20 px blade from y -44 to -24, above the 24 px body.
     */
    static final int[][] SWORD = {{3, -8, -44}, {3, -3, 0}, {2, -28, -14}, {2, 8, -14}};
    /**
     * Strike hit boxes, each covering its blade. For example, right spans x 0 to 30 and the right
     * sword spans 8 to 28.
     */
    static final int[][] REACH = {{-10, -46, 10, -16}, {-10, -8, 10, 22}, {-30, -20, 0, -4}, {0, -20, 30, -4}};

    static void sprites() throws IOException
    {
        Gen.Sprite hero = new Gen.Sprite(401);
        int body = hero.module(0, 0, 16, 24);
        int mark = hero.module(16, 0, 6, 6);
        int swordH = hero.module(24, 0, 20, 6);
        int swordV = hero.module(44, 0, 6, 20);
        int hurt = hero.module(52, 0, 16, 24);
        int down = hero.module(68, 0, 24, 12);
        int[] stand = new int[4];
        int[] step = new int[4];
        int[] wind = new int[4];
        int[] strike = new int[4];
        for (int d = 0; d < 4; d++)
        {
            // The 16 by 24 body is drawn from (-8, -24), so it stands centred on the anchor. Step
            // frames raise the body and the mark by 2 px, so a walk alternating step and stand
            // bobs.
            stand[d] = hero.frame(BOUNDS, BODY, null, new int[] {body, 0, -8, -24}, new int[] {mark, 0, MARK[d][0], MARK[d][1]});
            step[d] = hero.frame(BOUNDS, BODY, null, new int[] {body, 0, -8, -26}, new int[] {mark, 0, MARK[d][0], MARK[d][1] - 2});
            wind[d] = hero.frame(BOUNDS, BODY, null, new int[] {body, 0, -8, -24}, new int[] {mark, 0, MARK[d][0], MARK[d][1]},
                    new int[] {d < 2 ? swordV : swordH, 0, d == 2 ? -12 : d == 3 ? -8 : -3, d == 0 ? -30 : d == 1 ? -16 : -26});
            // Only strike frames pass a reach box; wind frames pass null, so only the strike part
            // of an attack carries a hit area.
            strike[d] = hero.frame(BOUNDS, BODY, REACH[d], new int[] {body, 0, -8, -24},
                    new int[] {mark, 0, MARK[d][0], MARK[d][1]},
                    new int[] {SWORD[d][0] == 3 ? swordV : swordH, 0, SWORD[d][1], SWORD[d][2]});
        }
        int hurtFrame = hero.frame(BOUNDS, BODY, null, new int[] {hurt, 0, -8, -24});
        // The fallen body is 24 by 12, centred horizontally and resting on the anchor.
        int downFrame = hero.frame(BOUNDS, BODY, null, new int[] {down, 0, -12, -12});
        String[] dirs = {"up", "down", "left", "right"};
        // Added in this order, the sequences line up with the numbers hero() writes: idle 0-3,
        // walk 4-7, attack 8-11, hurt 12, defeat 13. Reordering these loops would change what
        // /hero plays.
        for (int d = 0; d < 4; d++)
            hero.sequence("idle " + dirs[d], 10, stand[d]);
        for (int d = 0; d < 4; d++)
            hero.sequence("walk " + dirs[d], 1, step[d], 1, stand[d]);
        // An attack shows the wind-up for 1 tick, then the strike for 2.
        for (int d = 0; d < 4; d++)
            hero.sequence("attack " + dirs[d], 1, wind[d], 2, strike[d]);
        hero.sequence("hurt", 3, hurtFrame);
        hero.sequence("defeat", 10, downFrame);
        hero.write(HERO);

        Gen.Sprite npcs = new Gen.Sprite(402);
        for (int i = 0; i < 3; i++)
        {
            // One module per 16 px column of sheet 402. Sequence i is the NPC that roles() selects
            // with all(i).
            int m = npcs.module(i * 16, 0, 16, 24);
            npcs.sequence("npc " + i, 10, npcs.frame(new int[] {-8, -24, 8, 0}, BODY, null, new int[] {m, 0, -8, -24}));
        }
        npcs.write(NPCS);

        Gen.Sprite objects = new Gen.Sprite(403);
        int stone = objects.module(0, 0, 20, 20);
        objects.sequence("save stone", 10, objects.frame(BOUNDS, null, null, new int[] {stone, 0, -10, -20}));
        objects.write(OBJECTS);

        // Arguments: sprite id, image id, size, top-left offset and frame count. The talk hint
        // gets two frames; the use effect and the puff get three.
        single(134, 405, 20, 16, new int[] {-10, -16}, 2);
        single(133, 406, 32, 32, new int[] {-16, -28}, 3);
        single(135, 407, 24, 24, new int[] {-12, -20}, 3);
    }

    /** One image, one sequence of frames showing it (the last one a pixel higher each). */
    static void single(int id, int image, int w, int h, int[] at, int frames) throws IOException
    {
        Gen.Sprite s = new Gen.Sprite(image);
        int m = s.module(0, 0, w, h);
        // The array alternates a duration of 2 with a frame id. Frame i is drawn i pixels higher,
        // so the use effect at -28 rises through y -28, -29 and -30.
        int[] seq = new int[frames * 2];
        for (int i = 0; i < frames; i++)
        {
            seq[i * 2] = 2;
            seq[i * 2 + 1] = s.frame(BOUNDS, null, null, new int[] {m, 0, at[0], at[1] - i});
        }
        s.sequence("play", seq);
        s.write(id);
    }

    // ---- animations (Animation.readAnimation) ----

    /** Type 0: the same sprite for every direction, sequence seq[d] for direction d. */
    static void constant(DataOutputStream out, int sprite, int[] seq, int speed) throws IOException
    {
        // Layout: type 0, a zero byte, then a flag saying whether the speed byte follows, written
        // twice. Next come four direction entries of count 1, sprite and sequence. constant(out,
        // HERO, walk, 8) therefore writes 5 header bytes and 20 entry bytes; with speed 0 the
        // header shrinks to 3.
        out.writeByte(0);
        out.writeByte(0);
        out.writeBoolean(speed != 0);
        if (speed != 0)
        {
            out.writeByte(speed);
            out.writeByte(speed);
        }
        for (int d = 0; d < 4; d++)
        {
            out.writeByte(1);
            out.writeShort(sprite);
            out.writeShort(seq[d]);
        }
    }

    static int[] all(int seq)
    {
        return new int[] {seq, seq, seq, seq};
    }

    /** Type 1: steps entries, each direction d playing sequence seq[d] with no movement; code 1 on frame 1 strikes. */
    static void strikes(DataOutputStream out, int sprite, int[] seq, int steps) throws IOException
    {
        // Per step: a zero byte, four 7-byte direction entries (sprite, sequence, then 2, 0, 0)
        // and the trailing 2, 0, 1. Each step is 32 bytes, so three steps plus the 3-byte header
        // make 99.
        out.writeByte(1);
        out.writeByte(0);
        out.writeByte(steps);
        for (int i = 0; i < steps; i++)
        {
            out.writeByte(0);
            for (int d = 0; d < 4; d++)
            {
                out.writeShort(sprite);
                out.writeShort(seq[d]);
                out.writeByte(2);
                out.writeByte(0);
                out.writeByte(0);
            }
            out.writeByte(2);
            out.writeByte(0);
            out.writeByte(1);
        }
    }

    // ---- /hero ----

    static void hero() throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(0);
        // Pairs of {key, value}, preceded by their count of 6.
        int[][] stats = {{0, 500}, {1, 5}, {2, 20}, {3, 80}, {5, 5}, {7, 5}};
        out.writeShort(stats.length);
        for (int[] s : stats)
        {
            out.writeShort(s[0]);
            out.writeShort(s[1]);
        }
        int[] idle = {0, 1, 2, 3};
        int[] walk = {4, 5, 6, 7};
        int[] attack = {8, 9, 10, 11};
        // The 8 matches the eight records that follow, states 0 to 7 in the order the file header
        // lists them.
        out.writeByte(1);
        out.writeByte(8);
        strikes(out, HERO, attack, 3);
        constant(out, HERO, walk, 8);
        constant(out, HERO, idle, 0);
        constant(out, HERO, idle, 0);
        constant(out, HERO, all(12), 0);
        constant(out, HERO, all(12), 0);
        constant(out, HERO, all(12), 0);
        constant(out, HERO, all(13), 0);
        out.writeBoolean(false);
        // Fifteen skill entries, each a single-step strikes record reusing the attack sequences
        // and ended by a -1 byte.
        out.writeByte(15);
        for (int i = 0; i < 15; i++)
        {
            strikes(out, HERO, attack, 1);
            out.writeByte(-1);
        }
        out.writeByte(0);
        out.writeByte(0);
        out.writeByte(0);
        Gen.write("hero", bytes.toByteArray());
    }

    // ---- /role/N (Role.load) ----

    static void roles() throws IOException
    {
        String[] names = {"村长", "村民", "猎户"};
        for (int i = 0; i < names.length; i++)
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(0);
            out.writeUTF(names[i]);
            // Four animation records follow, all showing NPC sequence i; only the second has speed
            // 4.
            out.writeShort(4);
            constant(out, NPCS, all(i), 0);
            constant(out, NPCS, all(i), 4);
            constant(out, NPCS, all(i), 0);
            constant(out, NPCS, all(i), 0);
            for (int k = 0; k < 4; k++)
                out.writeShort(0);
            // boss, hidden, passable, active (AI off), visible layer, locked layer
            out.writeBoolean(false);
            out.writeBoolean(false);
            out.writeBoolean(false);
            out.writeBoolean(true);
            out.writeBoolean(false);
            out.writeBoolean(false);
            out.writeShort(2);
            out.writeShort(0);
            out.writeShort(0);
            out.writeShort(0);
            out.writeShort(0);
            Gen.write("role/" + (i + 1), bytes.toByteArray());
        }
    }

    // ---- /map/N (TileMap2.loadMap) ----

    static final int GRASS = 0, PATH = 1, TREE = 2, WATER = 3, HOUSE = 4, EXIT = 5, FIELD = 6, ROCK = 7;

    static void maps() throws IOException
    {
        // Later fills overwrite earlier ones. The path across row 10 runs from column 1 to 38,
        // leaving the tree border at columns 0 and 39. The column 8 path covers rows 6 to 12 and
        // stops just above the exit cells at columns 7 to 9, row 13.
        int[][] village = area(40, 30, GRASS);
        fill(village, 0, 0, 40, 1, TREE);
        fill(village, 0, 29, 40, 1, TREE);
        fill(village, 0, 0, 1, 30, TREE);
        fill(village, 39, 0, 1, 30, TREE);
        fill(village, 3, 2, 6, 4, HOUSE);
        fill(village, 14, 2, 6, 4, HOUSE);
        fill(village, 26, 18, 8, 6, WATER);
        fill(village, 8, 6, 1, 7, PATH);
        fill(village, 1, 10, 38, 1, PATH);
        fill(village, 7, 13, 3, 1, EXIT);
        fill(village, 12, 16, 1, 1, TREE);
        fill(village, 20, 12, 2, 2, TREE);
        writeMap("1", village);

        int[][] field = area(50, 30, FIELD);
        fill(field, 0, 0, 50, 1, ROCK);
        fill(field, 0, 29, 50, 1, ROCK);
        fill(field, 0, 0, 1, 30, ROCK);
        fill(field, 49, 0, 1, 30, ROCK);
        // The exit sits just inside the left rock border, and the path continues from it to column
        // 21.
        fill(field, 1, 15, 1, 1, EXIT);
        fill(field, 2, 15, 20, 1, PATH);
        fill(field, 12, 4, 3, 3, ROCK);
        fill(field, 30, 20, 4, 2, ROCK);
        fill(field, 38, 6, 5, 4, WATER);
        writeMap("2", field);
    }

    static int[][] area(int cols, int rows, int tile)
    {
        // Cells are indexed [column][row], so cells.length is the column count; writeMap relies on
        // this.
        int[][] cells = new int[cols][rows];
        fill(cells, 0, 0, cols, rows, tile);
        return cells;
    }

    static void fill(int[][] cells, int col, int row, int w, int h, int tile)
    {
        // Nothing is clipped: a rectangle past the edge throws ArrayIndexOutOfBoundsException, and
        // a zero or negative width or height writes nothing.
        for (int c = col; c < col + w; c++)
            for (int r = row; r < row + h; r++)
                cells[c][r] = tile;
    }

    static void writeMap(String name, int[][] cells) throws IOException
    {
        int cols = cells.length;
        // Reading cells[0] needs at least one column. writeByte keeps only the low 8 bits, so more
        // than 255 columns or rows would wrap.
        int rows = cells[0].length;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(name);
        out.writeByte(0);
        out.writeByte(cols);
        out.writeByte(rows);
        // base layer: sheet column, row 0, transform 0; top layer empty (255)
        out.writeShort(404);
        // Cells are written column by column, three bytes each: the tile value as sheet column,
        // then row 0 and transform 0.
        for (int c = 0; c < cols; c++)
            for (int r = 0; r < rows; r++)
            {
                out.writeByte(cells[c][r]);
                out.writeByte(0);
                out.writeByte(0);
            }
        out.writeShort(404);
        for (int c = 0; c < cols; c++)
            for (int r = 0; r < rows; r++)
            {
                out.writeByte(255);
                out.writeByte(255);
                out.writeByte(0);
            }
        out.writeShort(0);
        // The code list goes to its own buffer because its count must be written before the
        // entries and is only known after the scan. For example, the field's exit adds the entry
        // 1, 15, 4.
        ByteArrayOutputStream codes = new ByteArrayOutputStream();
        DataOutputStream list = new DataOutputStream(codes);
        int count = 0;
        for (int c = 0; c < cols; c++)
            for (int r = 0; r < rows; r++)
            {
                int t = cells[c][r];
                // Blocked tiles get code 3, exits code 4; grass, path and field cells get no
                // entry.
                int code = t == TREE || t == WATER || t == HOUSE || t == ROCK ? 3 : t == EXIT ? 4 : 0;
                if (code != 0)
                {
                    list.writeByte(c);
                    list.writeByte(r);
                    list.writeByte(code);
                    count++;
                }
            }
        out.writeShort(count);
        out.write(codes.toByteArray());
        out.writeByte(0);
        out.writeBoolean(false);
        Gen.write("map/" + name, bytes.toByteArray());
    }

    // ---- /m.mission (Note.load) ----

    static void missions() throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Two missions; each writes its id, then fixed flags, and a text id of 399 + id, giving
        // 400 and 401.
        out.writeInt(2);
        for (int id = 1; id <= 2; id++)
        {
            out.writeInt(id);
            out.writeByte(1);
            out.writeBoolean(false);
            out.writeBoolean(false);
            out.writeShort(1);
            out.writeInt(399 + id);
        }
        Gen.write("m.mission", bytes.toByteArray());
    }
}
