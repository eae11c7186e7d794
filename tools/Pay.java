import java.awt.image.BufferedImage;

/**
 * The purchases' placeholder art, run from the project's top folder after Gen is compiled:
 *   javac -d target/tools tools/*.java && java -cp target/tools Pay
 * writes fenxiangtubiao.png, the QQ game-centre channel's icon (RalvoRioPayment): one blue disc.
 */
public class Pay
{
    public static void main(String[] args) throws Exception
    {
        BufferedImage icon = Gen.image(48, 48);
        Gen.oval(icon, 0xFF2F6FD0, 0, 0, 48, 48);
        Gen.word(icon, "QQ", 0xFFFFFFFF, 0, 0, 48, 48, 16);
        Gen.save(icon, "fenxiangtubiao.png");
    }
}
