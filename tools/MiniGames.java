import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * The mini-games' placeholder art (java -cp target/tools MiniGames, then Gen):
 *   shooter (GameScreen)  images 247 hp bar, 250 status frame, 264 digits (vertical strip);
 *                         sprites 96 (sheet 430: rows, shots, the player), 137 (sheet 431: the
 *                         falling logs), 86 (sheet 432: the hit marker); the touch pad 251-255 is
 *                         the world's (tools/World.java)
 *   dice (DiceGameScreen) images 107 name tag, 128 panel corner, 196 digits (horizontal strip),
 *                         257 score bar, 293 table half, 295 bet panel half, 296 timer, 297 player,
 *                         298 dealer, 299 coin, 300 header, 301 floor tile, 303 round label,
 *                         304 bottom buttons, 312 title buttons, 313 logo; sprites 138 (sheet 433:
 *                         chip stacks of 1 to 10), 139 (sheet 434: add and remove chip buttons),
 *                         140 (sheet 435: dice faces, player 0-5, unrolled 6, dealer 12-17)
 *   /map/3                the shooter's swamp, 23 by 60 cells of the world's tile sheet 404
 */
public class MiniGames
{
    public static void main(String[] args) throws Exception
    {
        shooter();
        dice();
        swamp();
    }

    // ---- shooter ----

    static void shooter() throws IOException
    {
        Gen.box(247, 100, 10, 0xFFE03030, null);
        BufferedImage status = Gen.image(160, 72);
        Gen.rect(status, 0xC0203040, 0, 0, 160, 72);
        Gen.oval(status, 0xFF3050D0, 6, 6, 42, 42);
        Gen.rect(status, 0xFF000000, 54, 17, 100, 10);
        Gen.word(status, "HP", 0xFFFFFFFF, 54, 30, 30, 14, 12);
        Gen.word(status, "Lv", 0xFFFFFFFF, 32, 52, 24, 16, 14);
        Gen.save(status, "img/250.png");
        BufferedImage digits = Gen.image(10, 140);
        for (int i = 0; i < 10; i++)
            Gen.word(digits, String.valueOf(i), 0xFFFFE040, 0, i * 14, 10, 14, 14);
        Gen.save(digits, "img/264.png");

        // Sheet 430: rows of level 1 (red) and level 2 (purple): waiting, aiming, firing; a hit
        // row (white), a sinking row (grey); the player (blue), firing (blue with a yellow top),
        // hurt (pink); the player's shot (yellow) and the rows' shot (orange ball).
        BufferedImage sheet = Gen.image(352, 40);
        int[] rows = {0xFFC03030, 0xFFE05050, 0xFFFF8040, 0xFF8030A0, 0xFFA050C0, 0xFFD070E0, 0xFFFFFFFF, 0xFF606060};
        for (int i = 0; i < rows.length; i++)
        {
            Gen.oval(sheet, rows[i], i * 32, 4, 32, 32);
            if (i == 1 || i == 2 || i == 4 || i == 5)
                Gen.rect(sheet, 0xFFFFE040, i * 32 + 13, 28, 6, i == 2 || i == 5 ? 12 : 6);
        }
        int[] players = {0xFF3060E0, 0xFF3060E0, 0xFFF080B0};
        for (int i = 0; i < players.length; i++)
        {
            Gen.rect(sheet, players[i], 256 + i * 28 + 4, 8, 20, 32);
            Gen.rect(sheet, i == 1 ? 0xFFFFE040 : players[i], 256 + i * 28 + 11, 0, 6, 10);
        }
        Gen.rect(sheet, 0xFFFFF060, 340, 0, 6, 16);
        Gen.oval(sheet, 0xFFFF9020, 340, 20, 12, 12);
        Gen.save(sheet, "img/430.png");

        Gen.Sprite s = new Gen.Sprite(430);
        int[] bounds = {-20, -24, 20, 24};
        int[] unitBody = {-16, -16, 16, 16};
        int[] rowFrame = new int[8];
        for (int i = 0; i < 8; i++)
            rowFrame[i] = s.frame(bounds, unitBody, null, new int[] {s.module(i * 32, 0, 32, 40), 0, -16, -20});
        int[] playerBody = {-10, -16, 10, 20};
        int playerIdle = s.frame(bounds, playerBody, null, new int[] {s.module(256, 0, 28, 40), 0, -14, -20});
        int playerFire = s.frame(bounds, playerBody, null, new int[] {s.module(284, 0, 28, 40), 0, -14, -20});
        int playerHurt = s.frame(bounds, playerBody, null, new int[] {s.module(312, 0, 28, 40), 0, -14, -20});
        int shot = s.frame(bounds, null, new int[] {-3, -8, 3, 8}, new int[] {s.module(340, 0, 6, 16), 0, -3, -8});
        int ball = s.frame(bounds, null, new int[] {-6, -6, 6, 6}, new int[] {s.module(340, 20, 12, 12), 0, -6, -6});
        // Sequence n: the rows take 8 waiting, 12 aiming, 13 firing (level 1) and 10, 14, 15
        // (level 2), 24 and 25 hit, 20 sinking; the player 9 idle, 16 firing, 19 and 26 hurt;
        // the shots 23 (the player's) and 21 (the rows'); the rest show a row.
        for (int n = 0; n <= 26; n++)
        {
            if (n == 8)
                s.sequence("row 1", 4, rowFrame[0]);
            else if (n == 12)
                s.sequence("row 1 aim", 4, rowFrame[1]);
            else if (n == 13)
                s.sequence("row 1 fire", 2, rowFrame[2], 2, rowFrame[1]);
            else if (n == 10)
                s.sequence("row 2", 4, rowFrame[3]);
            else if (n == 14)
                s.sequence("row 2 aim", 4, rowFrame[4]);
            else if (n == 15)
                s.sequence("row 2 fire", 2, rowFrame[5], 2, rowFrame[4]);
            else if (n == 24 || n == 25)
                s.sequence("row hit", 2, rowFrame[6], 2, n == 24 ? rowFrame[0] : rowFrame[3]);
            else if (n == 20)
                s.sequence("row sinking", 4, rowFrame[7]);
            else if (n == 9)
                s.sequence("player", 4, playerIdle);
            else if (n == 16)
                s.sequence("player fire", 3, playerFire, 3, playerIdle);
            else if (n == 19 || n == 26)
                s.sequence("player hurt", 3, playerHurt, 3, playerIdle, 3, playerHurt);
            else if (n == 23)
                s.sequence("shot", 4, shot);
            else if (n == 21)
                s.sequence("row shot", 4, ball);
            else
                s.sequence("row", 4, rowFrame[0]);
        }
        s.write(96);

        // Sheet 431: a log (brown) and the log broken by the player (grey).
        BufferedImage logs = Gen.image(40, 32);
        Gen.rect(logs, 0xFF805020, 0, 0, 40, 14);
        Gen.rect(logs, 0xFFA0A0A0, 0, 18, 16, 14);
        Gen.rect(logs, 0xFFA0A0A0, 24, 18, 16, 14);
        Gen.save(logs, "img/431.png");
        Gen.Sprite log = new Gen.Sprite(431);
        int[] logBox = {-20, -7, 20, 7};
        log.sequence("log", 4, log.frame(bounds, null, logBox, new int[] {log.module(0, 0, 40, 14), 0, -20, -7}));
        log.sequence("log hit", 4, log.frame(bounds, null, logBox, new int[] {log.module(0, 18, 40, 14), 0, -20, -7}));
        log.write(137);

        // Sheet 432: the hit marker's three frames, a growing yellow burst.
        BufferedImage burst = Gen.image(72, 28);
        Gen.oval(burst, 0xFFFFF080, 8, 8, 12, 12);
        Gen.oval(burst, 0xFFFFE040, 28, 4, 20, 20);
        Gen.oval(burst, 0xC0FFC020, 48, 0, 24, 28);
        Gen.save(burst, "img/432.png");
        Gen.Sprite marker = new Gen.Sprite(432);
        marker.sequence("hit", 1, marker.frame(bounds, null, null, new int[] {marker.module(0, 0, 28, 28), 0, -14, -14}),
                1, marker.frame(bounds, null, null, new int[] {marker.module(28, 0, 20, 28), 0, -10, -14}),
                1, marker.frame(bounds, null, null, new int[] {marker.module(48, 0, 24, 28), 0, -12, -14}));
        marker.write(86);
    }

    // ---- dice ----

    static void dice() throws IOException
    {
        Gen.box(107, 76, 18, 0xFF305080, "玩家");
        // The frame's corner, drawn turned at the four corners of the title panel.
        BufferedImage corner = Gen.image(12, 12);
        Gen.rect(corner, 0xFFF8BA68, 0, 0, 12, 3);
        Gen.rect(corner, 0xFFF8BA68, 0, 0, 3, 12);
        Gen.save(corner, "img/128.png");
        BufferedImage digits = Gen.image(100, 14);
        for (int i = 0; i < 10; i++)
            Gen.word(digits, String.valueOf(i), 0xFFFFE040, i * 10, 0, 10, 14, 14);
        Gen.save(digits, "img/196.png");
        // The score bar: the dice screen shows its part from x 70, one fifth wide.
        BufferedImage score = Gen.image(100, 12);
        Gen.rect(score, 0xFF40C040, 0, 0, 100, 12);
        Gen.save(score, "img/257.png");
        // The table's right half (drawn turned for the left one) and the bet panel's.
        Gen.box(293, 150, 150, 0xFF206030, null);
        BufferedImage bet = Gen.image(100, 80);
        Gen.rect(bet, 0xF0403020, 0, 0, 100, 80);
        Gen.rect(bet, 0xFFF8BA68, 0, 0, 100, 2);
        Gen.rect(bet, 0xFFF8BA68, 98, 0, 2, 80);
        Gen.rect(bet, 0xFFF8BA68, 0, 78, 100, 2);
        Gen.word(bet, "赌注", 0xFFFFFFFF, 0, 2, 40, 16, 14);
        Gen.save(bet, "img/295.png");
        BufferedImage timer = Gen.image(40, 40);
        Gen.oval(timer, 0xFFE0E0E0, 0, 0, 40, 40);
        Gen.word(timer, "时", 0xFF000000, 0, 0, 40, 40, 16);
        Gen.save(timer, "img/296.png");
        Gen.box(297, 60, 80, 0xFF3050D0, "你");
        Gen.box(298, 60, 80, 0xFFB03030, "庄家");
        BufferedImage coin = Gen.image(18, 18);
        Gen.oval(coin, 0xFFF0C030, 0, 0, 18, 18);
        Gen.save(coin, "img/299.png");
        Gen.box(300, 60, 40, 0xFF602010, null);
        Gen.box(301, 64, 60, 0xFF503020, null);
        Gen.box(303, 80, 20, 0xFF205080, "骰子");
        // Bottom buttons, one row each: left (-6), middle (-5), right (-7).
        BufferedImage bottom = Gen.image(52, 60);
        String[] bottomWords = {"下注", "掷骰", "弃牌"};
        for (int i = 0; i < 3; i++)
            Gen.word(bottom, bottomWords[i], 0xFFFFFFFF, 0, i * 20, 52, 20, 16);
        Gen.save(bottom, "img/304.png");
        // Title buttons, one 17 px row each: start, rules, exit.
        BufferedImage title = Gen.image(86, 51);
        String[] titleWords = {"开始", "规则", "退出"};
        int[] titleColours = {0xFF308030, 0xFF305080, 0xFF803030};
        for (int i = 0; i < 3; i++)
        {
            Gen.rect(title, titleColours[i], 0, i * 17, 86, 17);
            Gen.word(title, titleWords[i], 0xFFFFFFFF, 0, i * 17, 86, 17, 15);
        }
        Gen.save(title, "img/312.png");
        BufferedImage logo = Gen.image(112, 40);
        Gen.rect(logo, 0xFFB03030, 0, 0, 112, 40);
        Gen.word(logo, "掷骰子", 0xFFFFFFFF, 0, 0, 112, 40, 16);
        Gen.save(logo, "img/313.png");

        // Sheet 433: one chip; sequence k is a stack of k + 1 chips.
        BufferedImage chip = Gen.image(20, 8);
        Gen.oval(chip, 0xFFE0C030, 0, 0, 20, 8);
        Gen.rect(chip, 0xFFA08010, 8, 3, 4, 2);
        Gen.save(chip, "img/433.png");
        Gen.Sprite chips = new Gen.Sprite(433);
        int one = chips.module(0, 0, 20, 8);
        for (int k = 0; k < 10; k++)
        {
            int[][] pieces = new int[k + 1][];
            for (int i = 0; i <= k; i++)
                pieces[i] = new int[] {one, 0, -10, -8 - i * 3};
            chips.sequence("stack " + (k + 1), 4, chips.frame(new int[] {-10, -40, 10, 0}, null, null, pieces));
        }
        chips.write(138);

        // Sheet 434: add (green +) and remove (red -), each plain and pressed (lighter).
        BufferedImage buttons = Gen.image(144, 36);
        int[] buttonColours = {0xFF308030, 0xFFB03030, 0xFF60D060, 0xFFF06060};
        for (int i = 0; i < 4; i++)
        {
            Gen.oval(buttons, buttonColours[i], i * 36, 0, 36, 36);
            Gen.word(buttons, i % 2 == 0 ? "+" : "-", 0xFFFFFFFF, i * 36, 0, 36, 36, 16);
        }
        Gen.save(buttons, "img/434.png");
        Gen.Sprite chipButtons = new Gen.Sprite(434);
        // Sequences 0 add, 1 remove, 2 add pressed, 3 remove pressed; each drawn over its hit
        // square of the bet panel (add at its foot's x - 25, remove at x - 13, both 40 px high).
        for (int i = 0; i < 4; i++)
        {
            int dx = i % 2 == 0 ? -25 : -13;
            int dy = i % 2 == 0 ? -40 : -30;
            chipButtons.sequence(i % 2 == 0 ? "add" : "remove", i < 2 ? 8 : 2,
                    chipButtons.frame(new int[] {-30, -40, 30, 10}, null, null, new int[] {chipButtons.module(i * 36, 0, 36, 36), 0, dx, dy}));
        }
        chipButtons.write(139);

        // Sheet 435: the faces 1-6 as pips, the player's (white, 40 px) and the dealer's (red,
        // 30 px), and the unrolled die (grey, a "?").
        BufferedImage faces = Gen.image(280, 70);
        for (int f = 0; f < 6; f++)
        {
            face(faces, f * 40, 0, 40, 0xFFF0F0F0, 0xFF000000, f + 1);
            face(faces, f * 40, 40, 30, 0xFFD04040, 0xFFFFFFFF, f + 1);
        }
        Gen.rect(faces, 0xFF909090, 240, 0, 40, 40);
        Gen.word(faces, "?", 0xFFFFFFFF, 240, 0, 40, 40, 16);
        Gen.save(faces, "img/435.png");
        Gen.Sprite dice = new Gen.Sprite(435);
        int[] dieBounds = {-20, -50, 25, 0};
        int[] player = new int[6];
        int[] dealer = new int[6];
        for (int f = 0; f < 6; f++)
        {
            player[f] = dice.frame(dieBounds, null, null, new int[] {dice.module(f * 40, 0, 40, 40), 0, -15, -50});
            dealer[f] = dice.frame(dieBounds, null, null, new int[] {dice.module(f * 40, 40, 30, 30), 0, -15, -30});
        }
        int unrolled = dice.frame(dieBounds, null, null, new int[] {dice.module(240, 0, 40, 40), 0, -15, -50});
        for (int n = 0; n < 18; n++)
        {
            if (n < 6)
                dice.sequence("player " + (n + 1), 10, player[n]);
            else if (n >= 12)
                dice.sequence("dealer " + (n - 11), 10, dealer[n - 12]);
            else
                dice.sequence("unrolled", 10, unrolled);
        }
        dice.write(140);
    }

    /** A die face of size px at (x, y) with n pips. */
    static void face(BufferedImage img, int x, int y, int size, int argb, int pip, int n)
    {
        Gen.rect(img, argb, x + 1, y + 1, size - 2, size - 2);
        int[][] at = {{}, {4}, {0, 8}, {0, 4, 8}, {0, 2, 6, 8}, {0, 2, 4, 6, 8}, {0, 2, 3, 5, 6, 8}};
        int cell = size / 3;
        int dot = size / 5;
        for (int i = 0; i < at[n].length; i++)
        {
            int col = at[n][i] % 3;
            int row = at[n][i] / 3;
            Gen.oval(img, pip, x + col * cell + (cell - dot) / 2, y + row * cell + (cell - dot) / 2, dot, dot);
        }
    }

    // ---- the swamp map ----

    static void swamp() throws IOException
    {
        int[][] cells = World.area(23, 60, World.WATER);
        World.fill(cells, 0, 0, 2, 60, World.FIELD);
        World.fill(cells, 21, 0, 2, 60, World.FIELD);
        for (int r = 4; r < 60; r += 9)
            World.fill(cells, 3 + r % 15, r, 2, 1, World.FIELD);
        World.writeMap("3", cells);
    }
}
