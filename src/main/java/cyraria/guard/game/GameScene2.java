package cyraria.guard.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The in-game scene (Game.scene): the map, the hero and the world's actors under a camera that
 * follows the hero, the HUD and its message line, the dialog box the scripts and prompts use, the
 * touch pad, and a hosted mini-game (Screen), which takes over paint and input while it runs.
 * It is also the dialog box's host: yes/no answers of the defeat prompt (eventCode 8) and of the
 * gold offer (eventCode 13) and of the leave prompt (9, the right soft key) come back through
 * start and stop.
 */
public class GameScene2 extends BaseCanvas implements Lifecycle
{
    static final int TALK_HINT_SPRITE = 134;
    static final int USE_EFFECT_SPRITE = 133;
    static final int MESSAGE_TIME = 30;

    /** The hero is playing: a run is on and the hero is not defeated. */
    public boolean active;
    /** A run is on; false before it starts and once it has ended. */
    private boolean playing;
    KeyState input = new KeyState();
    PopupMenu dialogBox;
    /** The open popup (the dialog box while it shows), else null. */
    PopupMenu popup;
    BitmapFont textRenderer = BitmapFont.getInstance();
    /** The script waiting for a hosted mini-game's (300) or a purchase's (200) result. */
    Script currentScript;
    /** Fired when a scripted step walk ends. */
    Script pendingEvent;
    Screen screen;
    /** The hosted mini-game has reported its end; it is closed at the next update. */
    boolean screenDone;
    /** A mini-game is hosted; it runs its own music, so MainCanvas leaves the sound alone. */
    boolean screenOpen;

    int cameraX, cameraY;
    boolean loading, scriptRunning, inScene, talkingToNpc, inputLocked, battleStarted;
    boolean cutsceneActive, cutsceneBlocking, fightPaused, optionB;
    /** Hostile monsters act only while this is not 0; a map's fight ends with its boss. */
    int fightMode;
    Monster talker;
    EffectScene activeScene;
    AnimatedSprite talkHint = new AnimatedSprite();
    AnimatedSprite useEffect;
    /** An NPC's message (NpcScript action 17) and the frames its parts stay on the message line. */
    SplitText text;
    int messageFrames;
    int startTime;
    /** Rank titles (index = Hero.rank); the last one is the highest. */
    char[][] labels2;
    /** Ids of the paid items the hero holds (BigSmsGuard.collectPayKeys). */
    short[] payKeys = new short[0];

    private String[] messages = new String[3];
    private int[] messageTimes = new int[3];
    private int[] damage = new int[8];
    private int[] damageX = new int[8], damageY = new int[8], damageTime = new int[8];
    private boolean[] damageCrit = new boolean[8];
    private int flashTime, shakeTime;
    private char[] levelText;
    private String endMessage;
    /** Keys pressed since the last frame began, and those of them let go before a frame saw them. */
    private int keyBits, lateBits;
    private int touchKey;
    private Image padImage, padPressed, fireBase, fireIcon;

    public GameScene2()
    {
        visible = true;
        dialogBox = new PopupMenu();
        dialogBox.host = this;
        String ranks = ImageUtil.readText("/rank.txt");
        String[] lines = Script.split(ranks == null ? "" : ranks, '\n');
        labels2 = new char[lines.length][];
        for (int i = 0; i < lines.length; i++)
            labels2[i] = lines[i].toCharArray();
    }

    /**
     * A new game: the hero from /hero with new-game stats, empty variables and world, then the
     * script "start", which loads the first map.
     */
    public void startNew()
    {
        Game.hero = new Hero();
        Game.hero.loadFromResource("/hero");
        Game.hero.name = "hero";
        Game.hero.resetStats();
        Game.hero.healFull();
        Game.hero.fillMana();
        Game.vars.clear();
        World.getInstance().clear();
        Game.currentScript = null;
        begin();
        Script start = new Script("start");
        Game.currentScript = start;
        start.start();
    }

    /**
     * Continue: the hero's definition from /hero, then everything the save holds.
     */
    public void loadSaved()
    {
        Game.hero = new Hero();
        Game.hero.loadFromResource("/hero");
        try
        {
            World.getInstance().load(Game.saveSlots);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Game.currentScript = null;
        begin();
    }

    private void begin()
    {
        Game.hero.visible = true;
        startTime = MainCanvas.updateCount;
        playing = true;
        active = true;
        loadSprites();
        refreshStatus();
    }

    /**
     * Writes the game into the save record (the script step "save").
     */
    public void saveGame()
    {
        try
        {
            Game.saveSlots = World.getInstance().save();
            Game.saveGame();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The talk hint, the item-use effect and the touch pad's images.
     */
    private void loadSprites()
    {
        ImageCache cache = ImageCache.getInstance();
        if (padImage == null)
        {
            SpriteRegistry.getInstance().load(TALK_HINT_SPRITE, talkHint);
            if (talkHint.animSet != null)
                talkHint.rewind();
            useEffect = new AnimatedSprite();
            SpriteRegistry.getInstance().load(USE_EFFECT_SPRITE, useEffect);
            if (useEffect.animSet != null)
                useEffect.rewind();
            else
                useEffect = null;
            padImage = cache.getImage(252);
            padPressed = cache.getImage(251);
            fireIcon = cache.getImage(253);
            fireBase = cache.getImage(255);
        }
    }

    public void openScreen(Screen screen)
    {
        this.screen = screen;
        screenDone = false;
        screenOpen = true;
        input.reset();
    }

    public void closeScreen()
    {
        if (screen != null)
        {
            screen.destroy();
            screen = null;
        }
        screenDone = false;
        screenOpen = false;
    }

    /**
     * Ends the run: the message is shown, and closing it goes back to the main menu.
     */
    public void switchTo(String message)
    {
        playing = false;
        active = false;
        endMessage = message;
        dialogBox.eventCode = 0;
        dialogBox.showNotice(message.toCharArray());
    }

    private void leave()
    {
        endMessage = null;
        closeScreen();
        World.getInstance().clear();
        if (Game.map != null)
        {
            Game.map.release();
            Game.map = null;
        }
        MainCanvas.popCanvas();
        MainMenuScreen menu = new MainMenuScreen();
        MainCanvas.pushCanvas(menu);
        menu.openBanner();
    }

    public boolean isReady()
    {
        return active && !loading;
    }

    @Override
    public void update()
    {
        // A key let go before a frame saw it stays down for one frame, so a quick press counts.
        for (int i = 0; i < 19; i++)
        {
            if ((lateBits & ~keyBits & 1 << i) != 0)
                input.release(input.indexToKey(i));
        }
        lateBits &= keyBits;
        keyBits = 0;
        if (endMessage != null)
        {
            dialogBox.update();
            if (!dialogBox.isActive())
                leave();
            return;
        }
        if (screen != null && screenDone)
            closeScreen();
        if (screen != null || !playing)
            return;
        Hero hero = Game.hero;
        active = hero.state != 7;
        popup = dialogBox.isActive() ? dialogBox : null;
        Script script = Game.currentScript;
        scriptRunning = script != null && !script.isFinished();
        fightPaused = scriptRunning || popup != null || !active;
        // Until a script has loaded the first map, only the script and its dialogs run.
        if (Game.map != null)
        {
            hero.onTick();
            hero.tick();
            World.getInstance().update();
        }
        if (script != null && script == Game.currentScript)
        {
            script.run();
            if (script.isFinished())
            {
                Game.currentScript = null;
                talkingToNpc = false;
                inScene = false;
                talker = null;
                activeScene = null;
            }
        }
        if (dialogBox.isActive())
            dialogBox.update();
        if (Game.smsGuard.isBusy())
            Game.smsGuard.updateScroll();
        if (text != null)
        {
            for (int i = 0; i < text.spans.length; i += 2)
                showMessage(new String(text.chars, text.spans[i], text.spans[i + 1]));
            messageFrames = MESSAGE_TIME * (text.spans.length >> 1);
            text = null;
        }
        else if (messageFrames > 0)
            messageFrames--;
        updateCamera();
        for (int i = 0; i < messages.length; i++)
        {
            if (messageTimes[i] > 0 && --messageTimes[i] == 0)
                messages[i] = null;
        }
        for (int i = 0; i < damage.length; i++)
        {
            if (damageTime[i] > 0)
            {
                damageTime[i]--;
                damageY[i] -= 2;
            }
        }
        if (flashTime > 0)
            flashTime--;
        if (shakeTime > 0)
            shakeTime--;
    }

    /**
     * Centres the camera on the hero, kept inside the map; a map smaller than the screen is
     * centred on it.
     */
    public void updateCamera()
    {
        TileMap2 map = Game.map;
        if (map == null || Game.hero == null)
            return;
        cameraX = clampView(Game.hero.x - (screenWidth >> 1), map.pixelWidth, screenWidth);
        cameraY = clampView(Game.hero.y - (screenHeight >> 1), map.pixelHeight, screenHeight);
    }

    private static int clampView(int view, int mapSize, int screenSize)
    {
        if (mapSize <= screenSize)
            return (mapSize - screenSize) / 2;
        if (view < 0)
            return 0;
        return view > mapSize - screenSize ? mapSize - screenSize : view;
    }

    @Override
    public void paint(Graphics g)
    {
        if (screen != null)
        {
            screen.paint(g);
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (Game.map == null || Game.hero == null)
        {
            dialogBox.render(g);
            return;
        }
        int x = cameraX;
        int y = cameraY;
        if (shakeTime > 0)
        {
            x += (shakeTime & 1) == 0 ? 3 : -3;
            y += (shakeTime & 2) == 0 ? 2 : -2;
        }
        Game.map.render(g, x, y);
        Game.backLayer.paint(g, x, y);
        Game.map.paintMarkerSprites(g, x, y);
        Game.middleLayer.paint(g, x, y);
        Game.frontLayer.paint(g, x, y);
        Game.map.updateBubbles(g, x, y);
        for (int i = 0; i < damage.length; i++)
        {
            if (damageTime[i] > 0)
                textRenderer.drawStringBox(g, String.valueOf(damage[i]), damageX[i] - x, damageY[i] - y, 17,
                        damageCrit[i] ? 0xFF3030 : 0xFFFFFF, 0);
        }
        if (flashTime > 0)
        {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, screenWidth, screenHeight);
        }
        drawHud(g);
        drawPad(g);
        dialogBox.render(g);
        if (Game.smsGuard.isBusy())
            Game.smsGuard.drawAll(g);
    }

    /**
     * Hp and mana bars, level and gold at the top left, the message line above the pad.
     */
    private void drawHud(Graphics g)
    {
        Hero hero = Game.hero;
        g.setColor(0x000000);
        g.fillRect(4, 4, 102, 16);
        g.setColor(0xD02020);
        g.fillRect(5, 5, hero.maxHp <= 0 ? 0 : 100 * Math.max(hero.hp, 0) / hero.maxHp, 6);
        g.setColor(0x2040D0);
        g.fillRect(5, 13, hero.maxMana <= 0 ? 0 : 100 * hero.mana / hero.maxMana, 6);
        textRenderer.drawStringBox(g, new String(levelText), 110, 4, 20, 0xFFFFFF, 0);
        drawGold(g, hero.getGold(), 4, 22);
        int[] mission = MissionManager.getInstance().getActiveMissionData();
        if (mission != null)
            textRenderer.drawStringBox(g, "任务：" + new String(TextTable.getInstance().getChars((short) mission[0])),
                    screenWidth - 4, 4, 24, 0x80FF80, 0);
        int lineY = screenHeight - 170;
        for (int i = messages.length - 1; i >= 0; i--)
        {
            if (messages[i] != null)
            {
                textRenderer.drawStringBox(g, messages[i], screenWidth >> 1, lineY, 17, 0xFFFF80, 0);
                lineY -= 20;
            }
        }
    }

    public void drawGold(Graphics g, int gold, int x, int y)
    {
        textRenderer.drawStringBox(g, "金钱 " + gold, x, y, 20, 0xF0D040, 0);
    }

    /**
     * The direction pad (left) and the fire button (right), laid out as GameScreen's.
     */
    private void drawPad(Graphics g)
    {
        if (padImage == null)
            return;
        int cx = 90;
        int cy = screenHeight - 72;
        Image up = touchKey == -1 ? padPressed : padImage;
        g.drawImage(up, cx - (up.getWidth() >> 1), cy - 42, 36);
        Image down = touchKey == -2 ? padPressed : padImage;
        ImageUtil.drawRegion(g, down, 0, 0, down.getWidth(), down.getHeight(), 3, cx - (down.getWidth() >> 1), cy + 42, 0);
        Image right = touchKey == -4 ? padPressed : padImage;
        ImageUtil.drawRegion(g, right, 0, 0, right.getWidth(), right.getHeight(), 5, cx + 42, cy - (right.getWidth() >> 1), 0);
        Image left = touchKey == -3 ? padPressed : padImage;
        ImageUtil.drawRegion(g, left, 0, 0, left.getWidth(), left.getHeight(), 6, cx - 42, cy - (left.getWidth() >> 1), 24);
        g.drawImage(fireBase, screenWidth - 75, screenHeight - 55, 3);
        g.drawImage(fireIcon, screenWidth - 75, screenHeight - 55, 3);
    }

    /**
     * A panel frame (the purchase panel's).
     */
    public void drawFrame(Graphics g, int x, int y, int w, int h)
    {
        PopupMenu.drawPanelFrame(g, x, y, w, h);
    }

    /**
     * The panel's OK (left) and back (right) buttons on its bottom corners.
     */
    public void drawButtons(Graphics g, boolean left, boolean right, int x, int y, int w, int h)
    {
        Image icon = PopupMenu.buttonBaseImage;
        Image button = PopupMenu.buttonImage;
        int half = button.getWidth() >> 1;
        int iconY = y + h - 30;
        int buttonY = iconY + (icon.getHeight() >> 1) - (button.getHeight() >> 1);
        if (left)
        {
            g.drawImage(icon, x, iconY, 17);
            ImageUtil.drawPart(g, button, x - (half >> 1), buttonY, 0, 0, half, button.getHeight());
        }
        if (right)
        {
            g.drawImage(icon, x + w, iconY, 17);
            ImageUtil.drawPart(g, button, x + w - (half >> 1), buttonY, half, 0, half, button.getHeight());
        }
    }

    /**
     * Hit test of drawButtons' buttons: OK sends -6, back -7 to the purchase panel.
     */
    public void checkButtonsSized(int px, int py, boolean left, boolean right, int x, int y, int w, int h)
    {
        int size = PopupMenu.buttonBaseImage.getHeight() + 16;
        int top = y + h - 30 - 8;
        if (left && Game.hitTest(px, py, x - (size >> 1), top, size, size))
            Game.smsGuard.onKey(-6);
        else if (right && Game.hitTest(px, py, x + w - (size >> 1), top, size, size))
            Game.smsGuard.onKey(-7);
    }

    public void setPayKeys(short[] keys)
    {
        payKeys = keys;
    }

    public void refreshStatus()
    {
        if (Game.hero != null)
            levelText = ("Lv" + Game.hero.getLevel()).toCharArray();
    }

    public void showMessage(char[] message)
    {
        showMessage(new String(message));
    }

    /**
     * Puts a line on the message line for MESSAGE_TIME frames; the oldest line makes room.
     */
    public void showMessage(String message)
    {
        int slot = 0;
        for (int i = 0; i < messages.length; i++)
        {
            if (messages[i] == null)
            {
                slot = i;
                break;
            }
            if (messageTimes[i] < messageTimes[slot])
                slot = i;
        }
        messages[slot] = message;
        messageTimes[slot] = MESSAGE_TIME;
    }

    public void showDamage(Monster target, int amount, boolean critical)
    {
        int slot = 0;
        for (int i = 0; i < damage.length; i++)
        {
            if (damageTime[i] < damageTime[slot])
                slot = i;
        }
        damage[slot] = amount;
        damageX[slot] = target.x;
        damageY[slot] = target.y - 40;
        damageTime[slot] = 10;
        damageCrit[slot] = critical;
    }

    public void flashScreen()
    {
        flashTime = 1;
    }

    public void shakeScreen()
    {
        shakeTime = 6;
    }

    /**
     * A landed hit jolts the view for two frames.
     */
    public void hitFeedback()
    {
        if (shakeTime < 2)
            shakeTime = 2;
    }

    public void onBossKilled()
    {
        flashScreen();
        shakeScreen();
    }

    /**
     * The hero's animation code for the current frame: above 0 is an attack frame, which hits.
     */
    public void onHeroFrameCode(int code)
    {
        if (code > 0)
            World.getInstance().strike(Game.hero);
    }

    /**
     * An NPC's animation code for the current frame: above 0 is an attack frame, which hits, but
     * not while a dialog or script pauses the fight (the attack animation keeps looping then).
     */
    public void onNpcFrameCode(int code, Monster npc)
    {
        if (code > 0 && !fightPaused)
            World.getInstance().strike(npc);
    }

    /**
     * A thrown item's animation code: above 0 shakes the view.
     */
    public void onThrownFrameCode(int code)
    {
        if (code > 0)
            shakeScreen();
    }

    @Override
    public void onKeyPressed(int keyCode)
    {
        if (screen != null)
        {
            screen.keyPressed(keyCode);
            return;
        }
        if (Game.smsGuard.isBusy())
        {
            Game.smsGuard.onKey(keyCode);
            return;
        }
        // The right soft key asks whether to leave the run for the main menu (eventCode 9).
        if (keyCode == -7 && playing && !dialogBox.isActive() && Game.currentScript == null)
        {
            dialogBox.eventCode = 9;
            dialogBox.showConfirm("是否返回主菜单？".toCharArray());
            return;
        }
        int index = input.keyToIndex(keyCode);
        if (index >= 0)
            lateBits &= ~(1 << index);
        if (index >= 0 && !input.isPressed(index))
        {
            input.press(keyCode);
            keyBits |= 1 << index;
        }
        if (playing && !dialogBox.isActive())
            Game.hero.onKeyPressed(keyCode);
    }

    @Override
    public void onKeyReleased(int keyCode)
    {
        if (screen != null)
        {
            screen.keyReleased(keyCode);
            return;
        }
        int index = input.keyToIndex(keyCode);
        if (index >= 0 && (keyBits & 1 << index) != 0)
            lateBits |= 1 << index;
        else
            input.release(keyCode);
    }

    @Override
    public void onPointerPressed(int x, int y)
    {
        if (screen != null)
        {
            screen.pointerPressed(x, y);
            return;
        }
        if (Game.smsGuard.isBusy())
        {
            Game.smsGuard.onPointer(x, y);
            return;
        }
        if (dialogBox.isActive())
        {
            dialogBox.onPointer(x, y);
            return;
        }
        if (!playing || padImage == null)
            return;
        int size = fireBase.getWidth() + 10;
        if (Game.hitTest(x, y, screenWidth - 75 - (size >> 1), screenHeight - 55 - (size >> 1), size, size))
        {
            touchKey = -5;
            input.press(-5);
            Game.hero.onKeyPressed(-5);
            return;
        }
        // The pad square is split into four triangles by its diagonals, as GameScreen's.
        int top = screenHeight - 152;
        if (Game.hitTest(x, y, 10, top, 160, 160))
        {
            if (x - 10 >= y - top && 170 - x >= y - top)
                touchKey = -1;
            else if (x - 10 >= y - top)
                touchKey = -4;
            else if (170 - x >= y - top)
                touchKey = -3;
            else
                touchKey = -2;
            input.press(touchKey);
        }
    }

    @Override
    public void onPointerReleased(int x, int y)
    {
        if (screen != null)
        {
            screen.pointerReleased(x, y);
            return;
        }
        if (touchKey != 0)
        {
            input.release(touchKey);
            touchKey = 0;
        }
    }

    @Override
    public boolean onPointerDragged(int x0, int y0, int x1, int y1)
    {
        if (screen != null)
            return screen.pointerDragged(x0, y0, x1, y1);
        if (Game.smsGuard.isBusy())
            return Game.smsGuard.onPointerDragged(x0, y0, x1, y1);
        return false;
    }

    /**
     * Yes: on the defeat prompt (8) a free revive while the story is locked, else 30000 gold on
     * the QQ channel (or the gold offer, 13, when short) or the revive purchase; on the gold
     * offer the gold purchase; on the leave prompt (9) back to the main menu.
     */
    @Override
    public void start()
    {
        Hero hero = Game.hero;
        switch (dialogBox.eventCode)
        {
            case 8:
                SoundManager.getInstance().play(2);
                if (!BigSmsGuard.allStoryOpened)
                    revive();
                else if (Game.payChannel == 2)
                {
                    if (hero.getGold() < 30000)
                    {
                        dialogBox.eventCode = 13;
                        dialogBox.showConfirm("金钱不足，是否购买金币？".toCharArray());
                    }
                    else
                    {
                        Game.addStat("购买复活", 1);
                        hero.spendGold(30000);
                        revive();
                    }
                }
                else
                    Game.smsGuard.enterMode(BigSmsGuard.guardStateId);
                break;
            case 13:
                SoundManager.getInstance().play(2);
                Game.smsGuard.enterMode(4);
                break;
            case 9:
                // update leaves for the main menu once no dialog is open.
                endMessage = "";
                break;
        }
    }

    private void revive()
    {
        Hero hero = Game.hero;
        hero.startInvincibility(50);
        hero.hp = hero.maxHp;
        hero.state = 2;
        hero.begin();
    }

    /**
     * No: refusing the defeat prompt ends the run.
     */
    @Override
    public void stop()
    {
        SoundManager.getInstance().play(1);
        if (dialogBox.eventCode == 8)
            switchTo(Hero.DEFEAT_MESSAGE);
    }

    @Override
    public Script getTarget()
    {
        return Game.currentScript;
    }
}
