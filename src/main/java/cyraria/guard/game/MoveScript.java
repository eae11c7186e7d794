/*
 * Animation variant whose table holds four sequence ids per entry, with per-frame speed bytes kept
 * in a ByteCache keyed by sequence id. read fills the table, the speed cache and one flat code
 * array from a stream. apply then sets an actor's speed from its current frame's byte, lookup
 * gives the first speed of a slot's sequence, and find gives an entry's frame code.
 */
package cyraria.guard.game;

import java.io.DataInputStream;
import java.io.IOException;

public class MoveScript extends Animation {
    byte[] codes;
    short[] offsets;
    ByteCache cache;

    @Override
    public int lookup(int i) {
        short seq = this.getShort(i, 0);
        byte[] speeds = (byte[])this.cache.get(seq);
        // A sequence without stored speeds counts as speed 0.
        return speeds == null?0:speeds[0];
    }

    @Override
    public int find(int i, int i1) {
        // codes holds every entry's codes end to end, and offsets[i] is where entry i starts.
        // Reads past the end return 0; an animation without codes has none (-1).
        if(this.codes == null) {
            return -1;
        }
        int index = this.offsets[i] + i1;
        return index >= this.codes.length? 0:this.codes[index];
    }

    @Override
    public void apply(WalkingActor player) {
        byte[] speeds = (byte[])this.cache.get(player.seqId);


        // Sequences without speeds, or frames past the stored bytes, leave the actor at speed 0.
        if(speeds != null && player.frameIndex < speeds.length) {
            player.speed = speeds[player.frameIndex];
        } else {
            player.speed = 0;
        }

    }

    @Override
    public void read(DataInputStream r) throws IOException {
        // Layout: kind byte and step count, then for each entry one skipped byte, four slot
        // records, a code count byte and the codes. Each slot record is a count short, a sequence
        // short, a frame count byte and that many speed bytes.
        this.kind = (byte)r.read();
        System.out.println("载入变速行为：" + this.kind);
        this.step = r.read();
        this.init();
        // Four slots per entry, so step 3 gives 12 table cells.
        int cacheTotal = this.step << 2;
        this.cache = new ByteCache(cacheTotal);
        this.table = new short[cacheTotal];
        this.offsets = new short[this.step];
        byte[][] tempBytes = new byte[this.step][];

        short total = 0;
        for(int i = 0; i < this.step; ++i) {
            r.read();
            int base = 0;
            for(int j = 0; j < 4; ++j) {
                this.count = r.readShort();
                short seqId = r.readShort();
                // Stored at j * step + i: with step 3, entry 1, j 2 goes to 7. count keeps the
                // last value read.
                this.table[base + i] = seqId;
                byte frameCount = r.readByte();
                // Slots with no frames store no speeds, so lookup and apply give 0 for them.
                if(frameCount > 0) {
                    byte[] speeds = new byte[frameCount];

                    for(int k = 0; k < frameCount; ++k) {
                        speeds[k] = r.readByte();
                    }

                    this.cache.put(seqId, speeds);
                }

                base += this.step;
            }

            byte codeCount = r.readByte();
            tempBytes[i] = new byte[codeCount];
            this.offsets[i] = total;


            for(int k = 0; k < codeCount; ++k) {
                byte val = r.readByte();
                tempBytes[i][k] = val;
                ++total;
            }
        }

        // With no codes at all, find returns -1 for every entry, and no registration happens.
        if(total == 0) {
            this.offsets = null;
            this.codes = null;
        } else {
            this.codes = new byte[total];
            short pos = 0;

            // Entries are joined in order, matching the starts recorded in offsets.
            for(int i = 0; i < this.step; ++i) {
                byte[] temp = tempBytes[i];
                System.arraycopy(temp, 0, this.codes, pos, temp.length);
                pos += temp.length;
            }

            SpriteRegistry.getInstance().register(this.count);
        }

    }
}
