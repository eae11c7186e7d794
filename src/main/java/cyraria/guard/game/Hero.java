/*
 * Models the player character: it turns monster and projectile hits into dodge rolls and hp loss,
 * keeps an inventory in an ordered bag array plus a map with one entry per id, casts skills
 * through per-slot level, mana-cost and cooldown tables, and drives walking, attacking and combo
 * animation from key state. onTick is the per-frame entry point: it picks auto-use potions, counts
 * down cooldowns, consumes potions, reads input, moves the hero, then starts any map marker script
 * under the hero. recalculateStats derives max hp and mana, attack, defense, accuracy and agility
 * from the base and bonus fields, and levelUp, load, resetStats and loadFromResource call it after
 * changing those fields. save and load share one fixed field order and width that must stay in
 * step.
 */
package cyraria.guard.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * State codes used here: 0 is the attack or skill animation, 1 walking, 2 what handleInput falls
 * back to when no direction key is held, 4 the hit reaction after damage, and 7 defeat.
 * handleInput ignores keys in states 5, 6 and 9, and states 4 to 6 return to 2 when their sequence
 * ends.
 */
public class Hero extends WalkingActor {

    /**
     * The size constants are instance finals set here, and the arrays are sized from them.
     * skillCosts and cooldownTimes hold 15 entries, one per slot and level (5 slots by 3 levels),
     * read at index slot*3+level-1.
     */
    public Hero() {
        SLOT_COUNT = 5;
        weaponBonuses = new int[SLOT_COUNT];
        ARMOR_SLOT_COUNT = 6;
        armorBonuses = new int[ARMOR_SLOT_COUNT];
        invincible = false;
        MAX_BAG_SIZE = 60;
        bagCount = 0;
        EQUIP_SLOT_COUNT = 4;
        equippedItems = new Item[EQUIP_SLOT_COUNT];
        skillIndex = 0;
        SKILL_COUNT = 5;
        MAX_SKILL_LEVEL = 3;
        skillLevels = new int[SKILL_COUNT];
        skillCosts = new int[]{30, 35, 40, 40, 55, 70, 50, 52, 55, 100, 125, 150, 0, 0, 0};
        cooldownTimes = new int[]{20, 16, 12, 10, 9, 8, 25, 20, 15, 50, 45, 40, 80, 80, 80};
        cooldowns = new int[SKILL_COUNT];
        // Entries map key codes to skill slots 0 to 3 by position. Slot 4 has no entry;
        // handleInput casts it from key 9, which is also slot 3's key here, and checks slot 4
        // first.
        skillKeys = new int[]{1, 3, 7, 9};
        ARROW_POWER = 300;
        ARROW_SKILL_ID = 52;
        READY_EFFECT_A_BASE = 40;
        READY_EFFECT_B_ID = 43;
        imageCache = ImageCache.getInstance();
        world = World.getInstance();
        resourceCache = SpriteRegistry.getInstance();
        // bagItems keeps owned items in order and grows past this starting size; itemMap holds one
        // Item per id for lookups and stack counts.
        bagItems = new Item[MAX_BAG_SIZE];
        itemMap = new ByteCache(MAX_BAG_SIZE);
        counter = 0;
    }

    public void addGold(int amount) {
        gold += amount;
    }

    @Override
    public void onStep(int px, int py) {
        Game.middleLayer.place(this, px, py);
    }

    /**
     * Resolves a melee hit. Nothing happens while invincible or defeated. A type-4 shieldEffect
     * takes the whole hit, and so does a skill in slot 3 or above while one is being performed.
     */
    public void takeMonsterHit(Monster attacker) {
        if (invincible || state == 7) {
            return;
        }
        // The result of clone() on the monster's active skill becomes shieldEffect, and the
        // monster's reference is cleared, so later hits from that monster find none until it gets
        // another.
        if (attacker.attackSkill != null && attacker.attackSkill.active) {
            shieldEffect = attacker.attackSkill.clone();
            attacker.attackSkill = null;
        }
        if (shieldEffect != null && shieldEffect.type == 4) {
        }else {
            if (skillInProgress && skillIndex >= 3)
                return;
            if (skillEffect != null) {
                skillEffect.onHit(attacker);
            }
            // Unless attacking, the hero turns toward the blow: 0 maps to 1, 2 to 3, 1 to 0 and 3
            // to 2, which is the reverse of the attacker's facing on the same axis.
            if (state != 0) {
                if (attacker.direction == 0 || attacker.direction == 2) {
                    direction = attacker.direction + 1;
                }else {
                    direction = attacker.direction - 1;
                }
            }
            int npcAttack = attacker.getAttackPower();
            System.out.println(attacker.name + ":攻击力 = " + npcAttack);
            int dodgeChance = Game.randomInt(0,100);
            // With agility 25 the threshold is 25/5+10 = 15, so a roll below 15 avoids the hit.
            // Agility 0 still leaves a threshold of 10.
            int dodgeThreshold = agility / 5 + 10;
            if (dodgeThreshold > dodgeChance) {
                System.out.println(attacker.name + "没有打中张三。啊哈哈哈哈哈，闪避=" + agility);
                return;
            }
            if (dodgeThreshold <= dodgeChance) {
                // Damage is attack minus defense with a spread of up to a tenth either way. Attack
                // 100 and defense 40 give 60, and rolls of 50 or -50 change it by 6, giving 66 or
                // 54.
                int baseDamage = npcAttack - defense;
                System.out.println("主角防御力 = " + defense);
                int spread = Game.randomInt(-50,50) * baseDamage / 500;
                int totalDamage = baseDamage + spread;
                // A negative result becomes 1; a result of exactly 0 stays 0.
                if (totalDamage < 0) {
                    totalDamage = 1;
                }
                System.out.println("主角损失生命:" + totalDamage);
                System.out.println("主角当前血量:" + hp);
                // previousHp records hp before the loss; autoUseHealItem raises it again if a
                // potion lifts hp above it.
                previousHp = hp;
                // The mask keeps only the low 24 bits of the damage before it is subtracted.
                hp -= totalDamage&0xffffff;
                System.out.println("主角受攻击之后血量：" + hp);
                // The potion check runs before the defeat check, so any hp a potion restores
                // counts toward whether the hero falls.
                autoUseHealItem();
                System.out.println("主角补充生命之后血量：" + hp);
                // State 7 leads to onDefeat when its sequence ends. Otherwise a running Skill
                // object is stopped, and the hit reaction starts unless a skill is being
                // performed.
                if (hp <= 0) {
                    state = 7;
                    begin();
                }else {
                    if (currentSkill != null) {
                        currentSkill.stop();
                        currentSkill = null;
                    }
                    if (!skillInProgress) {
                        System.out.println("npc" + attacker.name + "攻击完毕");
                        // Frame code 0 goes to the scene before the hit reaction starts, the same
                        // call endSkill makes when an attack or skill ends.
                        Game.scene.onHeroFrameCode(0);
                        state = 4;
                        begin();
                    }
                }
            }
        }
    }

    /**
     * A non-piercing projectile that has already collided is ignored. The collided mark is set
     * before the invincibility check, so a non-piercing shot that meets an invincible hero cannot
     * hit on a later call.
     */
    public void takeProjectileHit(ChaseSprite projectile) {
        if (projectile.collided && !projectile.def.isPiercing()) {
            return;
        }
        projectile.collided = true;
        if (invincible || state == 7 ||
            (skillInProgress && skillIndex >= 3))  {
            return;
        }
        // onCollide runs before the dodge roll, so it runs even when the hero then dodges.
        projectile.onCollide(this);
        if (state != 0) {
            if (projectile.direction == 0 || projectile.direction == 2) {
                direction = projectile.direction+1;
            }else {
                direction = projectile.direction-1;
            }
        }
        int projAttack = projectile.getAttackPower();
        System.out.println("投掷物id="+projectile.def.id+"；投掷物攻击力="+projectile.attackPower);
        // This uses the same dodge rule as melee hits: a roll below agility/5+10 avoids the shot.
        int arrowRoll = Game.randomInt(0, 100);
        int arrowDodge = agility / 5 + 10;
        if (arrowDodge > arrowRoll) {
            System.out.println(projectile.def.id + "没有打中张三。啊哈哈哈哈哈，闪避=" + agility);
        } else if ((agility / 5 + 10) > arrowRoll) {
            System.out.println("闪避了投掷物攻击");
        } else {
            // The damage formula matches melee, with the spread added in place. Projectile attack
            // 80 and defense 30 give 50, and a roll of -50 takes off 5, for 45.
            int randomStat = Game.randomInt(-50, 50);
            int arrowDamage = projAttack - defense;
            arrowDamage += randomStat * arrowDamage / 500;
            if(arrowDamage<0) arrowDamage = 1;
            System.out.println(name+"损失生命:" + arrowDamage);
            previousHp = hp;
            hp -= arrowDamage&0xffffff;
            autoUseHealItem();
            if (hp <= 0) {
                state = 7;
                begin();
            } else {
                if (currentSkill != null) {
                    currentSkill.stop();
                    currentSkill = null;
                }
                if (!skillInProgress) {
                    System.out.println("arrow攻击完毕");
                    Game.scene.onHeroFrameCode(0);
                    state = 4;
                    begin();
                }
            }
        }
    }

    /**
     * Null items and items without info are ignored, and ids 1 to 4 get equip() before storing.
     * The first item of an id goes into both itemMap and the bag. A later stackable one only
     * raises the stored item's count and is itself dropped. A later non-stackable one is appended
     * to the bag while itemMap keeps the first.
     */
    public void addItem(Item item) {
        if(item == null || item.info == null){
            return;
        }
        short itemId = item.getId();
        if(itemId > 0 && itemId <5) {
            item.equip();
        }
        Item existing = (Item)itemMap.get(itemId);
        if(existing == null) {
            itemMap.put(itemId, item);
            addToBag(item);
            // Every path refreshes the auto-use choices so that potion selection follows the bag.
            refreshAutoItems();
        }else if(existing.isStackable()) {
            existing.count++;
            refreshAutoItems();
        }else {
            addToBag(item);
            refreshAutoItems();
        }
    }

    /**
     * The same object is passed each time, so for a stackable item the first call stores it and
     * the rest add to its own count.
     */
    public void addItems(Item item, int count) {
        for (int i = 0; i < count; i++) {
            addItem(item);
        }
    }

    /**
     * Restores state in the order save writes it: skill levels first, one byte per slot, then the
     * fields at matching widths. Game-run flags (respawned, invincible, skillEffect) are cleared
     * before reading.
     */
    public void load(DataInputStream in) throws IOException {
        respawned = false;
        invincible = false;
        skillEffect = null;
        skillLevels = new int[SKILL_COUNT];
        for (int i = 0, length = skillLevels.length; i < length; i++) {
            skillLevels[i] = in.readByte();
        }
        name = in.readUTF();
        int posX = in.readShort();
        int posY = in.readShort();
        // onStep places the hero on the middle layer at the saved position.
        onStep(posX, posY);
        direction = in.readByte();
        gold = in.readInt();
        bonusPoints = in.readInt();
        statBase = in.readInt();
        // The stored short goes into the walking animation of the current stance, the value save
        // took from lookup(0).
        animationTable[stance][1].setIndex(in.readShort());
        // hp and the stats written as shorts survive a round trip only within -32768 to 32767.
        hp = in.readShort();
        mana = in.readInt();
        level = in.readShort();
        experience = in.readLong();
        levelHpBonus = in.readShort();
        levelManaBonus = in.readShort();
        attackBonus = in.readInt();
        defenseBonus = in.readInt();
        accuracyBonus = in.readShort();
        agilityBonus = in.readShort();
        hpBase = in.readShort();

        manaBase = in.readShort();

        weaponBonuses = new int[SLOT_COUNT];
        for(int i = 0; i< weaponBonuses.length; i++){
            weaponBonuses[i] = in.readShort();
        }
        defenseBase = in.readShort();
        accuracyBase = in.readShort();
        agilityBase = in.readShort();
        luckBase = in.readShort();

        armorBonuses = new int[ARMOR_SLOT_COUNT];
        for(int i = 0; i< armorBonuses.length; i++){
            armorBonuses[i] = in.readShort();
        }
        fireResist = in.readShort();
        iceResist = in.readShort();
        poisonResist = in.readShort();
        thunderResist = in.readShort();
        windResist = in.readShort();
        earthResist = in.readShort();
        // Image ids follow with no count. The number read equals the length of the current
        // getImageIds array, which must match the one saved.
        readShortSlots(in);
        loadBag(in);
        // After the bag is in, the animation is refreshed and applied, and recalculateStats
        // rebuilds the derived stats from the loaded bases and bonuses.
        refresh();
        manager.apply(Game.hero);
        clearState();
        recalculateStats();
        // Each equipped item then gets unequip followed by equip, after the stats have been
        // recalculated.
        for(int i =0; i<equippedItems.length; i++){
            Item item = equippedItems[i];
            if(item!= null){
                item.unequip();
                item.equip();
            }
        }
        // This reloads the effect roles for the loaded skill levels.
        refreshEquipment();
    }

    /**
     * Writes in the order load reads. x, y and every field written as a short keep only their low
     * 16 bits.
     */
    public void save(DataOutputStream out) throws IOException {
        for (int i = 0, length = skillLevels.length; i < length; i++) {
            out.writeByte(skillLevels[i]);
        }
        out.writeUTF(name);
        out.writeShort(x);
        out.writeShort(y);
        out.writeByte(direction);
        out.writeInt(gold);
        out.writeInt(bonusPoints);
        out.writeInt(statBase);
        out.writeShort(animationTable[stance][1].lookup(0));
        out.writeShort(hp);
        out.writeInt(mana);
        out.writeShort(level);
        out.writeLong(experience);
        out.writeShort(levelHpBonus);
        out.writeShort(levelManaBonus);
        out.writeInt(attackBonus);
        out.writeInt(defenseBonus);
        out.writeShort(accuracyBonus);
        out.writeShort(agilityBonus);

        out.writeShort(hpBase);
        out.writeShort(manaBase);
        for(int i = 0; i< weaponBonuses.length; i++){
            out.writeShort(weaponBonuses[i]);
        }
        out.writeShort(defenseBase);
        out.writeShort(accuracyBase);
        out.writeShort(agilityBase);
        out.writeShort(luckBase);
        for(int i = 0; i< armorBonuses.length; i++){
            out.writeShort(armorBonuses[i]);
        }
        out.writeShort(fireResist);
        out.writeShort(iceResist);
        out.writeShort(poisonResist);
        out.writeShort(thunderResist);
        out.writeShort(windResist);
        out.writeShort(earthResist);
        writeShortSlots(out);
        saveBag(out);
    }

    /**
     * Reads the hero template: a leading short that is skipped, a counted list of stat pairs, the
     * animation table, skills, then a string list. Direction becomes 1 and begin runs once the
     * animation table exists. Any exception is printed and reading stops there, leaving whatever
     * was already read.
     */
    public void loadFromResource(String path) {
        try {
            DataInputStream in = world.openStream(path);
            in.readShort();
            readStats(in);
            readAnimations(in);
            direction = 1;
            begin();
            readSkills(in);
            readStrings(in);

            in.close();
            // Max hp and mana, attack, defense, accuracy and agility are then overwritten from the
            // base and bonus fields. The template's hp and mana survive only up to the new maxima.
            recalculateStats();
            afterLoad();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * shieldEffect is drawn before the visibility check, so it shows even while the hero is
     * hidden. While itemUsedFlag is set, the scene's use effect is drawn on the hero and advanced
     * one tick per paint; after its last frame it is reset and the flag is cleared.
     */
    @Override
    public void paint(Graphics g, int offsetX, int offsetY) {
        if (shieldEffect != null) {
            shieldEffect.draw(g, this);
        }
        if (!visible) {
            return;
        }
        drawAt(g, offsetX, offsetY);
        if (Game.scene.useEffect != null && itemUsedFlag) {
            Game.scene.useEffect.x = x;
            Game.scene.useEffect.y = y;
            Game.scene.useEffect.drawAt(g, offsetX, offsetY);
            if(Game.scene.useEffect.isLastFrame()) {
                itemUsedFlag = false;
                Game.scene.useEffect.resetAnimation();
            } else
                Game.scene.useEffect.advanceTick();
        }
    }

    public void addItemById(short id) {
        addItem(new Item(id));
    }

    /**
     * One Item is built and passed every time, so repeats stack onto it or append the same
     * reference to the bag again.
     */
    public void addItemsById(short id, int count) {
        Item item = new Item(id);
        for (int i = 0; i < count; i++) {
            addItem(item);
        }
    }

    /**
     * No floor is applied, so gold goes negative when amount exceeds it.
     */
    public void spendGold(int amount) {
        gold -= amount;
    }

    /**
     * Only types 8, 9 and 10 act here (experience, gold, bonus points); the stat types that
     * describeReward labels are ignored.
     */
    public void applyReward(int rewardType, int amount) {
        switch (rewardType) {
            case 8:
                gainExperience(amount);
                break;
            case 9:
                addGold(amount);
                break;
            case 10:
                addBonusPoints(amount);
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the bag from scratch. The map, bag and equipment are emptied, then each stored item
     * is read, registered under its id, appended, and placed in the equipment slot given by its
     * info.kind when marked equipped.
     */
    public void loadBag(DataInputStream in) throws IOException {
        itemMap.clear();
        bagItems=new Item[MAX_BAG_SIZE];
        bagCount=0;
        equippedItems=new Item[EQUIP_SLOT_COUNT];
        int bagSize = in.readShort();
        for(int i= 0; i<bagSize; i++){
            Item item = new Item();
            item.read(in);
            itemMap.put(item.getId(), item);
            addToBag(item);
            if(item.equipped) {
                equippedItems[item.info.kind] = item;
            }
        }
    }

    /**
     * Writes the count, then each item up to bagCount; array slots past it are not written.
     */
    public void saveBag(DataOutputStream out) throws IOException {
        out.writeShort(bagCount);
        for(int i = 0; i<bagCount; i++)
            bagItems[i].write(out);
    }

    /**
     * Removes one unit. A stackable item loses one count and leaves the map and bag only at zero
     * or below. A non-stackable item is unequipped if it occupies its kind's slot, taken out of
     * the bag, and dropped from itemMap only when no other copy of the id remains.
     */
    public void removeItem(Item item) {
        if (item == null || item.info == null) return;
        short itemId = item.getId();
        if (item.isStackable()) {
            item.count--;
            if (item.count <= 0) {
                itemMap.remove(itemId);
                removeFromBag(item);
            }
        } else {
            if (item.equipped) {
                int slot = item.info.kind;
                // The slot is cleared only when it holds an item with the same id.
                if (equippedItems[slot] != null &&
                    equippedItems[slot].info.itemId == itemId) {
                    equippedItems[slot].unequip();
                    equippedItems[slot] = null;
                }
            }
            removeFromBag(item);
            if (!hasItems(itemId, 1)) {
                itemMap.remove(itemId);
            }
        }
    }

    /**
     * removeItem is called on the same object each time, which suits stacks; removeItemsById looks
     * up a fresh item for every step instead.
     */
    public void removeItems(Item item, int amount) {
        for (int i = 0; i < amount; i++) {
            removeItem(item);
        }
    }

    public void removeItemById(short itemId) {
        // findItem returns null when none is held, and removeItem then does nothing.
        removeItem(findItem(itemId));
    }

    public void removeItemsById(short itemId, int amount) {
        for (int i = 0; i < amount; i++) {
            removeItemById(itemId);
        }
    }

    public int getGold() {
        return gold;
    }

    /**
     * Stackable ids read the stored item's count; other ids are counted by scanning the bag for
     * matching ids, so the template itself need not be held.
     */
    public int countItem(Item itemTemplate) {
        int count = 0;
        if (itemTemplate.isStackable()) {
            Item stored = (Item)itemMap.get(itemTemplate.getId());
            if (stored != null) {
                count = stored.count;
            }
        } else {
            for (int i = 0; i < bagCount; i++) {
                if (bagItems[i].info.itemId == itemTemplate.info.itemId) {
                    count++;
                }
            }
        }
        return count;
    }

    public Item getItemById(short itemId) {
        Object stored = itemMap.get(itemId);
        return stored == null ? null : (Item) stored;
    }

    /**
     * Builds a display label from the amount and the reward's unit. Types 4 and 6, and anything
     * outside 0 to 10, get the default label.
     */
    public String describeReward(int rewardType, int amount) {
        String text;
        switch (rewardType) {
            case 0:
                text = amount + "点生命值";
                break;
            case 1:
                text = amount + "点防御力";
                break;
            case 2:
                text = amount + "点攻击力";
                break;
            case 3:
                text = amount + "点内力值";
                break;
            case 5:
                text = amount + "点暴击率";
                break;
            case 7:
                text = amount + "点闪避率";
                break;
            case 8:
                text = amount + "点经验";
                break;
            case 9:
                text = "金钱" + amount + "金";
                break;
            case 10:
                text = amount + "点功绩";
                break;
            default:
                text = "未定义";
                break;
        }
        return text;
    }

    public void addBonusPoints(int points) {
        bonusPoints += points;
    }

    /**
     * Returns false when itemMap has no entry for the id. Otherwise a stack compares its count,
     * and non-stackable items count bag copies: two copies satisfy count 2 but not 3.
     */
    public boolean hasItems(short itemId, int count) {
        boolean result = false;
        Item stored = (Item)itemMap.get(itemId);
        if (stored != null) {
            if (stored.isStackable()) {
                result = stored.count >= count;
            } else {
                int total = bagCount;
                int matches = 0;
                for (int i = 0; i < total; i++) {
                    matches = bagItems[i].info.itemId == itemId ? matches + 1 : matches;
                }
                result = matches < count ? false : true;
            }
        }
        return result;
    }

    /**
     * The stored item is looked up first so that countItem knows whether the id stacks; unknown
     * ids give 0.
     */
    public int countItemById(short itemId) {
        Item item = (Item)itemMap.get(itemId);
        return item == null ? 0 : countItem(item);
    }

    @Override
    public void setup() {
        // The table is indexed by stance, then state.
        manager = animationTable[stance][state];
    }

    /**
     * One gain can cover several levels. Starting at level 1 with 0 experience and a threshold of
     * 100, gaining 400 leaves 300 and level 2 (threshold 250), then 50 and level 3 (threshold
     * 500).
     */
    public void gainExperience(int amount) {

        experience += amount;
        while (experience >= expToNextLevel) {
            experience -= expToNextLevel;
            levelUp();
        }
    }

    public int getLevel() {
        return level;
    }

    /**
     * Stackability comes from a probe Item built from the id. For non-stackable ids, the only copy
     * is returned at once when one is held; otherwise the copy with the highest grade wins, and
     * the earliest copy wins ties.
     */
    public Item findItem(short itemId) {
        Item result = null;
        Item probe = new Item(itemId);
        int count = countItemById(itemId);
        if (count == 0) {
            result = null;
        } else if (probe.isStackable()) {
            result = getItemById(itemId);
        } else {
            Item best = null;
            for (int i = 0; i < bagCount; i++) {
                if (bagItems[i].getId() == itemId) {
                    if (count == 1) {
                        return bagItems[i];
                    }
                    if (best == null || best.grade < bagItems[i].grade) {
                        best = bagItems[i];
                    }
                }
            }
            result = best;
        }
        return result;
    }

    public void gainLevels(int count) {
        for (int i = 0; i < count; i++) {
            levelUp();
        }
    }

    @Override
    public void onTick() {
        // Runs only while visible and not defeated. Each tick clears respawned and runs upkeep
        // before input and movement: auto-item choice, cooldowns, potions, the invincibility timer
        // and effects.
        if (visible && state != 7) {
            respawned = false;
            refreshAutoItems();
            updateCooldowns();
            autoUseHealItem();
            autoUseManaItem();
            updateInvincibility();
            updateEffects();
            // Input, movement and marker scripts wait while the scene is paused or loading or the
            // hero is paused. Keys are read only when no scene script and no skill is running.
            if (!Game.scene.paused && !Game.scene.loading && !paused) {
                if (!Game.scene.scriptRunning && !skillActive) {
                    handleInput();
                } else if (state == 1 && !following) {
                    // A script started mid-walk (a talk): its dialogs take the keys, so the walk
                    // ends here instead of going on until the script ends.
                    state = 2;
                    begin();
                }
                if (manager != null) {
                    manager.apply(this);
                }
                // Movement takes one of three paths: following a target, replaying queued steps,
                // or moving in the facing direction at speed.
                if (following) {
                    moveToTarget(false, false);
                    Game.scene.updateCamera();
                } else if (hasSteps) {
                    manager.apply(this);
                    step(false, false);
                    Game.scene.updateCamera();
                } else {
                    moveTowardTarget();
                }
                // A marker script under the hero starts only when no other script is running. If
                // it finishes within its first run, it is cleared at once.
                if (Game.currentScript == null || Game.currentScript.isFinished()) {
                    Script script = Game.map.getMarker(x, y);
                    if (script != null) {
                        // The hero stops on the cell; while the script runs no input ends a walk.
                        state = 2;
                        begin();
                        script.start();
                        Game.currentScript = script;
                        script.run();
                        if (Game.currentScript.isFinished()) {
                            Game.currentScript = null;
                        }
                    }
                }
            }
        }
    }

    void onSkillKey(int keyCode) {

    }

    /**
     * Collects bag items of the given kind with a positive count into an array exactly as long as
     * the number found.
     */
    public Item[] getItemsByType(int type) {
        Item[] result;
        Item[] filtered = new Item[this.bagCount];
        int count = this.bagCount;
        int fill = 0;
        for (int i = 0; i < count; i++) {
            Item item = this.bagItems[i];
            if (item.info.kind == type && item.count > 0) {
                filtered[fill] = item;
                fill++;
            }
        }
        result = new Item[fill];
        System.arraycopy(filtered, 0, result, 0, fill);
        return result;
    }

    @Override
    public void onStart() {
        Game.middleLayer.place(this, x, y);
    }

    /**
     * Adds the amount and caps the result at maxHp.
     */
    public void heal(int amount) {
        hp += amount;
        if (hp >= maxHp) {
            hp = maxHp;
        }
    }

    @Override
    public void onResume() {
        Game.middleLayer.add(this);
    }

    public void gainMana(int amount) {
        mana += amount;
        if (mana >= maxMana) {
            mana = maxMana;
        }
    }

    @Override
    public void onPause() {
        Game.middleLayer.remove(this);
    }

    /**
     * Subtracts the amount and floors the result at 0, so spending more than is held leaves 0.
     */
    public void spendMana(int amount) {
        mana -= amount;
        if (mana < 0) {
            mana = 0;
        }
    }

    /**
     * A real change of stance restarts the animation, with begin run both before and after
     * imagesLaidOut is cleared.
     */
    public void setStance(int newStance) {
        if (stance != newStance) {
            stance = newStance;
            begin();
            imagesLaidOut = false;
            begin();
        }
    }

    /**
     * Puts level, experience and the bases, bonuses and resistances back to starting values. The
     * level bonuses give 500 max hp and 80 max mana, since both bases are 0.
     */
    public void resetStats() {
        //重置主角属性

        level = 1;
        statBase = 5;
        experience = 0;
        levelHpBonus = 500;
        levelManaBonus = 80;
        attackBonus = 5;
        defenseBonus = 5;
        accuracyBonus = 1;
        agilityBonus = 1;
        hpBase = 0;
        manaBase = 0;

        weaponBonuses = new int[SLOT_COUNT];
        for(int i = 0; i< weaponBonuses.length; i++){
            weaponBonuses[i] = 0;
        }
        defenseBase = 0;
        accuracyBase = 0;
        agilityBase = 0;
        luckBase = 0;

        armorBonuses = new int[ARMOR_SLOT_COUNT];
        for(int i = 0; i< armorBonuses.length; i++){
            armorBonuses[i] = 0;
        }
        fireResist = 0;
        iceResist = 0;
        poisonResist = 0;
        thunderResist = 0;
        windResist = 0;
        earthResist = 0;
        skillEffect = null;
        currentSkill = null;
        respawned = false;

        // Item ids 0 and 5 are created, put in their kind's equipment slot, equipped and added to
        // the bag; ids without info are skipped. Neither id is in addItem's 1-to-4 range, so equip
        // runs once for each here.
        int[] defaultEquip = {0, 5};
        for (int i = 0; i < defaultEquip.length; i++) {
            ItemInfo info = Game.getItemInfo((short)defaultEquip[i]);
            if (info != null) {
                equippedItems[info.kind] = new Item(info);
                equippedItems[info.kind].equip();
                addItem(equippedItems[info.kind]);
            }
        }
        onReset();
        recalculateStats();
        refreshEquipment();
    }

    public void onKeyPressed(int key) {
        // Ignored while a skill is active.
        if (skillActive) return;
        switch (key) {
            // 确认键与数字键5
            case -5:
            case 53:
                interactNearby();
                break;
            default:
                break;
        }
    }

    public void onIdle(int flag) {
        if (skillActive || Game.scene.talkingToNpc || !Game.scene.inScene) {
        }
    }

    /**
     * The returned array is the registry entry's own ids, so readShortSlots writes new ids
     * straight into it.
     */
    public short[] getImageIds() {
        short[] keys = ((ImageSet)SpriteRegistry.getInstance().cache.get(animSet.id)).ids;
        return keys == null ? new short[0] : keys;
    }

    /**
     * Each level adds 1 bonus point, 6 attack, 2 defense, 20 hp and 5 mana bonus, then refills hp
     * and mana to the new maxima.
     */
    public void levelUp() {
        level++;
        LevelTracker.getInstance().onLevelUp(level);
        // Reaching level 2 adds 2 to the stat counter; later levels add 1.
        if(level == 2) {
            Game.addStat("升级", 2);
        } else{
            Game.addStat("升级", 1);
        }
        bonusPoints += 1;
        attackBonus += 6;
        defenseBonus += 2;
        levelHpBonus += 20;
        levelManaBonus += 5;
        // recalculateStats, called next, replaces this with 50*level*level+50, for example 250 at
        // level 2.
        expToNextLevel = 150 * level * level;
        Game.scene.refreshStatus();
        recalculateStats();
        hp = maxHp;
        mana = maxMana;
        previousHp = hp;
    }

    /**
     * Besides starting the timer, this makes the hero visible and detaches and drops any shield
     * effect.
     */
    public void startInvincibility(int duration) {
        invincible = true;
        // The duration is counted in MainCanvas.updateCount from this moment, and
        // updateInvincibility ends it.
        invincibleStart = MainCanvas.updateCount;
        invincibleDuration = duration;
        Game.hero.visible = true;
        if (Game.hero.shieldEffect != null) {
            Game.hero.shieldEffect.detach(Game.hero);
            Game.hero.shieldEffect = null;
        }
    }

    /**
     * maxHp is hpBase plus levelHpBonus, for example 0 + 500 after a reset. hp and mana are
     * clamped down to the new maxima but never raised. Attack uses only weapon slot 0's bonus.
     */
    public void recalculateStats() {
        expToNextLevel = 50 * level * level + 50;
        this.maxHp = hpBase + levelHpBonus;
        maxMana = manaBase + levelManaBonus;
        hp = hp > this.maxHp ? this.maxHp : hp;
        previousHp = hp;
        mana = mana > maxMana ? maxMana : mana;
        attackPower = weaponBonuses[0] + attackBonus;
        defense = defenseBase + defenseBonus;
        accuracy = accuracyBase + accuracyBonus;
        agility = agilityBase + agilityBonus;
    }


    /**
     * Sets an unlearned slot to level 1 and calls refreshEquipment, which loads the effect roles
     * once slot 3 is learned.
     */
    public void learnSkill(int index) {
        if (skillLevels[index] <= 0) {
            skillLevels[index] = 1;
            refreshEquipment();
        }
    }

    public void healFull() {
        hp = maxHp;
    }

    /**
     * Levels stop at MAX_SKILL_LEVEL, which is 3.
     */
    public void upgradeSkill(int index) {
        if (skillLevels[index] < MAX_SKILL_LEVEL) {
            skillLevels[index]++;
        }
    }

    public void fillMana() {
        mana = maxMana;
    }

    /**
     * The slot's level must be at least 1, as handleInput checks before calling. For example, slot
     * 2 at level 3 gives offset 8, which means cost 55 and cooldown 15.
     */
    public void castSkill(int slot) {
        skillIndex = slot;
        skillInProgress = true;
        skillActive = true;
        int levelOffset = skillIndex * MAX_SKILL_LEVEL + skillLevels[skillIndex] - 1;
        spendMana(skillCosts[levelOffset]);
        cooldowns[skillIndex] = cooldownTimes[levelOffset];
        // Slot 4 runs the script registered as arrowAttackSkill and leaves state and animation
        // unchanged.
        if (skillIndex == 4) {
            Script skillScript = (Script)Script.get("arrowAttackSkill");
            skillScript.start();
            skillScript.run();
            Game.currentScript = skillScript;
        } else {
            // Other slots take the Skill at the same offset, so skills needs one entry per slot
            // and level. Its effect and animation become current, and state 0 starts.
            currentSkill = skills[levelOffset];
            currentSkill.start();
            skillEffect = currentSkill.effect;
            manager = currentSkill.animation;
            state = 0;
            activate(true);
            manager.apply(this);
        }
    }

    /**
     * For heal and mana separately, picks the first id in Item's priority list that findItem finds
     * held. Both stay null when none is held.
     */
    public void refreshAutoItems() {
        int i = 0;
        autoHealItem = null;
        autoManaItem = null;
        short[] healPriority = Item.healIds;
        for (short templateId : healPriority) {
            Item candidate = findItem(templateId);
            if (candidate != null) {
                autoHealItem = candidate;
                break;
            }
        }

        short[] manaPriority = Item.manaIds;
        int length = manaPriority.length;
        for (; i < length; i++) {
            Item candidate = findItem(manaPriority[i]);
            if (candidate != null) {
                autoManaItem = candidate;
                break;
            }
        }
    }

    /**
     * Spawns a Monster built from one of the two roles loaded by refreshEquipment and adds it to
     * the world's NPCs.
     */
    public void fireSuperAttack(int kind) {
        Role templateRole = kind == 0 ? readyEffectA : readyEffectB;

        Monster effectSprite = new Monster();
        effectSprite.setTemplate(templateRole);
        effectSprite.setDirty(false);
        effectSprite.isDead = true;
        int spawnX = x;
        int spawnY = y;
        if (kind == 0) {
            effectSprite.name = "superAttackReady" + Game.randomInt(0, 10000);
            effectSprite.attackPower = 0;
            // Kind 0 is shifted 12 px along x (left when direction is 1 or 2, right otherwise) and
            // 12 px down, and deals no attack.
            if (direction == 2 || direction == 1) {
                spawnX -= 12;
            } else {
                spawnX += 12;
            }
            spawnY = y + 12;
        } else {
            effectSprite.name = "superAttack" + Game.randomInt(0, 10000);
            // Other kinds carry the hero's attack, switched to weapon slot 4's bonus when that is
            // positive. They appear at the screen centre in world coordinates: the camera offset
            // plus half the screen size.
            effectSprite.attackPower = attackPower;
            if (weaponBonuses[4] > 0) {
                effectSprite.attackPower += weaponBonuses[4] - weaponBonuses[0];
            }
            spawnX = (BaseCanvas.screenWidth >> 1) + Game.scene.cameraX;
            spawnY = (BaseCanvas.screenHeight >> 1) + Game.scene.cameraY;
        }
        effectSprite.direction = this.direction;
        effectSprite.state = 2;
        effectSprite.begin();
        effectSprite.refresh();
        effectSprite.onStep(spawnX, spawnY);
        world.addNpc(effectSprite);
    }

    /**
     * Only acts when no script is running.
     */
    public void autoUseHealItem() {
        if (Game.currentScript == null || Game.currentScript.isFinished()) {
            // The shift binds tighter than the comparison, so this tests hp below half of maxHp:
            // with maxHp 501 the bound is 250.
            if (autoHealItem != null && autoHealItem.count > 0 && hp < maxHp >> 1) {
                autoHealItem.use();
                autoHealItem.count--;
                if(previousHp < hp)
                    previousHp = hp;
                StringBuffer buffer = new StringBuffer().append("自动使用").append(autoHealItem.info.name).append("恢复生命");
                Game.scene.showMessage(buffer.toString().toCharArray());
                if (autoHealItem.count == 0) {
                    itemMap.remove(autoHealItem.getId());
                    removeFromBag(autoHealItem);
                    autoHealItem = null;
                    refreshAutoItems();
                }
                this.itemUsedFlag = true;
                // Recursion repeats while hp stays below half and potions remain. Each round uses
                // up one item, so it ends.
                autoUseHealItem();
            }
        }
    }

    /**
     * The frame code is looked up by the current step and frame.
     */
    @Override
    public void tick() {
        if (!visible) return;
        byte oldFrame = this.frameIndex;
        tickAnimation();
        if (oldFrame != this.frameIndex) {
            // The code is passed on only when the frame really advanced and the animation gives a
            // code of 0 or more.
            int code = manager.find(stepCounter, this.frameIndex);
            if (code >= 0)
                Game.scene.onHeroFrameCode(code);
        }
    }

    /**
     * Called when an animation sequence finishes. State 7 goes to onDefeat, states 4 to 6 return
     * to state 2 with the skill flags cleared, and any other non-zero state loops.
     */
    @Override
    void onSequenceEnd() {
        manager.apply(this);
        if (state == 7) {
            onDefeat();
            return;
        }
        if (state == 4 || state == 5 || state == 6) {
            state = 2;
            begin();
            skillActive = false;
            skillMode = false;
            return;
        }
        if (state != 0) {
            resetAnimation();
            return;
        }
        KeyState input = Game.scene.input;
        if (skillInProgress) {
            // Skill slot 2 keeps stepping until its last step, and a held direction key can turn
            // it between steps.
            if (skillIndex == 2 && stepCounter < manager.step - 1) {
                if (input.isPressed(11) || input.isPressed(2)) {
                    direction = 0;
                }
                if (input.isPressed(13) || input.isPressed(8)) {
                    direction = 1;
                }
                if (input.isPressed(10) || input.isPressed(4)) {
                    direction = 2;
                }
                if (input.isPressed(12) || input.isPressed(6)) {
                    direction = 3;
                }
                stepCounter++;
                seqId = manager.getShort(direction, stepCounter);
                resetAnimation();
                manager.apply(this);
            } else {
                endSkill();
            }
            return;
        }
        // Ordinary attacks chain: a held attack key, or an interaction left pending, starts the
        // next step and wraps to 0 after the last, so with 3 steps it runs 0, 1, 2, 0.
        if (input.isPressed(5) || input.isPressed(14) || actionPending) {
            actionPending = false;
            stepCounter++;
            if (stepCounter >= manager.step) {
                stepCounter = 0;
            }
            seqId = manager.getShort(direction, stepCounter);
            resetAnimation();
            manager.apply(this);
            return;
        }
        endSkill();
    }

    public boolean isIdle() {
        return stance == 0 && state == 0;
    }

    /**
     * During skill slot k below 4, a non-zero weapon bonus k+1 replaces bonus 0 in the attack. The
     * critical roll uses accuracy: accuracy 1 gives a threshold of 10.
     */
    public int getAttackPower() {
        int attack = this.attackPower;
        if (skillInProgress && skillIndex < 4 && weaponBonuses[skillIndex + 1] != 0) {
            attack += weaponBonuses[skillIndex + 1] - weaponBonuses[0];
        }
        // 最高位标记暴击
        attack = Game.randomInt(0, 100) < (accuracy / 5 + 10) ? (attack | 0x80000000) : attack;
        return attack;
    }

    public boolean canMove() {
        return stance != 1;
    }

    /**
     * Spawns the arrow at a per-direction offset from the hero: direction 0 at (-8,-76), 1 at
     * (-8,48), 2 at (-80,-16) and 3 at (60,-16). It then clears both skill flags.
     */
    public void fireArrow() {
        Role arrowTemplate = world.loadRole((short) ARROW_SKILL_ID);
        Monster arrowNpc = new Monster();
        arrowNpc.setTemplate(arrowTemplate);
        arrowNpc.setDirty(false);
        arrowNpc.isDead = true;
        arrowNpc.name = "arrowAttackSkill" + Game.randomInt(0, 10000);
        arrowNpc.attackPower = ARROW_POWER;
        arrowNpc.direction = this.direction;
        int spawnX = new int[]{-8, -8, -80, 60}[this.direction] + x;
        int spawnY = new int[]{-76, 48, -16, -16}[this.direction] + y;
        arrowNpc.state = 2;
        arrowNpc.begin();
        arrowNpc.refresh();
        arrowNpc.onStep(spawnX, spawnY);
        world.addNpc(arrowNpc);
        skillInProgress = false;
        skillActive = false;
    }

    /**
     * Acts only when skill slot 3 is learned. Earlier roles are released through their slot2.count
     * and reloaded: A by id 40 plus slot 4's level (level 2 gives 42), and B by id 43.
     */
    public void refreshEquipment() {
        if (skillLevels[3] != 0) {
            if (readyEffectA != null) {
                SpriteRegistry.getInstance().release(readyEffectA.slot2.count);
                readyEffectA = null;
            }
            if (readyEffectB != null) {
                SpriteRegistry.getInstance().release(readyEffectB.slot2.count);
                readyEffectB = null;
            }
            int sub = skillLevels[4];
            readyEffectA = world.loadRole((short) (sub + READY_EFFECT_A_BASE));
            readyEffectB = world.loadRole((short) READY_EFFECT_B_ID);
        }
    }

    /**
     * Types 0 and 3 also set the maxima. Type 6 is read and discarded. Type 4 and unknown types
     * read nothing.
     */
    private void readStat(DataInputStream in, int statType) throws IOException {
        switch(statType){
            case 0: {
                hp = in.readShort();
                maxHp = hp;
                break;
            }
            case 1: {
                defense = in.readShort();
                break;
            }
            case 2: {
                attackPower = in.readShort();
                break;
            }
            case 3: {
                mana = in.readShort();
                maxMana = mana;
                break;
            }
            case 5: {
                accuracy = in.readShort();
                break;
            }
            case 6:
                in.readShort();
                break;
            case 7:
                agility = in.readShort();
                break;
            default:
                break;
        }
    }

    /**
     * Only ids that differ from the saved ones are released and reloaded into images, and the new
     * id is stored back into the registry's id array.
     */
    private void readShortSlots(DataInputStream in) throws IOException {
        short[] slots = getImageIds();
        for (int i = 0, length = slots.length; i < length; i++) {
            short flag = in.readShort();
            if (flag != slots[i]) {
                ImageCache.getInstance().release(slots[i]);
                images[i] = ImageCache.getInstance().getImage(flag);
                slots[i] = (short)flag;
            }
        }
    }


    /**
     * Writes no count; readShortSlots reads as many ids as the current array holds.
     */
    private void writeShortSlots(DataOutputStream out) throws IOException {
        short[] slots = getImageIds();
        for (short slot : slots) {
            out.writeShort(slot);
        }
    }

    /**
     * begin restarts the animation only on a real change, so a held direction key does not restart
     * the walk on every tick.
     */
    private void setStateAndDirection(int newState, int newDirection) {
        if (state != newState || this.direction != newDirection) {
            state = newState;
            this.direction = newDirection;
            begin();
        }
    }

    /**
     * A full bag grows by half: 60 slots become 90, then 135.
     */
    private void addToBag(Item item) {
        if (bagCount >= bagItems.length) {
            Item[] grown = new Item[bagItems.length + (bagItems.length >> 1)];
            System.arraycopy(bagItems, 0, grown, 0, bagCount);
            bagItems = grown;
        }
        bagItems[bagCount] = item;
        bagCount++;
    }

    /**
     * Matches by reference and removes the first match, shifting later items left. An item not in
     * the bag leaves it unchanged.
     */
    private void removeFromBag(Item item) {
        for (int i = 0; i < bagCount; i++) {
            if (bagItems[i] == item) {
                if (i < bagCount - 1) {
                    System.arraycopy(bagItems, i + 1, bagItems, i, bagCount - i - 1);
                }
                bagCount--;
                return;
            }
        }
    }

    private void readStats(DataInputStream in) throws IOException {
        int count = in.readShort();
        for (int i = 0; i < count; i++) {
            readStat(in, in.readShort());
        }
    }

    /**
     * Counts are single unsigned bytes, indexed as stance, then state. A flagged extra animation
     * is read and discarded to keep the stream aligned.
     */
    private void readAnimations(DataInputStream in) throws IOException {
        int templateCount = in.read();
        animationTable = new Animation[templateCount][];
        for (int i = 0; i < templateCount; i++) {
            int frameCount = in.read() & 0xFF;
            animationTable[i] = new Animation[frameCount];
            for (int j = 0; j < frameCount; j++) {
                Animation animation = Animation.readAnimation(in);
                animationTable[i][j] = animation;
            }
        }
        if (in.readBoolean()) {
            Animation.readAnimation(in);
        }
    }

    /**
     * Two bytes after the skill list are read and discarded.
     */
    private void readSkills(DataInputStream in) throws IOException {
        skills = readSkillArray(in);
        in.readByte();
        in.readByte();
    }

    private Skill[] readSkillArray(DataInputStream in) throws IOException {
        int count = in.readByte() & 0xFF;
        Skill[] list = new Skill[count];
        for (int i = 0; i < count; i++) {
            Skill skill = new Skill();
            skill.read(in);
            skill.index = i;
            list[i] = skill;
        }
        return list;
    }

    /**
     * The strings are read to advance the stream and then discarded.
     */
    private void readStrings(DataInputStream in) throws IOException {
        int count = in.readByte() & 0xFF;
        String[] items = new String[count];
        for (int i = 0; i < count; i++) {
            String item = in.readUTF();
            items[i] = item;
        }
    }

    private void afterLoad(){
    }

    /**
     * Works like autoUseHealItem, with the same half-of-maximum bound and one item per round, but
     * it leaves previousHp alone.
     */
    private void autoUseManaItem() {
        //自动补充内力
        if(Game.currentScript == null || Game.currentScript.isFinished()) {
            if (autoManaItem != null
                    && autoManaItem.count > 0
                    && mana < maxMana >> 1) {
                autoManaItem.use();
                autoManaItem.count--;
                StringBuffer buffer = new StringBuffer().append("自动使用").append(autoManaItem.info.name).append("恢复内力");
                Game.scene.showMessage(buffer.toString().toCharArray());
                if (autoManaItem.count == 0) {
                    itemMap.remove(autoManaItem.getId());
                    removeFromBag(autoManaItem);
                    autoManaItem = null;
                    refreshAutoItems();
                }
                this.itemUsedFlag = true;
                autoUseManaItem();
            }
        }
    }

    /**
     * A shield effect is applied each tick, and a skill effect is marked triggered.
     */
    private void updateEffects() {
        if (shieldEffect != null) {
            shieldEffect.apply(this);
        }
        if (skillEffect != null) {
            skillEffect.triggered = true;
        }
    }

    /**
     * computeMove leaves the target in posX and posY. In skillMode the hero moves there without a
     * collision check. Otherwise an allowed move is taken when it changes position, and a blocked
     * one is passed to the map's moveActor.
     */
    private void moveTowardTarget() {
        if (speed == 0) return;
        computeMove(this, direction, speed);
        if (skillMode) {
            onStep(posX, posY);
        } else {
            if (world.canMoveTo(this, posX, posY)) {
                if (!(x == posX && y == posY)) {
                    onStep(posX, posY);
                }
                return;
            }
            Game.map.moveActor(this, direction, x, y, posX, posY, false, false);
        }
        Game.scene.updateCamera();
    }

    /**
     * Ends an attack or skill: stops the Skill, resets the step, sends frame code 0, clears all
     * three skill flags and returns to state 2.
     */
    private void endSkill() {
        if (currentSkill != null) {
            currentSkill.stop();
            currentSkill = null;
        }
        stepCounter = 0;
        Game.scene.onHeroFrameCode(0);
        skillActive = false;
        skillMode = false;
        skillInProgress = false;
        state = 2;
        begin();
    }

    /**
     * Counts live hostile looping monsters in four 48 px strips, 16 px wide either side of the
     * hero. If the current facing has none and some were found, the hero turns to the fullest
     * strip, with ties going to the lower index. For example, a monster at dx -30, dy 5 counts for
     * direction 2.
     */
    private void chooseDirection() {
        int i = 0;
        byte[] counts = new byte[4];
        int npcCount = world.npcCount;
        boolean found = false;
        for (int i2 = 0; i2 < npcCount; i2++) {
            Monster npc = world.npcs[i2];
            if (npc.hostile && npc.looping && !npc.isDying && !npc.isDead) {
                int distanceX = npc.x - x;
                int distanceY = npc.y - y;
                boolean alignedX = Math.abs(distanceX) <= 16;
                boolean alignedY = Math.abs(distanceY) <= 16;
                if (distanceX <= 0 && distanceX >= -48 && alignedY) {
                    counts[2] = (byte)(counts[2] + 1);
                    found = true;
                } else if (distanceX >= 0 && distanceX <= 48 && alignedY) {
                    counts[3] = (byte)(counts[3] + 1);
                    found = true;
                } else if (distanceY <= 0 && distanceY >= -48 && alignedX) {
                    counts[0] = (byte)(counts[0] + 1);
                    found = true;
                } else if (distanceY >= 0 && distanceY <= 48 && alignedX) {
                    counts[1] = (byte)(counts[1] + 1);
                    found = true;
                }
            }
        }
        if (counts[direction] == 0 && found) {
            int maxDir = -1;
            byte bestCount = 0;
            while (true) {
                int i3 = i;
                if (i3 >= counts.length) {
                    break;
                }
                if (counts[i3] > bestCount) {
                    bestCount = counts[i3];
                    maxDir = i3;
                }
                i = i3 + 1;
            }
            if (maxDir != direction) {
                direction = maxDir;
                refresh();
            }
        }
    }

    /**
     * Handles keys only with no popup, outside states 5, 6 and 9, and while visible. Skill keys
     * are checked first, then attack, then walking.
     */
    private void handleInput() {
        if (Game.scene.popup == null && state != 6 && state != 9 && state != 5 && visible) {
            KeyState input = Game.scene.input;
            if (Game.hero.stance == 0 && !Game.scene.inputLocked) {
                // Slot 4 needs to be learned, key 9 to be held, and its cooldown to be zero.
                if (skillLevels[4] != 0 && input.isPressed(9) && cooldowns[4] == 0) {
                    castSkill(4);
                    input.reset();
                    input.clearLast();
                    return;
                }
                int slot = 0;
                while (true) {
                    // The first held key in skillKeys order picks the slot. An unlearned slot, a
                    // slot still cooling down, or too little mana cancels the cast; only the mana
                    // case shows a message.
                    if (slot < skillKeys.length) {
                        if (!input.isPressed(skillKeys[slot])) {
                            slot++;
                            continue;
                        }
                        if (skillLevels[slot] == 0) {
                            slot = -1;
                        } else if (cooldowns[slot] > 0) {
                            slot = -1;
                        } else if (mana < skillCosts[(slot * MAX_SKILL_LEVEL) + skillLevels[slot] - 1]) {
                            Game.scene.showMessage("内力不足！");
                            slot = -1;
                        }
                    } else {
                        slot = -1;
                    }
                    if (slot != -1) {
                        castSkill(slot);
                        input.reset();
                        input.clearLast();
                        return;
                    }
                    break;
                }
            }
            // The walking branch runs unless an attack key is held in stance 0 with input unlocked
            // and no attack already under way.
            if (!input.isPressed(5) && !input.isPressed(14) || state == 0 || Game.hero.stance != 0 || Game.scene.inputLocked) {
                // Walking is not handled during an attack or the hit reaction. Each key pair sets
                // state 1 with directions 0 to 3, and with no direction key the hero settles into
                // state 2.
                if (state != 0 && state != 4) {
                    if (!input.isPressed(11) && !input.isPressed(2)) {
                        if (!input.isPressed(13) && !input.isPressed(8)) {
                            if (!input.isPressed(10) && !input.isPressed(4)) {
                                if (!input.isPressed(12) && !input.isPressed(6)) {
                                    if (state == 2) {
                                        input.reset();
                                        input.clearLast();
                                    } else if (!input.isPressed(11) && !input.isPressed(2) && !input.isPressed(13) && !input.isPressed(8) && !input.isPressed(10)
                                            && !input.isPressed(4) && !input.isPressed(12) && !input.isPressed(6)) {
                                        state = 2;
                                        begin();
                                        input.reset();
                                        input.clearLast();
                                    }
                                } else {
                                    setStateAndDirection(1, 3);
                                }
                            } else {
                                setStateAndDirection(1, 2);
                            }
                        } else {
                            setStateAndDirection(1, 1);
                        }
                    } else {
                        setStateAndDirection(1, 0);
                    }
                }
            } else {
                // Starting an attack clears any pending interaction and turns toward nearby
                // enemies.
                actionPending = false;
                state = 0;
                begin();
                chooseDirection();
            }
        }
    }

    /**
     * Does nothing during an NPC talk or a scene. A facing NPC's script comes first, then a facing
     * scene's script. If neither exists, actionPending is set, and onSequenceEnd treats it like a
     * held attack key.
     */
    private void interactNearby() {
        if (Game.scene.talkingToNpc || Game.scene.inScene) {
            return;
        }

        if (Game.currentScript == null || Game.currentScript.isFinished()) {
            Monster npc = world.findFacingNpc();
            if (npc != null) {
                Script script = npc.getScript(0);
                if (script != null) {
                    Game.scene.talkingToNpc = true;
                    script.start();
                    Game.currentScript = script;
                    Game.scene.talker = npc;
                    Game.scene.input.reset();
                    Game.scene.input.clearLast();
                    return;
                }
            }

            EffectScene scene = world.findFacingScene();
            if (scene != null) {
                Script script = scene.getScript();
                if (script != null) {
                    Game.scene.inScene = true;
                    script.start();
                    Game.currentScript = script;
                    Game.scene.activeScene = scene;
                    Game.scene.input.reset();
                    Game.scene.input.clearLast();
                    return;
                }
            }
            if (!actionPending) {
                actionPending = true;
            }
        }
    }

    /**
     * A queued script takes priority: the hero revives with hp 1 and the script runs, once.
     * Otherwise respawned makes the prompt appear only once per defeat, and any running script is
     * stopped before the confirm dialog opens with event code 8.
     */
    private void onDefeat() {
        if (queuedTarget != null) {
            hp = 1;
            queuedTarget.start();
            Game.currentScript = queuedTarget;
            queuedTarget = null;
            Game.currentScript.run();
            return;
        }
        if (respawned) {
            return;
        }
        hp = 0;
        respawned = true;
        skillActive = false;
        skillInProgress = false;
        if (Game.currentScript != null) {
            Game.currentScript.stop();
        }
        Game.scene.scriptRunning = false;
        Game.currentScript = null;
        Game.scene.talker = null;
        Game.scene.dialogBox.eventCode = 8;
        // The free-revive prompt is used until BigSmsGuard.allStoryOpened is set.
        if (!BigSmsGuard.allStoryOpened) {
            Game.scene.dialogBox.showConfirm("您还未开启关卡，是否免费原地复活？".toCharArray());
            return;
        }
        // Once all story is opened, the prompt text is entry 132 of the text table.
        Game.scene.dialogBox.showConfirm(TextTable.getInstance().getChars((short) 132));
    }

    /**
     * Invincibility started at update 100 with a duration of 30 ends once updateCount reaches 130.
     * Any shield effect is detached on every tick while invincible.
     */
    private void updateInvincibility() {
        if (invincible) {
            if (MainCanvas.updateCount - invincibleStart >= invincibleDuration) {
                invincible = false;
                invincibleStart = 0;
                invincibleDuration = 0;
            }
            if (shieldEffect != null) {
                shieldEffect.detach(Game.hero);
                shieldEffect = null;
            }
        }
    }

    private void onReset() {

    }

    private final void clearState() {

    }

    /**
     * Each non-zero cooldown drops by one per tick, except the slot whose skill is being
     * performed, so its cooldown starts counting only after the skill ends.
     */
    private void updateCooldowns() {
        for (int i = 0; i < SKILL_COUNT; i++) {
            if (cooldowns[i] != 0 && (!skillInProgress || skillIndex != i)) {
                cooldowns[i]--;
            }
        }
    }

    public static String DEFEAT_MESSAGE = "胜败乃兵家常事，请大侠重新来过。";
    public static String[] SKILL_NAMES = {"蛇毒", "凤鸣", "熊吼", "龙吟"};

    /**
     * Set by onDefeat so the defeat prompt shows once; cleared on every live tick, on load and on
     * reset.
     */
    boolean respawned;
    /**
     * Script that onDefeat runs in place of the defeat prompt, reviving the hero; onDefeat clears
     * it after use.
     */
    Script queuedTarget;
    boolean skillMode;
    int bonusPoints;
    int statBase;
    int mana;
    int maxMana;
    int defense;
    int accuracy;
    int agility;
    long experience;
    int levelHpBonus;
    /**
     * Set by interactNearby when nothing is facing the hero; consumed as an extra attack step or
     * cleared when an attack starts.
     */
    boolean actionPending;
    Item autoHealItem;
    Item autoManaItem;
    /**
     * Tells paint to play the scene's use effect on the hero; set by the auto-use methods.
     */
    public boolean itemUsedFlag;
    /**
     * hp before the latest damage, raised when a potion lifts hp above it and reset by
     * recalculateStats.
     */
    int previousHp;
    Skill[] skills;
    public Skill currentSkill;
    /**
     * Blocks key handling and onKeyPressed while a skill or its animation runs.
     */
    boolean skillActive;
    /**
     * Marks a skill being performed: it decides the skill path in onSequenceEnd, the weapon bonus
     * in getAttackPower, immunity for slots 3 and up, and which cooldown is frozen.
     */
    boolean skillInProgress;
    public Effect shieldEffect;
    public Effect skillEffect;
    int levelManaBonus;
    int attackBonus;
    int defenseBonus;
    int accuracyBonus;
    int agilityBonus;
    int hpBase;
    int manaBase;
    int defenseBase;
    int accuracyBase;
    int agilityBase;
    int luckBase;
    int fireResist;
    int iceResist;
    int poisonResist;
    int thunderResist;
    int windResist;
    int earthResist;
    /**
     * Value of MainCanvas.updateCount when invincibility began; updateInvincibility compares
     * against it.
     */
    int invincibleStart;
    int invincibleDuration;
    /**
     * Animations indexed by stance, then state, read by readAnimations.
     */
    Animation[][] animationTable;
    public int stance;
    public Role readyEffectA;
    public Role readyEffectB;
    World world = null;
    private int gold = 0;
    private int level = 1;
    long expToNextLevel = 150L;
    final int SLOT_COUNT;
    /**
     * Index 0 feeds attackPower; index k+1 replaces it during skill slot k for k below 4; index 4
     * also feeds the super attack.
     */
    int[] weaponBonuses;
    final int ARMOR_SLOT_COUNT;
    int[] armorBonuses;
    boolean invincible;
    final int MAX_BAG_SIZE;
    /**
     * Number of used entries at the front of bagItems; entries beyond it are ignored.
     */
    int bagCount;
    final int EQUIP_SLOT_COUNT;
    /**
     * Equipped items indexed by their info.kind.
     */
    Item[] equippedItems;
    public int skillIndex;
    final int SKILL_COUNT;
    final int MAX_SKILL_LEVEL;
    /**
     * Per-slot skill level: 0 is unlearned, 1 to 3 are learned levels.
     */
    public int[] skillLevels;
    private int[] skillCosts;
    public int[] cooldownTimes;
    /**
     * Remaining ticks per slot before the skill can be cast again.
     */
    public int[] cooldowns;
    private int[] skillKeys;
    final int ARROW_POWER;
    final int ARROW_SKILL_ID;
    final int READY_EFFECT_A_BASE;
    final int READY_EFFECT_B_ID;
    ImageCache imageCache;
    SpriteRegistry resourceCache;
    Item[] bagItems;
    /**
     * One Item per id: the stack for stackable ids, the first stored copy otherwise.
     */
    ByteCache itemMap;
    int counter;
}
