/*
 * Shows a startup prompt with a title and two labels, then hands off to the main menu. The
 * constructor fetches text entries 0 to 2 and lays the labels along the bottom edge. Key presses
 * and taps both lead to confirm or cancel, which pop this canvas, record the answer in the shared
 * SoundManager and push a fresh MainMenuScreen.
 */
package cyraria.guard.game;

import javax.microedition.lcdui.Graphics;

public class ConfirmScreen extends BaseCanvas {
    SoundManager sound;    //共享数据
    char[] title;        //标题
    char[] okLabel;    //确定指令
    char[] cancelLabel;    //取消指令
    BitmapFont renderer;
    int buttonY;            //按钮Y轴
    int okX;            //确定按钮X轴
    int cancelX;        //取消按钮X轴

    public ConfirmScreen()
    {
        // Visible, so painting starts at this screen; it takes input until confirm or cancel closes it.
        super.visible = true;

        sound = SoundManager.getInstance();
        TextTable textTable = TextTable.getInstance();
        title = textTable.getChars((short) 0);
        okLabel = textTable.getChars((short) 1);
        cancelLabel = textTable.getChars((short) 2);
        renderer = BitmapFont.getInstance();
        // Labels sit 2 px above the bottom with 16 px allowed for their height; the cancel label
        // is right-aligned by its measured width with a 2 px margin.
        buttonY = screenHeight - 2 - 16;
        okX = 2;
        cancelX = screenWidth - 2 - renderer.measureText(cancelLabel);
        ImageCache.init();

    }

    private void confirm()//确认指令
    {
        MainCanvas.popCanvas();
        sound.confirmed = true;
        MainMenuScreen next = new MainMenuScreen();//下一段动画
        MainCanvas.pushCanvas(next);
        next.openBanner();
    }


    private void drawLabels(Graphics g)//绘制文字
    {
        renderer.drawCharsAt(g, okLabel, 0, okLabel.length, okX, buttonY);
        renderer.drawCharsAt(g, cancelLabel, 0, cancelLabel.length, cancelX, buttonY);
    }

    private void cancel() {
        MainCanvas.popCanvas();
        sound.confirmed = false;
        // Cancel also turns the shared volume (choice) down to 0, which confirm leaves alone.
        sound.choice = 0;
        MainMenuScreen next = new MainMenuScreen();
        MainCanvas.pushCanvas(next);
        next.openBanner();
    }


    @Override
    public void paint(Graphics g)
    {
        ImageUtil.drawBackground(g, 0);
        // 16777215 is 0xFFFFFF, white.
        g.setColor(16777215);//设置打印颜色
        ImageUtil.drawText(g, title, 100, 280);//绘制标题
        drawLabels(g);
    }

    @Override
    public void onKeyPressed(int keyCode) {
        switch (keyCode) {
            case -6:
                confirm();
                break;
            case -7:
                cancel();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPointerPressed(int x, int y) {
        // Hit boxes start 5 px above the label and are 21 px tall, e.g. buttonY 302 gives a box
        // from y 297; the OK box starts at okX, while the cancel box also reaches 5 px further
        // left.
        if (Game.hitTest(x, y, okX, buttonY - 5, renderer.measureText(okLabel) + 5, 21)) {
            confirm();
            return;
        }

        if (Game.hitTest(x, y, cancelX - 5, buttonY - 5, renderer.measureText(cancelLabel) + 5, 21)) {
            cancel();
        }

    }


}
