package cyraria.guard.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One bag entry of the hero. Equipment (kinds 0-3) is one entry per piece; everything else stacks
 * in count. ItemInfo.stats holds, after the price step in stats[0], the attack, defense, hp and
 * mana that wearing the item adds, or that using it restores.
 */
public class Item {
    // Auto-use order (Hero.refreshAutoItems): 30 restores hp, 31 restores mana.
    static short[] healIds = {30};
    static short[] manaIds = {31};

    ItemInfo info;
    int count;
    int grade;
    boolean equipped;

    public Item() {
    }

    // An id without item info leaves info null; Hero.addItem skips such items.
    public Item(short id) {
        this(Game.getItemInfo(id));
    }

    public Item(ItemInfo info) {
        this.info = info;
        this.count = 1;
    }

    public short getId() {
        return info.itemId;
    }

    public boolean isStackable() {
        return info.isMaterial();
    }

    // A fresh single piece, as it is shown when obtained.
    public void prepare() {
        count = 1;
        grade = 0;
        equipped = false;
    }

    public void equip() {
        if (!equipped) {
            equipped = true;
            addBonuses(1);
        }
    }

    public void unequip() {
        if (equipped) {
            equipped = false;
            addBonuses(-1);
        }
    }

    // Items 1 to 4 are the weapons of skills 0 to 3 (Hero.weaponBonuses[1..4]); any other attack
    // bonus goes to the main weapon slot 0.
    private void addBonuses(int sign) {
        Hero hero = Game.hero;
        short id = getId();
        hero.weaponBonuses[id > 0 && id < 5 ? id : 0] += sign * info.stats[1];
        hero.defenseBase += sign * info.stats[2];
        hero.hpBase += sign * info.stats[3];
        hero.manaBase += sign * info.stats[4];
        hero.recalculateStats();
    }

    // Uses one; the caller takes it off the count.
    public void use() {
        Game.hero.heal(info.stats[3]);
        Game.hero.gainMana(info.stats[4]);
    }

    /**
     * s2 id, s2 count, s1 grade, bool equipped; write mirrors it.
     */
    public void read(DataInputStream in) throws IOException {
        info = Game.getItemInfo(in.readShort());
        count = in.readShort();
        grade = in.readByte();
        equipped = in.readBoolean();
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeShort(getId());
        out.writeShort(count);
        out.writeByte(grade);
        out.writeBoolean(equipped);
    }
}
