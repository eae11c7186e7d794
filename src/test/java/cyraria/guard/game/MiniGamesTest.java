package cyraria.guard.game;

import static cyraria.guard.game.Host.key;
import static cyraria.guard.game.Host.run;
import static cyraria.guard.game.Host.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import cyraria.guard.J2meTestRunner;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The two mini-games, opened the way the village's people open them: a talk script's step
 * "game shooter|dice", run in a new game reached from the main menu.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class MiniGamesTest
{
    interface Until
    {
        boolean done();
    }

    private static boolean waitFor(Until until, long ms) throws InterruptedException
    {
        long end = System.currentTimeMillis() + ms;
        while (!until.done() && System.currentTimeMillis() < end)
            run(50);
        return until.done();
    }

    /** A touch held over a frame or two, so the screen's paint sees it. */
    private static void tap(int x, int y) throws InterruptedException
    {
        touch(MotionEvent.ACTION_DOWN, x, y);
        run(150);
        touch(MotionEvent.ACTION_UP, x, y);
        run(300);
    }

    /** Start, sound prompt, main menu, new game (a tap on its row), the opening closed. */
    private static GameScene2 newGame() throws Exception
    {
        Host.longSounds();
        // The program's statics outlive a test (a purchase panel, the map of a game not left); it
        // starts anew.
        Game.smsGuard = null;
        Game.map = null;
        Robolectric.buildActivity(Game.class).setup();
        assertTrue(waitFor(new Until()
        {
            public boolean done()
            {
                return MainCanvas.stackSize > 0 && MainCanvas.canvasStack[MainCanvas.stackSize - 1] instanceof ConfirmScreen;
            }
        }, 8000));
        key(KeyEvent.KEYCODE_SOFT_LEFT);
        assertTrue(waitFor(new Until()
        {
            public boolean done()
            {
                BaseCanvas top = MainCanvas.canvasStack[MainCanvas.stackSize - 1];
                return top instanceof MainMenuScreen && ((MainMenuScreen)top).menuCounter >= 147;
            }
        }, 45000));
        tap(70, 150);
        assertTrue(waitFor(new Until()
        {
            public boolean done()
            {
                return Game.scene != null && Game.scene.dialogBox.isActive();
            }
        }, 5000));
        // The notice takes keys once it has opened.
        run(700);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(waitFor(new Until()
        {
            public boolean done()
            {
                return Game.currentScript == null && Game.map != null;
            }
        }, 5000));
        return Game.scene;
    }

    /** Runs a talk script as Hero.interactNearby does and answers its question yes. */
    private static void talk(String name) throws InterruptedException
    {
        Script script = new Script(name);
        Game.currentScript = script;
        script.start();
        run(300);
        assertTrue(Game.scene.dialogBox.isActive());
        key(KeyEvent.KEYCODE_SOFT_LEFT);
    }

    @Test
    public void boatmanShooterRunsBothLevelsWithARevivePromptThenGamblerDiceSettlesTheBet() throws Exception
    {
        final GameScene2 scene = newGame();
        int gold = Game.hero.getGold();
        talk("boatman");
        assertTrue(waitFor(new Until()
        {
            public boolean done()
            {
                return scene.screen instanceof GameScreen;
            }
        }, 3000));
        GameScreen first = (GameScreen)scene.screen;
        assertEquals(3, Game.map.mapId);
        // The frame loop at full speed for the levels' 900 and 1200 frames.
        java.lang.reflect.Field interval = MainCanvas.class.getDeclaredField("frameIntervalMs");
        interval.setAccessible(true);
        interval.setInt(null, 1);

        // Defeat brings the revive prompt; yes revives for free while the story is locked. The
        // prompt takes keys once it has opened.
        Game.hero.hp = 0;
        assertTrue(waitFor(new Until()
        {
            public boolean done()
            {
                PopupMenu dialog = ((GameScreen)scene.screen).dialog;
                return dialog.isActive() && !dialog.animating;
            }
        }, 3000));
        assertEquals(8, first.dialog.eventCode);
        first.keyPressed(-6);
        assertEquals(Game.hero.maxHp, Game.hero.hp);
        assertTrue(Game.hero.invincible);

        // Fire from the pad's button, then by the fire key: the shooter repeats a released key
        // until the next press.
        tap(BaseCanvas.screenWidth - 75, BaseCanvas.screenHeight - 55);
        key(KeyEvent.KEYCODE_DPAD_CENTER);

        // The first level reports 300: the script goes on to its notice, then the second level.
        assertTrue(waitFor(new Until()
        {
            public boolean done()
            {
                if (scene.screen instanceof GameScreen && ((GameScreen)scene.screen).dialog.isActive())
                    ((GameScreen)scene.screen).keyPressed(-6);
                return scene.screen == null && scene.dialogBox.isActive();
            }
        }, 120000));
        assertEquals(300, Game.getVar("result"));
        // The notice takes keys once it has opened.
        run(700);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(waitFor(new Until()
        {
            public boolean done()
            {
                return scene.screen instanceof GameScreen;
            }
        }, 3000));
        assertEquals(2, ((GameScreen)scene.screen).stage);
        assertTrue(waitFor(new Until()
        {
            public boolean done()
            {
                if (scene.screen instanceof GameScreen && ((GameScreen)scene.screen).dialog.isActive())
                    ((GameScreen)scene.screen).keyPressed(-6);
                return scene.screen == null && scene.dialogBox.isActive();
            }
        }, 150000));
        // Back in the village with the boatman's reward.
        assertEquals(1, Game.map.mapId);
        assertEquals(gold + 500, Game.hero.getGold());
        interval.setInt(null, 100);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        run(500);

        // The gambler lends 300 the first time, then the dice game's title.
        Game.hero.spendGold(Game.hero.getGold());
        talk("gambler");
        assertTrue(waitFor(new Until()
        {
            public boolean done()
            {
                return scene.screen instanceof DiceGameScreen;
            }
        }, 3000));
        final DiceGameScreen dice = (DiceGameScreen)scene.screen;
        assertEquals(300, Game.hero.getGold());

        // A gold purchase answered inside the game (BigSmsGuard mode 4 calls run(200)) leaves
        // the game open and the script waiting.
        Script script = scene.currentScript;
        script.run(200, 0, null);
        run(300);
        assertSame(dice, scene.screen);
        assertTrue(script.waiting);

        // The title's start, the bet (a chip of 100 each frame the + is held; no to the offer of
        // gold if it took all 300), the roll and a reroll of no die.
        tap(240, 147);
        tap(47, 300);
        tap(305, 89);
        tap(405, 188);
        tap(244, 170);
        tap(232, 300);
        run(2500);
        tap(232, 300);
        assertEquals(score(dice.playerDie1, dice.playerDie2, dice.playerDie3, 0), dice.playerScore);
        assertEquals(score(dice.dealerDie1, dice.dealerDie2, dice.dealerDie3, 12), dice.dealerScore);
        int player = dice.playerScore;
        int dealer = dice.dealerScore;

        // The result notice at the countdown's frame 60, then the settlement and the play-again
        // question.
        run(7000);
        assertTrue(dice.dialog.isActive());
        tap(240, 160);
        assertTrue(waitFor(new Until()
        {
            public boolean done()
            {
                return dice.dialog.isActive() && dice.dialog.eventCode == 11;
            }
        }, 5000));
        int won = Game.hero.getGold() - 300;
        assertEquals(0, won % 100);
        assertEquals(player > dealer ? 1 : player < dealer ? -1 : 0, Integer.signum(won));

        // No: the game reports 300 and the gambler says goodbye.
        dice.stop();
        assertTrue(waitFor(new Until()
        {
            public boolean done()
            {
                return scene.screen == null && scene.dialogBox.isActive();
            }
        }, 3000));
        assertEquals(300, Game.getVar("result"));
    }

    @Test
    public void shooterKeepsItsShotsToTheirSlotsAndAGoneRowNeitherTakesAShotNorBlocksThePlayer() throws Exception
    {
        newGame();
        // The test paints the shooter on its own thread; the frame loop, which paints the same
        // map, ends first.
        Host.stopFrameLoop();
        GameScreen shooter = new GameScreen();
        // A tall screen: shots, fired 130 px above the player, fly long, and the fire key let go
        // keeps firing.
        shooter.screenHeight = 854;
        shooter.setMode(0);
        shooter.keyReleased(-5);
        Graphics g = Image.createImage(480, 854).getGraphics();
        for (int i = 0; i < 400; i++)
            shooter.paint(g);

        // A rising row gone through the top (state 6), a shot and the player under it.
        shooter.setMode(0);
        int x = shooter.originX + 152;
        int[][] rows = (int[][])field("rowData").get(shooter);
        rows[0] = new int[] {1000, x, -20, 1, 0, 0, 6, 0};
        shooter.units[0].seqId = 8;
        field("rowCount").setInt(shooter, 1);
        int[][] shots = (int[][])field("blockData").get(shooter);
        shots[0] = new int[] {x, -20, 3, 0, 0, 0, 0};
        shooter.blockSprites[0].seqId = 23;
        field("blockCount").setInt(shooter, 1);
        shooter.updateAll();
        assertEquals(1, field("blockCount").getInt(shooter));
        assertEquals(6, rows[0][6]);
        field("playerX").setInt(shooter, x);
        field("playerY").setInt(shooter, 10);
        java.lang.reflect.Method hits = GameScreen.class.getDeclaredMethod("checkPlayerHits");
        hits.setAccessible(true);
        hits.invoke(shooter);
        assertEquals(10, field("playerY").getInt(shooter));
        shooter.destroy();
    }

    private static java.lang.reflect.Field field(String name) throws Exception
    {
        java.lang.reflect.Field field = GameScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * The rule the dice game states: a triple scores 10000 and up, a straight 5000 and up, a
     * pair its face times 100 plus the odd die, the rest the sum; faces are the bits 1 to 32.
     */
    private static int score(AnimatedSprite a, AnimatedSprite b, AnimatedSprite c, int first)
    {
        int[] v = {1 << a.seqId - first, 1 << b.seqId - first, 1 << c.seqId - first};
        int mask = v[0] | v[1] | v[2];
        if (v[0] == v[1] && v[1] == v[2])
            return 10000 + v[0];
        if (v[0] == v[1])
            return v[0] * 100 + v[2];
        if (v[0] == v[2])
            return v[0] * 100 + v[1];
        if (v[1] == v[2])
            return v[1] * 100 + v[0];
        for (int i = 0; i < 4; i++)
            if ((mask >> i & 7) == 7)
                return mask + 5000;
        return mask;
    }

    @After
    public void stopFrameLoop() throws Exception
    {
        java.lang.reflect.Field interval = MainCanvas.class.getDeclaredField("frameIntervalMs");
        interval.setAccessible(true);
        interval.setInt(null, 100);
        Host.stopFrameLoop();
    }
}
