import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The asset generator's shared part, run from the project's top folder (it needs Debian's
 * fonts-wqy-zenhei):
 *   javac -d target/tools tools/*.java && java -cp target/tools Gen
 * writes txt.dat from tools/texts/*.txt (lines "id TAB text", \n for a line break) and font.dat
 * with a glyph for every character of those texts, the scripts, the sources and the generators.
 * The other generators (java -cp target/tools NAME) write the placeholder art and data of a part
 * of the game with the pieces here: plain images (one solid shape, a word on it) and sprites.
 */
public class Gen
{
    static final String ASSETS = "src/main/assets/";
    static final String FONT = "/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc";

    public static void main(String[] args) throws Exception
    {
        texts();
        font();
    }

    // ---- plain images ----

    static BufferedImage image(int w, int h)
    {
        return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    }

    static void rect(BufferedImage img, int argb, int x, int y, int w, int h)
    {
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(argb, true));
        g.fillRect(x, y, w, h);
        g.dispose();
    }

    static void oval(BufferedImage img, int argb, int x, int y, int w, int h)
    {
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(argb, true));
        g.fillOval(x, y, w, h);
        g.dispose();
    }

    /** Draws word centred in the w by h cell at (x, y), size px high. */
    static void word(BufferedImage img, String word, int argb, int x, int y, int w, int h, int size)
    {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(font(size));
        g.setColor(new Color(argb, true));
        int tw = g.getFontMetrics().stringWidth(word);
        g.drawString(word, x + (w - tw) / 2, y + (h + size) / 2 - size / 8);
        g.dispose();
    }

    static void save(BufferedImage img, String path) throws IOException
    {
        File file = new File(ASSETS + path);
        file.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(img, "png", file);
    }

    static byte[] png(BufferedImage img) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** img/ID.png: a w by h box of one colour with word (may be null) on it in white. */
    static BufferedImage box(int id, int w, int h, int argb, String word) throws IOException
    {
        BufferedImage img = image(w, h);
        rect(img, argb, 0, 0, w, h);
        if (word != null)
            word(img, word, 0xFFFFFFFF, 0, 0, w, h, Math.min(16, h));
        save(img, "img/" + id + ".png");
        return img;
    }

    static Font font(int size)
    {
        try
        {
            return Font.createFont(Font.TRUETYPE_FONT, new File(FONT)).deriveFont((float)size);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    // ---- sprites: sprite/ID.spr, an ImageSet record and the TileMap sections ----

    /**
     * One image, modules (regions of it), frames (modules placed about the sprite's foot, with an
     * optional body box and attack box) and named sequences of (duration, frame).
     */
    static class Sprite
    {
        int imageId;
        List<int[]> modules = new ArrayList<int[]>();
        List<int[][]> frames = new ArrayList<int[][]>();
        List<Object[]> sequences = new ArrayList<Object[]>();

        Sprite(int imageId)
        {
            this.imageId = imageId;
        }

        /** A region of the image; returns its index. */
        int module(int x, int y, int w, int h)
        {
            modules.add(new int[] {x, y, w, h});
            return modules.size() - 1;
        }

        /**
         * A frame: bounds {x1,y1,x2,y2}, body box and attack box (null for none), then
         * {module, transform, dx, dy} per piece; returns its index.
         */
        int frame(int[] bounds, int[] body, int[] attack, int[]... pieces)
        {
            int[][] f = new int[3 + pieces.length][];
            f[0] = bounds;
            f[1] = body;
            f[2] = attack;
            System.arraycopy(pieces, 0, f, 3, pieces.length);
            frames.add(f);
            return frames.size() - 1;
        }

        /** A sequence of {duration, frame} pairs. */
        void sequence(String name, int... durationFrame)
        {
            sequences.add(new Object[] {name, durationFrame});
        }

        void write(int id) throws IOException
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(String.valueOf(id));
            out.writeByte(1);
            out.writeShort(imageId);
            out.writeBoolean(false);
            out.writeShort(modules.size());
            for (int[] m : modules)
                for (int v : m)
                    out.writeShort(v);
            out.writeShort(frames.size());
            for (int[][] f : frames)
            {
                for (int v : f[0])
                    out.writeShort(v);
                for (int b = 1; b <= 2; b++)
                {
                    out.writeBoolean(f[b] != null);
                    if (f[b] != null)
                        for (int v : f[b])
                            out.writeShort(v);
                }
                out.writeShort(f.length - 3);
                for (int p = 3; p < f.length; p++)
                {
                    out.writeShort(f[p][0]);
                    out.writeByte(f[p][1]);
                    out.writeShort(f[p][2]);
                    out.writeShort(f[p][3]);
                }
            }
            out.writeShort(sequences.size());
            for (Object[] s : sequences)
            {
                out.writeUTF((String)s[0]);
                int[] df = (int[])s[1];
                out.writeShort(df.length / 2);
                for (int i = 0; i < df.length; i += 2)
                {
                    out.writeByte(df[i]);
                    out.writeShort(df[i + 1]);
                }
            }
            Gen.write("sprite/" + id + ".spr", bytes.toByteArray());
        }
    }

    static void write(String path, byte[] data) throws IOException
    {
        File file = new File(ASSETS + path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }

    // ---- texts and font ----

    static TreeMap<Integer, String> readTexts() throws IOException
    {
        TreeMap<Integer, String> texts = new TreeMap<Integer, String>();
        File[] files = new File("tools/texts").listFiles();
        java.util.Arrays.sort(files);
        for (File file : files)
        {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
            {
                int tab = line.indexOf('\t');
                if (tab > 0)
                    texts.put(Integer.valueOf(line.substring(0, tab)), line.substring(tab + 1).replace("\\n", "\n"));
            }
        }
        return texts;
    }

    /** txt.dat: a short length, then the chars, and (key, offset, length) per text, keys sorted. */
    static void texts() throws IOException
    {
        TreeMap<Integer, String> texts = readTexts();
        StringBuilder pool = new StringBuilder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (String t : texts.values())
            pool.append(t);
        out.writeShort(pool.length());
        out.writeChars(pool.toString());
        out.writeShort(texts.size());
        int offset = 0;
        for (java.util.Map.Entry<Integer, String> e : texts.entrySet())
        {
            out.writeShort(e.getKey());
            out.writeShort(offset);
            out.writeShort(e.getValue().length());
            offset += e.getValue().length();
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream f = new DataOutputStream(file);
        f.writeShort(bytes.size());
        f.write(bytes.toByteArray());
        write("txt.dat", file.toByteArray());
    }

    static void collect(File dir, TreeSet<Character> chars) throws IOException
    {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File file : files)
        {
            if (file.isDirectory())
                collect(file, chars);
            else if (file.getName().endsWith(".java") || file.getName().endsWith(".txt") || dir.getPath().contains("script"))
            {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                // \\uXXXX escapes in the sources count as their characters.
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\\\u([0-9A-Fa-f]{4})").matcher(text);
                while (m.find())
                    chars.add(Character.valueOf((char)Integer.parseInt(m.group(1), 16)));
                for (int i = 0; i < text.length(); i++)
                    if (text.charAt(i) > 0x7F)
                        chars.add(Character.valueOf(text.charAt(i)));
            }
        }
    }

    /**
     * font.dat: 16x16 glyphs for the characters above 0x7F, 8x16 for printable ASCII, one bit a
     * pixel, codes sorted.
     */
    static void font() throws IOException
    {
        TreeSet<Character> chars = new TreeSet<Character>();
        for (char c = 0x20; c < 0x7F; c++)
            chars.add(Character.valueOf(c));
        collect(new File("src/main/java"), chars);
        collect(new File(ASSETS + "script"), chars);
        collect(new File("tools"), chars);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        List<Character> list = new ArrayList<Character>();
        Font font = font(16);
        for (Character c : chars)
            if (c.charValue() < 0x7F || font.canDisplay(c.charValue()))
                list.add(c);
        out.writeShort(list.size());
        out.writeByte(16);
        out.writeByte(16);
        out.writeShort(32);
        out.writeByte(8);
        out.writeByte(16);
        out.writeShort(16);
        out.writeInt(0);
        for (Character c : list)
        {
            int w = c.charValue() > 0x7F ? 16 : 8;
            BufferedImage img = new BufferedImage(w, 16, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            g.setFont(font(c.charValue() > 0x7F ? 15 : 14));
            g.setColor(Color.WHITE);
            g.drawString(String.valueOf(c), c.charValue() > 0x7F ? 0 : 1, 13);
            g.dispose();
            out.writeShort(c.charValue());
            int bit = 0;
            int acc = 0;
            for (int y = 0; y < 16; y++)
            {
                for (int x = 0; x < w; x++)
                {
                    acc = acc << 1 | ((img.getRGB(x, y) >>> 24) > 127 ? 1 : 0);
                    if (++bit == 8)
                    {
                        out.writeByte(acc);
                        bit = 0;
                        acc = 0;
                    }
                }
            }
        }
        write("font.dat", bytes.toByteArray());
    }
}
