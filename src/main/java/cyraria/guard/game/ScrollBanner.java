/*
 * Loading screen that shows a randomly chosen line from a fixed set of text ids, text 4 with a
 * growing tail, and the hero's cell 7 once its images are laid out. start launches one background
 * thread. While running is set, that thread calls Game.world.refresh every half second, but only
 * when paused is set and the world state is 0. running and paused are static, so every instance
 * shares them.
 */
package cyraria.guard.game;

import javax.microedition.lcdui.Graphics;

public class ScrollBanner extends BaseCanvas implements Runnable{
    static boolean running = false;
    static boolean paused = false;
    static int frameLimit = 3;
    int frame;
    int lineIndex;
    BitmapFont painter = null;
    final short[] textIds = new short[]{6, 8, 9, 10, 11, 13, 16, 17, 18, 19, 20, 242, 243, 244};
    char[] chars;
    int textLength;
    int baseY;
    int lineCount;
    char[][] lines;

    public ScrollBanner() {
        TextTable table = TextTable.getInstance();
        this.chars = table.getChars((short)4);
        this.textLength = this.chars.length;
        this.painter = BitmapFont.getInstance();
        this.baseY = BaseCanvas.screenHeight - 42;
        this.visible = true;
        this.lineCount = this.textIds.length;
        this.lines = new char[this.lineCount][];

        for(int i = 0; i < this.lineCount; ++i) {
            this.lines[i] = table.getChars(this.textIds[i]);
        }

        this.pickLine();
    }

    private void pickLine() {
        this.lineIndex = Game.randomInt(0, this.lineCount - 1);
    }

    public void start() {
        if(!running) {
            // The flag is set before the thread starts, so a later start call does not launch
            // another thread.
            running = true;
            new Thread(this).start();
        }

    }

    @Override
    public void paint(Graphics g) {
        ImageUtil.fillScreen(g, 0xFF000000);
        g.setColor(16777215);
        ImageUtil.drawText(g, this.lines[this.lineIndex], 100, 220);
        // As frame cycles from 0 to 3, the count argument runs from textLength - 3 up to
        // textLength, so the end of text 4 appears one character per paint.
        this.painter.drawCharsAt(g, this.chars, 0, this.frame + (this.textLength - frameLimit), 10, this.baseY);
        ++this.frame;
        if(this.frame > frameLimit) {
            this.frame = 0;
        }

        if(Game.hero != null && Game.hero.imagesLaidOut) {
            int x = 30;
            int y = this.baseY - 20;
            // This reuses frame, so the hero's cell advances in step with the text.
            Game.hero.animSet.drawCell(g, 7, this.frame, x, y, Game.hero);
        }

    }

    @Override
    public void update() {
    }

    @Override
    public synchronized void run() {
        while(running) {
            if(paused && Game.world.state == 0) {
                Game.world.refresh();
            }

            try {
                Thread.sleep(500L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
