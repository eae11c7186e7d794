package cyraria.guard.game;

import static cyraria.guard.game.Host.close;
import static cyraria.guard.game.Host.key;
import static cyraria.guard.game.Host.place;
import static cyraria.guard.game.Host.run;
import static cyraria.guard.game.Host.top;
import static cyraria.guard.game.Host.touch;
import static cyraria.guard.game.Host.waitForTop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
 * The in-game jobs through the program's start: the Game activity, the sound prompt, the main
 * menu's new game or continue, then keys and touches on the canvas.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class WorldTest
{
    /** The program from its start to the main menu. */
    private static MainMenuScreen menu() throws InterruptedException
    {
        Host.longSounds();
        Robolectric.buildActivity(Game.class).setup();
        waitForTop(ConfirmScreen.class, 8000);
        key(KeyEvent.KEYCODE_SOFT_LEFT);
        waitForTop(MainMenuScreen.class, 5000);
        return (MainMenuScreen) top();
    }

    /** 新游戏 on the menu, then the opening notice closed: the start script goes on to the village. */
    private static GameScene2 newGame() throws InterruptedException
    {
        MainMenuScreen menu = menu();
        menu.state = 0;
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        if (Game.hasSave())
            key(KeyEvent.KEYCODE_SOFT_LEFT);
        waitForTop(GameScene2.class, 3000);
        run(800);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        run(300);
        return (GameScene2) top();
    }

    @Test
    public void newGameLoadsTheHeroAndTheStartScriptLoadsTheVillage() throws Exception
    {
        GameScene2 scene = newGame();
        assertEquals("1", Game.map.mapName);
        assertEquals(136, Game.hero.x);
        assertEquals(168, Game.hero.y);
        assertEquals("hero", Game.hero.name);
        assertEquals(1, Game.hero.getLevel());
        assertTrue(Game.hero.hp > 0 && Game.hero.hp == Game.hero.maxHp);
        // The elder, the villager, the merchant, the gambler and the boatman.
        assertEquals(5, World.getInstance().npcCount);
        assertNull(MissionManager.getInstance().getActiveMissionData());
        assertNull(MissionManager.getInstance().findActiveMission());
        assertTrue(scene.isReady());
    }

    @Test
    public void heroWalksByKeysAndTouchPadStopsAtBlockedCellsAndTheCameraFollows() throws Exception
    {
        GameScene2 scene = newGame();
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(144, Game.hero.x);
        assertEquals(3, Game.hero.direction);
        // The pad's up triangle, held for a few frames.
        int y = Game.hero.y;
        touch(MotionEvent.ACTION_DOWN, 90, BaseCanvas.screenHeight - 140);
        run(350);
        touch(MotionEvent.ACTION_UP, 90, BaseCanvas.screenHeight - 140);
        run(150);
        assertTrue(Game.hero.y < y);
        assertEquals(0, Game.hero.direction);
        // Under the house, with house cells above on both sides: up goes nowhere.
        place(88, 100, 0);
        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(88, Game.hero.x);
        assertTrue(Game.hero.y >= 96);
        // The camera keeps the hero in the middle of the 640x480 village.
        place(400, 300, 3);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(Game.hero.x - 240, scene.cameraX);
        assertEquals(Game.hero.y - 160, scene.cameraY);
    }

    @Test
    public void talkShowsTheHintRunsTheChoiceAndGivesTheItemWithItsNotice() throws Exception
    {
        GameScene2 scene = newGame();
        Monster villager = (Monster) World.getInstance().findActor("村民");
        place(192, 168, 3);
        assertTrue(villager.active);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        run(700);
        assertEquals(scene.dialogBox.modeList, scene.dialogBox.state);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1, Game.getVar("result"));
        close();
        run(300);
        assertTrue(new String(scene.dialogBox.textChars).indexOf("金疮药") >= 0);
        assertEquals(3, Game.hero.countItemById((short) 30));
        close();
        run(300);
        assertFalse(scene.dialogBox.isActive());
        assertNull(Game.currentScript);
    }

    @Test
    public void missionIsStartedByTalkAndCompletedByTheTriggerThatChangesTheMap() throws Exception
    {
        GameScene2 scene = newGame();
        place(136, 128, 0);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        close();
        run(700);
        // Yes to the elder's question.
        key(KeyEvent.KEYCODE_SOFT_LEFT);
        assertEquals(400, MissionManager.getInstance().getActiveMissionData()[0]);
        assertEquals(400, MissionManager.getInstance().findActiveMission().missionData[0]);
        assertEquals(200, Game.hero.getGold());
        close();
        // The exit below the path: a trigger cell, whose script loads the field.
        place(136, 200, 1);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        run(300);
        assertEquals("2", Game.map.mapName);
        assertEquals(56, Game.hero.x);
        assertEquals(248, Game.hero.y);
        // The hunter, the skill master and the four monsters.
        assertEquals(6, World.getInstance().npcCount);
        assertNull(MissionManager.getInstance().getActiveMissionData());
        Note note = MissionManager.getInstance().getMission((short) 1);
        assertTrue(note.visible && !note.active);
        assertEquals(2, Game.getVar("m1"));
        close();
        assertFalse(scene.dialogBox.isActive());
    }

    @Test
    public void saveStoneSavesAndContinueRestoresTheGame() throws Exception
    {
        newGame();
        Game.setVar("gift", 1);
        Game.hero.addGold(123);
        MissionManager.getInstance().getMission((short) 1).active = true;
        place(112, 168, 2);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        run(700);
        key(KeyEvent.KEYCODE_SOFT_LEFT);
        assertTrue(Game.hasSave());
        close();
        // Back to the main menu by the right soft key, then 继续游戏.
        key(KeyEvent.KEYCODE_SOFT_RIGHT);
        run(700);
        key(KeyEvent.KEYCODE_SOFT_LEFT);
        waitForTop(MainMenuScreen.class, 5000);
        Game.setVar("gift", 0);
        MissionManager.getInstance().getMission((short) 1).active = false;
        Game.saveSlots = null;
        Game.loadData();
        assertNotNull(Game.saveSlots);
        run(2000);
        MainMenuScreen menu = (MainMenuScreen) top();
        menu.state = 1;
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitForTop(GameScene2.class, 3000);
        run(300);
        assertEquals("1", Game.map.mapName);
        assertEquals(112, Game.hero.x);
        assertEquals(168, Game.hero.y);
        assertEquals(123, Game.hero.getGold());
        assertEquals(1, Game.getVar("gift"));
        assertTrue(MissionManager.getInstance().getMission((short) 1).active);
        assertEquals(5, World.getInstance().npcCount);
        assertEquals(1, World.getInstance().sceneCount);
        assertEquals(3, Game.map.markers.size());
    }

    @Test
    public void popupsDrawOnceStayCentredWaitForTheirKeyAndKeepTheirListWindowOnItsRows() throws Exception
    {
        menu();
        PopupMenu popup = new PopupMenu();
        Graphics g = Image.createImage(480, 320).getGraphics();
        // An anchored notice draws at its anchor alone, one frame a frame.
        popup.showAnchored("anchored".toCharArray(), 20, 20, 200);
        popup.render(g);
        assertEquals(1, popup.tickCount);
        // An item notice after it is centred.
        popup.showItem(true, Game.getItemInfo((short) 30), 0, 3);
        assertFalse(popup.hasAnchor);
        // A notice that waits for the 0 key stays open through frames with no key.
        popup.showWithKey("key 0".toCharArray(), 0);
        for (int i = 0; i < 3; i++)
            popup.render(g);
        popup.update();
        assertTrue(popup.isActive());
        // Eight rows, six in the window: down to the last (rows 2 to 7 show), a tap on the
        // window's fifth row (6), then down to 7 keeps the window on rows 2 to 7.
        popup.showList("12345678".toCharArray(), "list".toCharArray(), new int[] {1, 1, 1, 1, 1, 1, 1, 1});
        for (int i = 0; i < 3; i++)
            popup.render(g);
        for (int i = 0; i < 7; i++)
            popup.handleKey(-2);
        assertEquals(2, popup.scrollOffset);
        popup.onPointer(popup.listX + 10, popup.listY + 12 + popup.contentHeight - 6 * 21 + 4 * 21 + 5);
        assertEquals(6, popup.selectedIndex);
        popup.handleKey(-2);
        assertEquals(7, popup.selectedIndex);
        assertEquals(2, popup.scrollOffset);
        popup.render(g);
    }

    @After
    public void stopFrameLoop()
    {
        Host.stopFrameLoop();
        // The game's statics outlive the test's activity.
        MissionManager.getInstance().resetAll();
        Game.vars.clear();
        Game.map = null;
        Game.currentScript = null;
    }
}
