package cyraria.guard.game;

import javax.microedition.lcdui.Graphics;

/**
 * A mini-game hosted by the in-game scene (GameScene2.openScreen). The scene passes its input on
 * and calls paint once per frame; the mini-game reports its end to Game.scene.currentScript with
 * code 300.
 */
public interface Screen
{
    void keyPressed(int keyCode);

    void keyReleased(int keyCode);

    void pointerPressed(int x, int y);

    void pointerReleased(int x, int y);

    boolean pointerDragged(int startX, int startY, int endX, int endY);

    void paint(Graphics g);

    void destroy();

    void setMode(int mode);
}
