package cyraria.guard.game;

import static cyraria.guard.game.Host.close;
import static cyraria.guard.game.Host.key;
import static cyraria.guard.game.Host.place;
import static cyraria.guard.game.Host.run;
import static cyraria.guard.game.Host.top;
import static cyraria.guard.game.Host.waitForTop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import carrier.Carrier;
import cyraria.guard.J2meTestRunner;
import cyraria.guard.Play;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The field's fight through the program's start: new game, the opening closed, the village's exit
 * to the field, then keys on the canvas; and the rules the fight rests on.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class CombatTest
{
    /** From the program's start: new game, the opening closed, then the village's exit to the field. */
    private static GameScene2 field() throws InterruptedException
    {
        Host.longSounds();
        // The program's statics outlive a test (a purchase panel left open, the map of a game not
        // left); it starts anew.
        Game.smsGuard = null;
        Game.map = null;
        Play.start();
        waitForTop(ConfirmScreen.class, 8000);
        key(KeyEvent.KEYCODE_SOFT_LEFT);
        waitForTop(MainMenuScreen.class, 5000);
        ((MainMenuScreen) top()).state = 0;
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitForTop(GameScene2.class, 3000);
        close();
        place(136, 200, 1);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        close();
        run(300);
        assertEquals("2", Game.map.mapName);
        return (GameScene2) top();
    }

    private static Monster npc(String name)
    {
        return (Monster) World.getInstance().findActor(name);
    }

    private static boolean arrowFlying()
    {
        World world = World.getInstance();
        for (int i = 0; i < world.npcCount; i++)
        {
            if (world.npcs[i].name.startsWith("arrowAttackSkill") && !World.isGone(world.npcs[i]))
                return true;
        }
        return false;
    }

    /** Closes dialogs until the running script has ended. */
    private static void closeAll() throws InterruptedException
    {
        for (int i = 0; i < 12 && (Game.scene.dialogBox.isActive() || Game.currentScript != null); i++)
            close();
        assertFalse(Game.scene.dialogBox.isActive());
    }

    /** The hero at 1 hp beside a slime until it is defeated and the revive prompt shows. */
    private static void defeat(GameScene2 scene) throws InterruptedException
    {
        Monster slime = npc("史莱姆");
        place(slime.x - 20, slime.y, 3);
        Game.hero.hp = 1;
        for (int t = 0; t < 100 && !(scene.dialogBox.isActive() && scene.dialogBox.eventCode == 8); t++)
            run(100);
        assertEquals(7, Game.hero.state);
        assertFalse(scene.active);
        assertTrue(scene.dialogBox.isActive());
        assertEquals(8, scene.dialogBox.eventCode);
        // The prompt takes keys once it has opened.
        run(700);
    }

    @Test
    public void monstersChaseHitThrowShoutTalkAndTheBossEndsTheFight() throws Exception
    {
        GameScene2 scene = field();
        assertEquals(6, World.getInstance().npcCount);
        // A slime chases the hero within 150 px and hits it.
        Monster slime = npc("史莱姆");
        place(slime.x - 100, slime.y, 3);
        int hp = Game.hero.hp;
        run(1500);
        assertTrue(Game.hero.x - slime.x > -100);
        for (int t = 0; t < 50 && Game.hero.hp == hp; t++)
            run(100);
        assertTrue(Game.hero.hp < hp);
        // The stone thrower shouts once on the message line (once its patrol of up to 8 s is
        // over), then throws stones while in line.
        Monster thrower = npc("投石手");
        place(thrower.x - 110, thrower.y, 3);
        for (int t = 0; t < 100 && scene.messageFrames == 0; t++)
            run(100);
        assertTrue(scene.messageFrames > 0);
        for (int t = 0; t < 50 && World.getInstance().spriteCount == 0; t++)
            run(100);
        assertTrue(World.getInstance().spriteCount > 0);
        // The boss talks once when the hero walks near (its script bossTalk); the hero stops and
        // nothing hits it while the talk shows.
        Monster boss = npc("山大王");
        place(boss.x - 140, boss.y, 3);
        Game.lifecycle.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        for (int t = 0; t < 50 && Game.currentScript == null; t++)
            run(100);
        assertEquals("bossTalk", Game.currentScript.name);
        assertTrue(new String(scene.dialogBox.textChars).startsWith("山大王"));
        int x = Game.hero.x;
        hp = Game.hero.hp;
        run(1500);
        assertEquals(x, Game.hero.x);
        assertEquals(hp, Game.hero.hp);
        Game.lifecycle.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        closeAll();
        // Its death ends the map's fight.
        assertEquals(1, scene.fightMode);
        boss.hp = 1;
        place(boss.x - 24, boss.y, 3);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        for (int t = 0; t < 50 && scene.fightMode != 0; t++)
            run(100);
        assertEquals(0, scene.fightMode);
        assertTrue(World.isGone(boss));
    }

    @Test
    public void fireKillsASlimeForExpGoldAndADropThatFliesToTheHeroAndALevelUp() throws Exception
    {
        field();
        Monster slime = npc("史莱姆");
        int gold = Game.hero.getGold();
        place(slime.x - 22, slime.y, 3);
        for (int t = 0; t < 40 && !World.isGone(slime); t++)
        {
            place(slime.x - 22, slime.y, 3);
            key(KeyEvent.KEYCODE_DPAD_CENTER);
        }
        assertTrue(World.isGone(slime));
        // 100 exp (level.dat, level 3) takes the hero from level 1 to 2; gold 5 + 2 per level.
        assertEquals(2, Game.hero.getLevel());
        assertEquals(Game.hero.maxHp, Game.hero.hp);
        assertEquals(gold + 11, Game.hero.getGold());
        // The potion drop flies to the hero and goes into the bag.
        for (int t = 0; t < 40 && Game.hero.countItemById((short) 30) == 0; t++)
            run(100);
        assertEquals(1, Game.hero.countItemById((short) 30));
        // With double exp and double gold owned (set by the test), the other slime gives twice as much.
        BigSmsGuard.doubleExpOpened = true;
        BigSmsGuard.doubleMoneyOpened = true;
        World world = World.getInstance();
        for (int i = 0; i < world.npcCount; i++)
            if (world.npcs[i].name.equals("史莱姆") && !World.isGone(world.npcs[i]))
                slime = world.npcs[i];
        gold = Game.hero.getGold();
        long exp = Game.hero.experience;
        for (int t = 0; t < 40 && !World.isGone(slime); t++)
        {
            place(slime.x - 22, slime.y, 3);
            key(KeyEvent.KEYCODE_DPAD_CENTER);
        }
        assertTrue(World.isGone(slime));
        assertEquals(gold + 22, Game.hero.getGold());
        assertEquals(exp + 200, Game.hero.experience);
    }

    @Test
    public void theMasterTeachesSkillsThatCostManaAndTheArrowHitsAndEndsSkillFour() throws Exception
    {
        GameScene2 scene = field();
        Monster master = npc("师父");
        place(master.x - 16, master.y, 3);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        closeAll();
        for (int i = 0; i < 5; i++)
            assertEquals(1, Game.hero.skillLevels[i]);
        assertEquals(2, Game.hero.countItemById((short) 30));
        assertEquals(2, Game.hero.countItemById((short) 31));
        assertNotNull(Game.hero.readyEffectA);
        // Key 1: skill 0 costs mana and starts its cooldown.
        int mana = Game.hero.mana;
        key(KeyEvent.KEYCODE_1);
        assertTrue(Game.hero.mana < mana);
        assertTrue(Game.hero.cooldowns[0] > 0);
        run(1500);
        // Key 7 with 49 mana (above half, so no potion) for skill 2's 50: nothing is cast (内力不足！).
        Game.hero.mana = 49;
        key(KeyEvent.KEYCODE_7);
        assertEquals(0, Game.hero.cooldowns[2]);
        assertEquals(49, Game.hero.mana);
        assertFalse(Game.hero.skillActive);
        // Key 9: skill 4's script fires the arrow, which hits the slime beside the hero, ends the
        // skill and leaves the map after 2 s.
        Game.hero.mana = Game.hero.maxMana;
        Monster slime = npc("史莱姆");
        place(slime.x - 24, slime.y, 3);
        int hp = slime.hp;
        key(KeyEvent.KEYCODE_9);
        assertTrue(arrowFlying());
        assertFalse(Game.hero.skillActive);
        assertTrue(slime.hp < hp);
        run(2500);
        assertFalse(arrowFlying());
        assertNull(Game.currentScript);
        assertTrue(scene.active);
    }

    @Test
    public void defaultEquipmentAndPotionsUsedByThemselvesWhenLow() throws Exception
    {
        field();
        Hero hero = Game.hero;
        assertTrue(hero.equippedItems[Game.getItemInfo((short) 0).kind].equipped);
        hero.addItemsById((short) 30, 2);
        hero.addItemsById((short) 31, 1);
        hero.hp = hero.maxHp / 2 - 10;
        hero.mana = 0;
        run(300);
        assertEquals(1, hero.countItemById((short) 30));
        assertTrue(hero.hp >= hero.maxHp / 2);
        assertEquals(0, hero.countItemById((short) 31));
        assertTrue(hero.mana > 0);
    }

    @Test
    public void defeatOffersAFreeReviveWhileTheStoryIsLockedAndRefusingGoesBackToTheMenu() throws Exception
    {
        GameScene2 scene = field();
        defeat(scene);
        assertEquals("您还未开启关卡，是否免费原地复活？", new String(scene.dialogBox.textChars).trim());
        int gold = Game.hero.getGold();
        key(KeyEvent.KEYCODE_SOFT_LEFT);
        assertEquals(Game.hero.maxHp, Game.hero.hp);
        assertEquals(gold, Game.hero.getGold());
        run(300);
        assertTrue(scene.active);
        defeat(scene);
        key(KeyEvent.KEYCODE_SOFT_RIGHT);
        assertEquals(Hero.DEFEAT_MESSAGE, new String(scene.dialogBox.textChars).trim());
        close();
        waitForTop(MainMenuScreen.class, 3000);
        assertNull(Game.map);
        assertEquals(0, World.getInstance().npcCount);
    }

    @Test
    public void npcConditionsDistanceLineHpAndTheOnceOnlyConditionUsedUp() throws Exception
    {
        GameScene2 scene = field();
        // Hostile monsters stop thinking, so only the test evaluates their conditions.
        scene.fightMode = 0;
        run(200);
        Monster thrower = npc("投石手");
        NpcScript[] segments = thrower.template.segments;
        // Segment 0: within 140 px, then once only. Out of range the once-only condition is not
        // reached, so it is not used up.
        place(thrower.x - 160, thrower.y, 3);
        assertFalse(segments[0].checkConditions(thrower));
        place(thrower.x - 100, thrower.y + 100, 3);
        assertTrue(segments[0].checkConditions(thrower));
        assertFalse(segments[0].checkConditions(thrower));
        // Segment 1: in line (the smaller axis distance at most 0.4 of the larger) within 200 px.
        place(thrower.x - 100, thrower.y + 30, 3);
        assertTrue(segments[1].checkConditions(thrower));
        place(thrower.x - 100, thrower.y + 50, 3);
        assertFalse(segments[1].checkConditions(thrower));
        place(thrower.x - 210, thrower.y, 3);
        assertFalse(segments[1].checkConditions(thrower));
        // Segment 2: beyond 120 px on an axis.
        place(thrower.x - 110, thrower.y - 110, 3);
        assertFalse(segments[2].checkConditions(thrower));
        place(thrower.x - 130, thrower.y, 3);
        assertTrue(segments[2].checkConditions(thrower));
        // The boss's segment 1: below half hp, once only.
        Monster boss = npc("山大王");
        boss.hp = boss.maxHp * 6 / 10;
        boss.updateHpPercent();
        assertFalse(boss.template.segments[1].checkConditions(boss));
        boss.hp = boss.maxHp * 4 / 10;
        boss.updateHpPercent();
        assertTrue(boss.template.segments[1].checkConditions(boss));
        assertFalse(boss.template.segments[1].checkConditions(boss));
    }

    @Test
    public void damageBothWaysAndLevelUps() throws Exception
    {
        GameScene2 scene = field();
        scene.fightMode = 0;
        run(200);
        Hero hero = Game.hero;
        Monster slime = npc("史莱姆");
        // The hero's hit (no critical): its attack minus half the monster's defense, within 10 %.
        hero.accuracy = -50;
        int hp = slime.hp;
        int expected = hero.getAttackPower() - (slime.defense >> 1);
        slime.onHitByPlayer(hero);
        assertTrue(Math.abs(hp - slime.hp - expected) <= expected / 10);
        // A monster's hit (no dodge): its attack minus the hero's defense, within 10 %; 1 at least.
        hero.agility = -50;
        hp = hero.hp;
        expected = slime.getAttackPower() - hero.defense;
        hero.takeMonsterHit(slime);
        assertTrue(Math.abs(hp - hero.hp - expected) <= expected / 10);
        hero.defense = 1000;
        hp = hero.hp;
        hero.takeMonsterHit(slime);
        assertEquals(hp - 1, hero.hp);
        // Level-ups: 100 exp to level 2, 250 more to level 3, the rest kept; each level adds 20
        // hp and 6 attack and fills hp.
        int maxHp = hero.maxHp;
        int attack = hero.attackPower;
        hero.gainExperience(100 + 250 + 30);
        assertEquals(3, hero.getLevel());
        assertEquals(30, hero.experience);
        assertEquals(maxHp + 40, hero.maxHp);
        assertEquals(attack + 12, hero.attackPower);
        assertEquals(hero.maxHp, hero.hp);
    }

    @Test
    public void reviveOnceTheStoryIsOpenCostsGoldOnTheQqChannelElseIsPurchasedUnpaidOrPaid() throws Exception
    {
        // Started on the QQ channel.
        Play.payChannel(2);
        GameScene2 scene = field();
        BigSmsGuard.allStoryOpened = true;
        Game.hero.addGold(30000);
        int gold = Game.hero.getGold();
        defeat(scene);
        assertEquals("是否原地复活？", new String(scene.dialogBox.textChars).trim());
        key(KeyEvent.KEYCODE_SOFT_LEFT);
        assertEquals(gold - 30000, Game.hero.getGold());
        assertEquals(Game.hero.maxHp, Game.hero.hp);
        run(300);
        // Short of gold: the offer to buy gold, whose purchase panel answers unpaid.
        gold = Game.hero.getGold();
        defeat(scene);
        key(KeyEvent.KEYCODE_SOFT_LEFT);
        assertEquals(13, scene.dialogBox.eventCode);
        run(700);
        key(KeyEvent.KEYCODE_SOFT_LEFT);
        assertTrue(Game.smsGuard.isBusy());
        assertEquals(4, Game.smsGuard.currentMode);
        assertEquals(gold, Game.hero.getGold());
        assertEquals(7, Game.hero.state);
        // Closing the panel brings the revive prompt back; on the carrier channel yes opens the
        // revive purchase (mode 1), and unpaid the hero stays defeated.
        key(KeyEvent.KEYCODE_SOFT_RIGHT);
        assertTrue(scene.dialogBox.isActive());
        assertEquals(8, scene.dialogBox.eventCode);
        Game.payChannel = 0;
        run(700);
        key(KeyEvent.KEYCODE_SOFT_LEFT);
        assertEquals(1, Game.smsGuard.currentMode);
        run(500);
        assertEquals(7, Game.hero.state);
        assertEquals(0, Game.hero.hp);
        assertEquals(gold, Game.hero.getGold());
        // Paid (only a test's own call) through the SMS activity: the hero is revived at full hp.
        Carrier.setPaidForTest(true);
        PurchaseTest.confirm();
        PurchaseTest.sendOnSmsActivity();
        assertEquals(Game.hero.maxHp, Game.hero.hp);
    }

    @After
    public void stopFrameLoop()
    {
        BigSmsGuard.doubleExpOpened = false;
        BigSmsGuard.doubleMoneyOpened = false;
        Host.stopFrameLoop();
        // As leaving the scene does: the next test's new game starts without a map.
        World.getInstance().clear();
        if (Game.map != null)
        {
            Game.map.release();
            Game.map = null;
        }
        BigSmsGuard.allStoryOpened = false;
        Carrier.setPaidForTest(false);
        Game.payChannel = 0;
        MissionManager.getInstance().resetAll();
        Game.vars.clear();
    }
}
