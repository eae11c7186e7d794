/*
 * Holds a monster's projectile list with spawn offsets, which load reads from a stream. throwAll
 * creates one ChaseSprite per entry at the monster's position, shifted by the entry's offsets
 * according to the monster's facing. Each item's attack power is scaled from the monster's, and
 * the item is aimed at the hero and added to the World.
 */
package cyraria.guard.game;

import java.io.DataInputStream;
import java.io.IOException;

public class ThrowTable {
    short[] dx;
    short[] dy;
    short[] itemIds;
    int count;

    public void throwAll(Monster monster) {
        if(this.itemIds != null) {
            World world = World.getInstance();
            int len = this.itemIds.length;

            for(int i = 0; i < len; ++i) {
                ChaseSprite item = new ChaseSprite();
                item.spawnTime = MainCanvas.frameStartMs;
                item.init(world.getItemDef(this.itemIds[i]));
                item.setDirection(monster.direction);
                item.followTarget(monster);
                // Facing 0 shifts up by dx plus 32 and facing 1 down by dx; facings 2 and 3 shift
                // sideways by dx and up by dy.
                if(monster.direction == 0) {
                    Game.frontLayer.place(item, item.x, item.y - this.dx[i] - 32);
                } else if(monster.direction == 1) {
                    Game.frontLayer.place(item, item.x, item.y + this.dx[i]);
                } else if(monster.direction == 2) {
                    Game.frontLayer.place(item, item.x - this.dx[i], item.y - this.dy[i]);
                } else {
                    Game.frontLayer.place(item, item.x + this.dx[i], item.y - this.dy[i]);
                }

                // An attack of 50 with attackPercent 40 gives 20, with integer division
                // truncating.
                item.attackPower = monster.attackPower * item.def.attackPercent / 100;
                item.aimAtHero();
                System.out.println("投掷物id=" + (int) this.itemIds[i] + "; 投掷物的攻击力" + item.attackPower);
                world.addSprite(item);
            }
        }

    }

    public void load(DataInputStream r) throws IOException {
        // The count is a signed byte.
        this.count = r.readByte();
        this.itemIds = new short[this.count];
        this.dx = new short[this.count];
        this.dy = new short[this.count];

        for(int i = 0; i < this.count; ++i) {
            // Stored ids are one higher than in the stream, and each item's definition is looked
            // up as it loads.
            this.itemIds[i] = (short)(r.readShort() + 1);
            World.getInstance().getItemDef(this.itemIds[i]);
            this.dx[i] = r.readShort();
            this.dy[i] = r.readShort();
        }

    }
}
