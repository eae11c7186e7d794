import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes /1.link, the link pages the main menu shows from its right soft key and on leaving
 * (MainMenuScreen.loadPages), zlib-compressed: a u8 page count; per page a u16 length, the PNG
 * bytes, a UTF title and a UTF URL; then a short (skipped), a u8 count and named images: 0.png
 * the menu's corner mark, 1.png the left arrow (mirrored for the right one), 2.png the page dot
 * (top half the current page, bottom half the others), 3.png the bar, one slice per page.
 * Placeholders: solid pages with a word each, URLs under example.com.
 *   javac -d target/tools tools/*.java && java -cp target/tools Link
 */
public class Link
{
    static final int[] COLOURS = { 0xFF2E6B3A, 0xFF2D4E8C, 0xFF8C3D2D };
    static final String[] WORDS = { "森林", "海岸", "山谷" };

    public static void main(String[] args) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(COLOURS.length);
        for (int i = 0; i < COLOURS.length; i++)
        {
            BufferedImage page = Gen.image(300, 150);
            Gen.rect(page, COLOURS[i], 0, 0, 300, 150);
            Gen.word(page, WORDS[i], 0xFFFFFFFF, 0, 0, 300, 150, 32);
            write(out, Gen.png(page));
            out.writeUTF("示例页" + (i + 1) + "：" + WORDS[i]);
            out.writeUTF("http://example.com/page" + (i + 1));
        }
        out.writeShort(0);
        out.writeByte(4);
        BufferedImage corner = Gen.image(64, 24);
        Gen.rect(corner, 0xFFB07A1E, 0, 0, 64, 24);
        Gen.word(corner, "推荐", 0xFFFFFFFF, 0, 0, 64, 24, 16);
        named(out, "0.png", corner);
        BufferedImage arrow = Gen.image(32, 40);
        Gen.rect(arrow, 0xFF5A6E82, 0, 0, 32, 40);
        Gen.word(arrow, "<", 0xFFFFFFFF, 0, 0, 32, 40, 24);
        named(out, "1.png", arrow);
        BufferedImage dot = Gen.image(12, 24);
        Gen.oval(dot, 0xFFFFD040, 0, 0, 12, 12);
        Gen.oval(dot, 0xFF707070, 0, 12, 12, 12);
        named(out, "2.png", dot);
        BufferedImage bar = Gen.image(COLOURS.length * 24, 4);
        for (int i = 0; i < COLOURS.length; i++)
            Gen.rect(bar, COLOURS[i] | 0xFF404040, i * 24, 0, 24, 4);
        named(out, "3.png", bar);
        out.close();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        DeflaterOutputStream zip = new DeflaterOutputStream(packed);
        zip.write(bytes.toByteArray());
        zip.close();
        Gen.write("1.link", packed.toByteArray());
    }

    static void write(DataOutputStream out, byte[] png) throws IOException
    {
        out.writeShort(png.length);
        out.write(png);
    }

    static void named(DataOutputStream out, String name, BufferedImage img) throws IOException
    {
        out.writeUTF(name);
        write(out, Gen.png(img));
    }
}
