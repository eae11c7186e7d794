package cyraria.guard.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
 * The actors of the current map (NPCs and monsters, thrown items, usable objects), their
 * per-frame update and hits, map loading, and the game save: hero, map, NPCs, usable objects,
 * missions and script variables, in that order.
 */
public class World
{
    private static World instance;

    Monster[] npcs = new Monster[16];
    int npcCount;
    ChaseSprite[] sprites = new ChaseSprite[16];
    int spriteCount;
    EffectScene[] scenes = new EffectScene[8];
    int sceneCount;
    ByteCache roles = new ByteCache();
    ByteCache itemDefs = new ByteCache();
    Rect tempRect = new Rect();
    Rect otherRect = new Rect();
    /** 1 while refresh runs, else 0. */
    int state;

    public static World getInstance()
    {
        if (instance == null)
            instance = new World();
        return instance;
    }

    public DataInputStream openStream(String name)
    {
        return ImageUtil.openResource(name);
    }

    /**
     * The number after the last '/' of a resource name: "/item/92" gives 92.
     */
    public static int idOf(String name)
    {
        return Integer.parseInt(name.substring(name.lastIndexOf('/') + 1));
    }

    /**
     * Drops the cached roles and projectile definitions; they load again when next used.
     */
    public synchronized void refresh()
    {
        state = 1;
        roles.clear();
        itemDefs.clear();
        state = 0;
    }

    public ItemDef getItemDef(short id)
    {
        ItemDef def = (ItemDef) itemDefs.get(id);
        if (def == null)
        {
            def = new ItemDef();
            def.load("/item/" + id);
            itemDefs.put(id, def);
        }
        return def;
    }

    /**
     * The role /role/<id>, loaded once; it keeps its id, which Monster.writeState saves.
     */
    public Role loadRole(short id)
    {
        Role role = (Role) roles.get(id);
        if (role == null)
        {
            role = new Role();
            role.load(String.valueOf(id));
            role.id = id;
            roles.put(id, role);
        }
        return role;
    }

    public void addNpc(Monster npc)
    {
        if (npcCount == npcs.length)
        {
            Monster[] grown = new Monster[npcCount << 1];
            System.arraycopy(npcs, 0, grown, 0, npcCount);
            npcs = grown;
        }
        npcs[npcCount++] = npc;
        npc.onStart();
    }

    public void addSprite(ChaseSprite sprite)
    {
        if (spriteCount == sprites.length)
        {
            ChaseSprite[] grown = new ChaseSprite[spriteCount << 1];
            System.arraycopy(sprites, 0, grown, 0, spriteCount);
            sprites = grown;
        }
        sprites[spriteCount++] = sprite;
        sprite.onStart();
    }

    /**
     * Builds an NPC the way Monster.readState does and puts it on the map.
     */
    public Monster spawnNpc(String name, short roleId, int level, int x, int y, Script talk, boolean hostile)
    {
        Monster npc = new Monster();
        npc.template = loadRole(roleId);
        npc.level = level;
        npc.x = x;
        npc.y = y;
        npc.name = name;
        npc.hostile = hostile;
        npc.state = 2;
        npc.begin();
        npc.applyLevelStats();
        npc.spawnPos = x << 16 | y & 0xFFFF;
        npc.talkScript = talk;
        addNpc(npc);
        return npc;
    }

    public EffectScene addScene(short spriteId, short seqId, int x, int y, Script script)
    {
        EffectScene scene = new EffectScene();
        SpriteRegistry.getInstance().load(spriteId, scene);
        scene.seqId = seqId;
        scene.resetAnimation();
        scene.script = script;
        if (sceneCount == scenes.length)
        {
            EffectScene[] grown = new EffectScene[sceneCount << 1];
            System.arraycopy(scenes, 0, grown, 0, sceneCount);
            scenes = grown;
        }
        scenes[sceneCount++] = scene;
        Game.backLayer.place(scene, x, y);
        return scene;
    }

    /**
     * Live NPCs and thrown items.
     */
    public int getCount()
    {
        int count = spriteCount;
        for (int i = 0; i < npcCount; i++)
        {
            if (!isGone(npcs[i]))
                count++;
        }
        return count;
    }

    /**
     * The hero ("hero") or the NPC of that name.
     */
    public WalkingActor findActor(String label)
    {
        if ("hero".equals(label))
            return Game.hero;
        for (int i = 0; i < npcCount; i++)
        {
            if (npcs[i].name != null && npcs[i].name.equals(label) && !isGone(npcs[i]))
                return npcs[i];
        }
        return null;
    }

    /**
     * The first friendly NPC standing within 16 pixels in front of the hero.
     */
    public Monster findFacingNpc()
    {
        for (int i = 0; i < npcCount; i++)
        {
            Monster npc = npcs[i];
            if (!npc.hostile && npc.looping && !isGone(npc) && isFacing(npc.x, npc.y))
                return npc;
        }
        return null;
    }

    public EffectScene findFacingScene()
    {
        for (int i = 0; i < sceneCount; i++)
        {
            if (isFacing(scenes[i].x, scenes[i].y))
                return scenes[i];
        }
        return null;
    }

    /**
     * (x, y) lies within 16 pixels of the hero on the side it faces (0 up, 1 down, 2 left, 3
     * right), the test Monster.updateNearPlayer uses for its talk hint.
     */
    private boolean isFacing(int x, int y)
    {
        Hero hero = Game.hero;
        int dx = x - hero.x;
        int dy = y - hero.y;
        switch (hero.direction)
        {
            case 0:
                return dx >= -16 && dx < 16 && dy >= -16 && dy <= 0;
            case 1:
                return dx >= -16 && dx < 16 && dy <= 16 && dy >= 0;
            case 2:
                return dy >= -16 && dy < 16 && dx >= -16 && dx <= 0;
            default:
                return dy >= -16 && dy < 16 && dx <= 16 && dx >= 0;
        }
    }

    /**
     * True when no NPC's body covers the pixel.
     */
    public boolean isClear(int px, int py)
    {
        for (int i = 0; i < npcCount; i++)
        {
            Monster npc = npcs[i];
            if (isGone(npc) || npc.template.passable)
                continue;
            npc.getBodyBox(otherRect);
            otherRect.translate(npc.x, npc.y);
            if (otherRect.contains(px, py))
                return false;
        }
        return true;
    }

    /**
     * The actor may stand at (x, y): the cell is walkable and no other body covers the point.
     */
    public boolean canMoveTo(WalkingActor actor, int x, int y)
    {
        if (Game.map == null || !Game.map.isWalkable(x >> 4, y >> 4))
            return false;
        for (int i = 0; i < npcCount; i++)
        {
            Monster npc = npcs[i];
            if (npc == actor || isGone(npc) || npc.template.passable)
                continue;
            npc.getBodyBox(otherRect);
            otherRect.translate(npc.x, npc.y);
            if (otherRect.contains(x, y))
                return false;
        }
        if (actor != Game.hero)
        {
            Game.hero.getBodyBox(otherRect);
            otherRect.translate(Game.hero.x, Game.hero.y);
            if (otherRect.contains(x, y))
                return false;
        }
        return true;
    }

    /**
     * Dead, and its death already handled.
     */
    static boolean isGone(Monster npc)
    {
        return npc.isSuspended() && npc.isDeathHandled();
    }

    /**
     * A boss is down: the map's fight is over, so its other hostile monsters stop acting.
     */
    public void onBossDead()
    {
        Game.scene.fightMode = 0;
    }

    /**
     * One frame of the actors: AI, movement and animation, then the thrown items, which hit the
     * hero when their box meets its body. Items that have ended leave the map.
     */
    public void update()
    {
        for (int i = 0; i < npcCount; i++)
        {
            Monster npc = npcs[i];
            boolean gone = isGone(npc);
            npc.onTick();
            npc.tick();
            if (!gone && isGone(npc))
                npc.onPause();
        }
        Hero hero = Game.hero;
        for (int i = 0; i < spriteCount; i++)
        {
            ChaseSprite sprite = sprites[i];
            sprite.onTick();
            sprite.tick();
            if (sprite.alive && !sprite.collided)
            {
                sprite.getBodyBox(tempRect);
                tempRect.translate(sprite.x, sprite.y);
                hero.getBodyBox(otherRect);
                otherRect.translate(hero.x, hero.y);
                if (tempRect.intersects(otherRect))
                    hero.takeProjectileHit(sprite);
            }
            if (!sprite.alive)
            {
                Game.frontLayer.remove(sprite);
                System.arraycopy(sprites, i + 1, sprites, i, spriteCount - i - 1);
                sprites[--spriteCount] = null;
                i--;
            }
        }
    }

    /**
     * An attack frame of an actor (the hero's or an NPC's animation code above 0): every target
     * whose body meets the attacker's attack box is hit once. The hero and friendly NPCs hit
     * hostile monsters; hostile monsters hit the hero.
     */
    public void strike(WalkingActor attacker)
    {
        attacker.getAttackBox(tempRect);
        tempRect.translate(attacker.x, attacker.y);
        boolean hostile = attacker instanceof Monster && ((Monster) attacker).hostile;
        if (hostile)
        {
            Hero hero = Game.hero;
            hero.getBodyBox(otherRect);
            otherRect.translate(hero.x, hero.y);
            if (tempRect.intersects(otherRect))
                hero.takeMonsterHit((Monster) attacker);
            return;
        }
        for (int i = 0; i < npcCount; i++)
        {
            Monster npc = npcs[i];
            if (npc == attacker || !npc.hostile || npc.state == 7 || isGone(npc))
                continue;
            npc.getBodyBox(otherRect);
            otherRect.translate(npc.x, npc.y);
            if (tempRect.intersects(otherRect))
            {
                if (attacker == Game.hero)
                    npc.onHitByPlayer(Game.hero);
                else
                    npc.onHitByMonster((Monster) attacker);
            }
        }
    }

    /**
     * Empties the map of actors; the hero stays.
     */
    public void clear()
    {
        // Monster.dispose looks through all of npcs, so none is dropped before every one is disposed.
        for (int i = 0; i < npcCount; i++)
            npcs[i].dispose();
        for (int i = 0; i < npcCount; i++)
            npcs[i] = null;
        npcCount = 0;
        for (int i = 0; i < spriteCount; i++)
            sprites[i] = null;
        spriteCount = 0;
        for (int i = 0; i < sceneCount; i++)
            scenes[i] = null;
        sceneCount = 0;
        Game.backLayer.clear();
        Game.middleLayer.clear();
        Game.frontLayer.clear();
    }

    /**
     * Leaves the current map for map <name> with the hero at (x, y); its fight is on.
     */
    public void loadMap(String name, int x, int y)
    {
        clear();
        if (Game.map != null)
            Game.map.release();
        Game.map = new TileMap2(name);
        Game.middleLayer.place(Game.hero, x, y);
        Game.scene.fightMode = 1;
        Game.scene.updateCamera();
    }

    public static Script readScript(DataInputStream in) throws IOException
    {
        return in.readBoolean() ? new Script(in.readUTF()) : null;
    }

    public static void writeScript(DataOutputStream out, Script script) throws IOException
    {
        out.writeBoolean(script != null);
        if (script != null)
            out.writeUTF(script.name);
    }

    public byte[] save() throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        Game.hero.save(out);
        Game.map.writeState(out);
        out.writeShort(npcCount);
        for (int i = 0; i < npcCount; i++)
            npcs[i].writeState(out);
        out.writeShort(sceneCount);
        for (int i = 0; i < sceneCount; i++)
        {
            EffectScene scene = scenes[i];
            out.writeShort(scene.animSet.id);
            out.writeShort(scene.seqId);
            out.writeShort(scene.x);
            out.writeShort(scene.y);
            writeScript(out, scene.script);
        }
        MissionManager.getInstance().writeAll(out);
        out.writeShort(Game.vars.size());
        for (Enumeration keys = Game.vars.keys(); keys.hasMoreElements();)
        {
            String key = (String) keys.nextElement();
            out.writeUTF(key);
            out.writeInt(Game.getVar(key));
        }
        out.close();
        return bytes.toByteArray();
    }

    public void load(byte[] data) throws IOException
    {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        clear();
        Game.hero.load(in);
        if (Game.map != null)
            Game.map.release();
        Game.map = new TileMap2();
        Game.map.readState(in);
        int count = in.readShort();
        for (int i = 0; i < count; i++)
        {
            Monster npc = new Monster();
            npc.readState(in);
            addNpc(npc);
            if (isGone(npc))
                npc.onPause();
        }
        count = in.readShort();
        for (int i = 0; i < count; i++)
        {
            short spriteId = in.readShort();
            short seqId = in.readShort();
            int x = in.readShort();
            int y = in.readShort();
            addScene(spriteId, seqId, x, y, readScript(in));
        }
        MissionManager.getInstance().readAll(in);
        Game.vars.clear();
        count = in.readShort();
        for (int i = 0; i < count; i++)
        {
            String key = in.readUTF();
            Game.setVar(key, in.readInt());
        }
        Game.middleLayer.place(Game.hero, Game.hero.x, Game.hero.y);
        Game.scene.fightMode = 1;
        Game.scene.updateCamera();
    }
}
