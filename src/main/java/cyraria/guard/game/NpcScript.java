/*
 * Interprets a compact bytecode that decides when an npc may act and what each of its script steps
 * does. load decodes a condition block into opcodes and a list of typed arguments into types and
 * args. checkConditions then walks opcodes from slot 1, with each checkCondition call consuming
 * its own operands through position. begin, isReady, update and execute all look up the current
 * step by npc.segmentStep in types and args, so the Monster supplies the step index while this
 * object holds the decoded data. Static tables hold timed (npc, key) entries shared by addEntry,
 * updateEntry and isActive across all instances, and the static labelIndex numbers once-only
 * conditions across every load.
 */
package cyraria.guard.game;

import java.io.DataInputStream;
import java.io.IOException;

public class NpcScript {
    /**
     * Writes a block as a count byte followed by that many encoded conditions, starting at slot i
     * of sArr, and returns the next free slot; readOpcode advances the index past each condition's
     * type and operands.
     */
    private int readCodeBlock(DataInputStream dataInputStream, short[] sArr, int i) throws IOException {
        short[] sArr2 = sArr;
        int i2 = i;
        short read = (short) dataInputStream.read();
        sArr2[i2] = read;
        i2++;
        for (int i3 = 0; i3 < read; i3++) {
            i2 = readOpcode(dataInputStream, sArr2, i2);
        }
        return i2;
    }

    /**
     * Timed-entry table shared by every instance: slot n pairs actors[n] and keys[n] with a stamp
     * in values[n] and a duration in limits[n]; only the first count slots are live, and the
     * arrays hold ten.
     */
    static Monster[] actors = new Monster[10];
    /**
     * Next bit number handed to once-only conditions (opcode 8) during load; it keeps growing
     * across loads, and clear does not reset it.
     */
    static short labelIndex;
    static int[] keys = new int[10];
    static int[] values = new int[10];
    static int[] limits = new int[10];
    /**
     * Set by a passing time condition (opcode 7) to its second operand.
     */
    static int extraValue;
    /**
     * Decoded condition block: opcodes[0] is the condition count, followed by each condition type
     * and its operands.
     */
    short[] opcodes;
    /**
     * Per-step argument type codes and decoded payloads, both indexed by the npc's segmentStep.
     */
    short[] types;
    Object[] args;
    /**
     * Read cursor into opcodes used by checkCondition; checkConditions resets it to 1 on every
     * call.
     */
    int position;
    static int count;
    /**
     * Four spawn points, each 144 pixels from (232, 240): top (232, 96), left (88, 240), bottom
     * (232, 384) and right (376, 240).
     */
    private int[] spawnX = new int[]{232, 88, 232, 376};
    private int[] spawnY = new int[]{96, 240, 384, 240};
    // Each spawn point faces the centre (232, 240): top down, left right, bottom up, right left.
    private int[] spawnDirection = new int[]{1, 3, 0, 2};

    /**
     * Empties the timed-entry table by replacing all four arrays and zeroing count; labelIndex is
     * left unchanged.
     */
    public static void clear() {
        actors = new Monster[10];
        keys = new int[10];
        values = new int[10];
        limits = new int[10];
        count = 0;
    }

    /**
     * Changes only the stamp of an existing (npc, key) entry and keeps its duration; a pair with
     * no entry is ignored, so nothing is ever appended here.
     */
    private void updateEntry(Monster npc, int key, int value) {
        if (count == 0) {
            return;
        }
        for (int i = 0; i < count; i++) {
            if (actors[i] != npc || keys[i] != key) {
                continue;
            }
            values[i] = value;
            return;
        }
    }

    /**
     * Inserts or overwrites the (npc, key) entry, matching npcs by reference: a matching pair gets
     * the new value and delay in place, otherwise the pair is appended at slot count.
     */
    public static void addEntry(Monster npc, int key, int value, int delay) {
        for (int i = 0; i < count; i++) {
            if (actors[i] != npc || keys[i] != key) {
                continue;
            }
            values[i] = value;
            limits[i] = delay;
            return;
        }
        actors[count] = npc;
        keys[count] = key;
        values[count] = value;
        limits[count] = delay;
        count++;
    }

    /**
     * Reads one argument: a type byte stored in types[i], then a payload whose shape depends on
     * that type, stored in args[i]. Type codes with no case consume no payload and leave args[i]
     * null, so the stream must carry no data for them.
     */
    private void readArgument(DataInputStream dataInputStream, int i) throws IOException {
        int read = dataInputStream.read();
        types[i] = (short) read;
        switch (read) {
            case 2: {
                LevelConfig levelConfig = new LevelConfig();
                levelConfig.readConfig(dataInputStream);
                args[i] = levelConfig;
                break;
            }
            case 3: {
                int readInt = dataInputStream.readInt();
                args[i] = new Integer(readInt);
                break;
            }
            case 5: {
                ThrowTable throwTable = new ThrowTable();
                throwTable.load(dataInputStream);
                args[i] = throwTable;
                break;
            }
            case 6: {
                PatrolData patrolData = new PatrolData();
                patrolData.read(dataInputStream);
                args[i] = patrolData;
                break;
            }
            case 7: {
                String readUTF = dataInputStream.readUTF();
                Script script = new Script(readUTF);
                args[i] = script;
                break;
            }
            case 8: {
                boolean readBoolean = dataInputStream.readBoolean();
                args[i] = new Boolean(readBoolean);
                break;
            }
            case 9: {
                boolean readBoolean2 = dataInputStream.readBoolean();
                args[i] = new Boolean(readBoolean2);
                break;
            }
            case 10: {
                boolean readBoolean3 = dataInputStream.readBoolean();
                args[i] = new Boolean(readBoolean3);
                break;
            }
            case 11: {
                // Shorts are sign-extended, so 0xFFFF becomes -1.
                short readShort = dataInputStream.readShort();
                args[i] = new Integer(readShort);
                break;
            }
            case 12: {
                short readShort2 = dataInputStream.readShort();
                args[i] = new Integer(readShort2);
                break;
            }
            case 14: {
                StatBlock statBlock = new StatBlock();
                statBlock.read(dataInputStream);
                args[i] = statBlock;
                break;
            }
            case 17: {
                SplitText splitText = new SplitText();
                splitText.read(dataInputStream);
                args[i] = splitText;
                break;
            }
            case 16: {
                String readUTF2 = dataInputStream.readUTF();
                short readShort3 = dataInputStream.readShort();
                // Joins the string and the number with a pipe, so "name" and 30 give "name|30";
                // execute type 16 splits it back apart.
                args[i] = readUTF2 + "|" + readShort3;
                break;
            }
            case 18: {
                // Masked to an unsigned value from 0 to 255.
                int run = dataInputStream.read() & 255;
                Integer num = new Integer(run);
                args[i] = num;
                break;
            }
            case 19: {
                int run2 = dataInputStream.read() & 255;
                args[i] = new Integer(run2);
                break;
            }
            case 21: {
                // Unsigned byte from 0 to 255, kept as a Short for execute type 21.
                short run3 = (short) (dataInputStream.readByte() & 255);
                args[i] = new Short(run3);
                break;
            }
        }
    }

    /**
     * True while the first (npc, conditionId) entry has not expired. values holds a time relative
     * to scene start, so the entry lasts limits ticks from startTime + values. Example: startTime
     * 100, value 20 and limit 50 give true until updateCount reaches 170. With no entry the result
     * is false.
     */
    public static boolean isActive(Monster npc, int conditionId) {
        boolean flag = false;
        if (count == 0) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            if (actors[i] == npc && conditionId == keys[i]) {
                int now = MainCanvas.updateCount;
                int delay = values[i] + Game.scene.startTime;
                if (now < limits[i] + delay) {
                    flag = true;
                }
                return flag;
            }
        }
        return flag;
    }

    /**
     * Compares the npc and the hero on one axis. Mode 0 passes when npc.y <= hero.y, mode 1 when
     * npc.y >= hero.y, mode 2 when npc.x <= hero.x and mode 3 when npc.x >= hero.x. A low byte of
     * 1 swaps the comparison, and equal coordinates pass either way. Example: 0x0201 is mode 2
     * negated, which passes when npc.x >= hero.x. Any other mode fails.
     */
    private boolean checkRelativePosition(Monster npc, short compareValue) {
        boolean satisfy = true;
        // compare mode in high byte, flag in low byte
        int mode = (compareValue >> 8) & 0xFF;
        boolean negated = (compareValue & 0xFF) == 1;
        if (mode == 0) {
            satisfy = negated ? (npc.y >= Game.hero.y) : (npc.y <= Game.hero.y);
        } else if (mode == 1) {
            satisfy = negated ? (npc.y <= Game.hero.y) : (npc.y >= Game.hero.y);
        } else if (mode == 2) {
            satisfy = negated ? (npc.x >= Game.hero.x) : (npc.x <= Game.hero.x);
        } else if (mode == 3) {
            satisfy = negated ? (npc.x <= Game.hero.x) : (npc.x >= Game.hero.x);
        } else {
            satisfy = false;
        }
        return satisfy;
    }

    /**
     * Copies one condition from the stream: its type byte, then the operands checkCondition will
     * read for that type. Returns the slot after them. The operand counts here must match
     * checkCondition case by case, or every later condition reads the wrong slots. Unknown types
     * get no operands.
     */
    private int readOpcode(DataInputStream dataInputStream, short[] sArr, int i) throws IOException {
        int i2;
        int i3 = i;
        short read = (short) dataInputStream.read();
        sArr[i3] = read;
        int i4 = i3 + 1;
        switch (read) {
            case 0: {
                break;
            }
            case 1: {
                // Type 1 takes two shorts: the near distance and the far limit.
                sArr[i4] = dataInputStream.readShort();
                int i5 = i4 + 1;
                sArr[i5] = dataInputStream.readShort();
                i4 = i5 + 1;
                break;
            }
            case 2: {
                sArr[i4] = dataInputStream.readShort();
                i4++;
                break;
            }
            case 5: {
                sArr[i4] = dataInputStream.readShort();
                i4 = readBooleanFlag(dataInputStream, sArr, i4 + 1);
                break;
            }
            case 3: {
                i4 = readBooleanFlag(dataInputStream, sArr, i4);
                break;
            }
            case 4: {
                i4 = readBooleanFlag(dataInputStream, sArr, i4);
                break;
            }
            case 11: {
                i2 = i4;
                i4 = readBooleanFlag(dataInputStream, sArr, i2);
                break;
            }
            case 12: {
                i2 = i4;
                i4 = readBooleanFlag(dataInputStream, sArr, i2);
                break;
            }
            case 13: {
                i2 = i4;
                i4 = readBooleanFlag(dataInputStream, sArr, i2);
                break;
            }
            case 14: {
                i2 = i4;
                i4 = readBooleanFlag(dataInputStream, sArr, i2);
                break;
            }
            case 15: {
                sArr[i4] = dataInputStream.readShort();
                i4 = readBooleanFlag(dataInputStream, sArr, i4 + 1);
                break;
            }
            case 7: {
                // Type 7 takes two unsigned bytes scaled by 10, so bytes 5 and 3 are stored as 50
                // and 30.
                sArr[i4] = (short) ((dataInputStream.readByte() & 255) * 10);
                int i6 = i4 + 1;
                sArr[i6] = (short) ((dataInputStream.readByte() & 255) * 10);
                i4 = i6 + 1;
                break;
            }
            case 8: {
                // Type 8 reads nothing from the stream; it takes the next shared labelIndex as its
                // bit number, so each once-only condition loaded gets its own bit.
                sArr[i4] = labelIndex;
                i4++;
                labelIndex = (short) (labelIndex + 1);
                break;
            }
            case 9: {
                sArr[i4] = (short) (dataInputStream.readByte() & 255);
                i4++;
                break;
            }
            case 10: {
                int run = dataInputStream.readByte() & 255;
                // Type 10 puts an unsigned mode byte in the high byte and a boolean in the low
                // byte, the layout checkRelativePosition unpacks; mode 2 with true gives 0x0201.
                sArr[i4] = (short) ((run << 8) | (dataInputStream.readBoolean() ? 1 : 0));
                i4++;
                break;
            }
        }
        return i4;
    }

    /**
     * Stores a boolean as 1 or 0 at slot i and returns i + 1.
     */
    private int readBooleanFlag(DataInputStream dataInputStream, short[] sArr, int i) throws IOException {
        sArr[i] = (short) (dataInputStream.readBoolean() ? 1 : 0);
        return i + 1;
    }

    /**
     * Evaluates the condition at position and returns whether it passes. Each case reads all of
     * its operands before testing, so position always ends at the next condition even when the
     * test fails.
     */
    private boolean checkCondition(Monster npc) {
        short random;
        short compareValue;
        short d;
        boolean isEnemy = true;
        short type = opcodes[position];
        position++;
        switch (type) {
            case 0: {
                break;
            }
            // Fails when the hero is within distance on both axes, or, when d2 is non-zero, when
            // either axis distance exceeds d2. Example: with distance 32 and d2 100, offsets (10,
            // 20) fail as too close, (50, 10) pass, and (120, 10) fail as too far.
            case 1: {
                short distance = opcodes[position];
                position++;
                short d2 = opcodes[position];
                position++;
                int distMe = Math.abs(npc.x - Game.hero.x);
                int distE = Math.abs(npc.y - Game.hero.y);
                if (distMe < distance && distE < distance) {
                    isEnemy = false;
                    break;
                } else if (d2 != 0 && (distMe > d2 || distE > d2)) {
                    isEnemy = false;
                    break;
                }
                break;
            }
            case 2: {
                short percent = opcodes[position];
                position++;
                // Passes when the draw is not above percent.
                if (Game.randomInt(0, 100) > percent) {
                    isEnemy = false;
                }
                break;
            }
            case 3: {
                // Passes for aligned or equal positions when d is 1, and for diagonal positions
                // otherwise.
                d = opcodes[position];
                position++;
                int mx = npc.x;
                int my = npc.y;
                int px = Game.hero.x;
                int py = Game.hero.y;
                int dx = Math.abs(mx - px);
                int dy = Math.abs(my - py);
                // dx holds the larger axis distance, dy the smaller one
                if (dx <= dy) {
                    int tmp = dx;
                    dx = dy;
                    dy = tmp;
                }
                if (dx == 0) {
                    if (d != 1) {
                        isEnemy = false;
                    }
                    break;
                } else if (dy + ((dy << 3) + dy) <= dx << 2) {
                    if (d != 1) {
                        isEnemy = false;
                    }
                    break;
                } else {
                    if (d == 1) {
                        isEnemy = false;
                    }
                    break;
                }
            }
            case 4: {
                // Flag 1 passes only when the npc is visible; any other flag passes only when it
                // is not.
                compareValue = opcodes[position];
                position++;
                if (compareValue == 1) {
                    isEnemy = npc.visible;
                } else if (npc.visible) {
                    isEnemy = false;
                }
                break;
            }
            case 5: {
                // op 1 passes when hpPercent is at least percent; any other op passes when
                // hpPercent is below it.
                short percent = opcodes[position];
                position++;
                short op = opcodes[position];
                position++;
                if (op == 1) {
                    if (npc.hpPercent < percent) {
                        isEnemy = false;
                    }
                } else if (npc.hpPercent >= percent) {
                    isEnemy = false;
                }
                break;
            }
            case 6: {
                // Fails once the world count reaches ten. Otherwise all 21 tiles of the 5x5 square
                // around the npc's tile, corners excluded, must be walkable; tiles are 16 pixels,
                // hence the shifts by 4.
                if (World.getInstance().getCount() >= 10) {
                    isEnemy = false;
                    break;
                }
                int cx = npc.x >> 4;
                int cy = npc.y >> 4;
                for (int tx = cx - 2; tx <= cx + 2; tx++) {
                    for (int ty = cy - 2; ty <= cy + 2; ty++) {
                        boolean isCorner = (tx == cx - 2 && ty == cy - 2) || (tx == cx + 2 && ty == cy - 2)
                                || (tx == cx - 2 && ty == cy + 2) || (tx == cx + 2 && ty == cy + 2);
                        if (isCorner) {
                            continue;
                        }
                        if (!Game.map.isWalkable(tx, ty)) {
                            return false;
                        }
                    }
                }
                break;
            }
            case 7: {
                // Both operands are read as unsigned. The condition passes once requiredTime ticks
                // have passed since scene start, and it then publishes the second operand in
                // extraValue. Stored values 50 and 30 pass from an elapsed time of 50 and set
                // extraValue to 30.
                int requiredTime = opcodes[position] & 0xFFFF;
                position++;
                long hiByte = opcodes[position] & 0xFFFF;
                position++;
                int elapsed = MainCanvas.updateCount - Game.scene.startTime;
                if (elapsed < requiredTime) {
                    isEnemy = false;
                    break;
                }
                extraValue = (int) (hiByte & 0xFFFFFFFFL);
                break;
            }
            case 8: {
                d = opcodes[position];
                position++;
                // Once-only per npc: the first evaluation sets bit d in onceBits and passes, and
                // later evaluations fail while that bit stays set.
                long mask = 1 << d;
                if ((npc.onceBits >>> d & 1) == 0) {
                    npc.onceBits = (int) (npc.onceBits | mask);
                } else {
                    isEnemy = false;
                }
                break;
            }
            case 9: {
                d = opcodes[position];
                position++;
                // Passes only when npc.isCamp reports camp d.
                isEnemy = npc.isCamp(d);
                break;
            }
            case 10: {
                compareValue = opcodes[position];
                position++;
                isEnemy = checkRelativePosition(npc, compareValue);
                break;
            }
            case 11: {
                d = opcodes[position];
                position++;
                // Consumes its flag and always fails.
                isEnemy = false;
                break;
            }
            case 12: {
                // Consumes its flag and always passes.
                d = opcodes[position];
                position++;
                break;
            }
            case 13: {
                compareValue = opcodes[position];
                position++;
                // Same test as type 4, applied to the hero's visibility.
                if (compareValue == 1) {
                    isEnemy = Game.hero.visible;
                } else if (Game.hero.visible) {
                    isEnemy = false;
                }
                break;
            }
            case 14: {
                compareValue = opcodes[position];
                position++;
                // Flag 1 passes only when a current script exists and has finished; any other flag
                // passes while there is no script or the script is still running.
                if (compareValue == 1) {
                    if (Game.currentScript == null || !Game.currentScript.isFinished()) {
                        isEnemy = false;
                    }
                } else {
                    isEnemy = Game.currentScript == null || !Game.currentScript.isFinished();
                }
                break;
            }
            case 15: {
                d = opcodes[position];
                position++;
                random = opcodes[position];
                position++;
                // Flag 1 passes only when the hero's state equals d; any other flag passes only
                // when it differs.
                if (random == 1) {
                    if (Game.hero.state != d) {
                        isEnemy = false;
                    }
                } else if (Game.hero.state == d) {
                    isEnemy = false;
                }
                break;
            }
            default: {
                // Unknown condition types always fail.
                isEnemy = false;
                break;
            }
        }
        return isEnemy;
    }

    /**
     * Moves the npc to the spawn point picked by Game.randomInt(0, 3), gives it the matching
     * spawnDirection, then reports the new position through onStep.
     */
    private void placeRandomly(Monster npc) {
        int i = Game.randomInt(0, 3);
        npc.posX = spawnX[i];
        npc.posY = spawnY[i];
        npc.direction = spawnDirection[i];
        npc.onStep(npc.posX, npc.posY);
    }

    /**
     * Decodes the condition block into a 100-slot buffer and trims it to the exact length; a block
     * longer than 100 slots makes the array write throw. It then reads an argument count byte and
     * that many typed arguments. Step indices used by begin, isReady, update and execute must stay
     * below that count.
     */
    public void load(DataInputStream dataInputStream) throws IOException {
        short[] sArr = new short[100];
        int nextSlot = readCodeBlock(dataInputStream, sArr, 0);
        opcodes = new short[nextSlot];
        System.arraycopy(sArr, 0, opcodes, 0, nextSlot);
        int read = dataInputStream.read();
        types = new short[read];
        args = new Object[read];
        for (int i = 0; i < read; i++) {
            readArgument(dataInputStream, i);
        }
    }

    /**
     * Runs the conditions in order from slot 1 and returns false at the first failure, leaving
     * position partway through the block. Returns true when all pass, including when the count is
     * 0.
     */
    public boolean checkConditions(Monster npc) {
        boolean flag = false;
        short count = opcodes[0];
        position = 1;
        for (int i = 0; i < count; i++) {
            if (!checkCondition(npc)) {
                return flag;
            }
        }
        flag = true;
        return flag;
    }

    /**
     * Reports whether the step at segmentStep has finished, based on its type. Types 4, 5, 6, 8 to
     * 11, 13 and 18 to 22 are ready at once, and any type code outside 0 to 22 is never ready.
     */
    public boolean isReady(Monster npc) {
        boolean flag = true;
        int index = npc.segmentStep;
        switch (types[index]) {
            case 0: {
                int px = Game.hero.x;
                int py = Game.hero.y;
                // Type 0 waits for the last frame only while the npc already faces the direction
                // its path to the hero starts in; facing any other way, it is ready at once.
                if (Game.map.findPathDirection(npc, npc.x >> 4, npc.y >> 4, px >> 4, py >> 4, npc.template.passable) == npc.direction) {
                    flag = npc.isLastFrame();
                }
                break;
            }
            case 1:
            case 12: {
                flag = npc.isLastFrame();
                break;
            }
            case 2: {
                // waitTime 0 means wait for the animation's last frame; otherwise wait until
                // that much time has passed since lastEventTime.
                flag = npc.waitTime == 0 ? npc.isLastFrame() : (MainCanvas.updateCount - npc.lastEventTime) >= npc.waitTime;
                break;
            }
            case 3: {
                // Type 3 is ready once waitTime ticks have passed since lastEventTime; execute
                // sets both values, so an argument of 2500 waits 25 ticks.
                if ((MainCanvas.updateCount - npc.lastEventTime) >= npc.waitTime) {
                    flag = true;
                } else {
                    flag = false;
                }
                break;
            }
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
            case 13:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22: {
                break;
            }
            case 7: {
                // Ready when there is no idle script or when it has finished, in which case it is
                // cleared here.
                if (npc.idleScript != null) {
                    if (npc.idleScript.isFinished()) {
                        npc.idleScript = null;
                    } else {
                        flag = false;
                    }
                }
                break;
            }
            case 14: {
                // With a wait set, readiness depends on time; otherwise the npc is ready only when
                // it stands exactly on the StatBlock target.
                if (npc.waitTime > 0) {
                    if ((MainCanvas.updateCount - npc.lastEventTime) >= npc.waitTime) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                } else {
                    StatBlock statBlock = (StatBlock) args[index];
                    if (npc.x != statBlock.targetX || npc.y != statBlock.targetY) {
                        flag = false;
                    }
                }
                break;
            }
            case 15: {
                // spawnPos packs x in the high 16 bits and y in the low 16, so 0x00E800F0 is (232,
                // 240); the npc is ready only at that exact point.
                int val = npc.spawnPos >> 16 & 0xffff;
                int val2 = npc.spawnPos & 0xffff;
                if (val != npc.x || val2 != npc.y) {
                    flag = false;
                }
                break;
            }
            case 16: {
                // Ready once update has counted groupId down to zero or below.
                if (npc.groupId > 0) {
                    flag = false;
                } else {
                    flag = true;
                }
                break;
            }
            case 17: {
                // Ready only while the scene shows no message frames.
                if (Game.scene.messageFrames != 0) {
                    flag = false;
                } else {
                    flag = true;
                }
                break;
            }
            default: {
                flag = false;
                break;
            }
        }
        return flag;
    }

    public void begin(Monster npc) {
        int i = npc.segmentStep;
        // Movement types enter state 2 through npc.begin, type 2 resets its fields, and type 7
        // drops the old idle script.
        short num = types[i];
        // Restamps the entry keyed by segmentIndex with the time since scene start; updateEntry
        // does nothing when that pair has no entry.
        updateEntry(npc, npc.segmentIndex, MainCanvas.updateCount - Game.scene.startTime);
        switch (num) {
            case 0:
            case 1:
            case 12:
            case 13:
            case 14:
            case 15: {
                npc.state = 2;
                npc.begin();
                break;
            }
            case 2: {
                // Type 2 clears the flag, wait and buff that execute later fills from its
                // LevelConfig; only npcs in camp 1 also enter state 2.
                npc.unusedFlag = false;
                npc.waitTime = 0;
                npc.buffPercent = 0;
                if (npc.isCamp(1)) {
                    npc.state = 2;
                    npc.begin();
                }
                break;
            }
            case 7: {
                // Drops any earlier idle script, so isReady type 7 waits only on the one execute
                // starts.
                npc.idleScript = null;
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Per-tick work for steps that move continuously: types 14 and 15 steer toward their target,
     * type 16 follows a labelled actor, and other types do nothing.
     */
    public void update(Monster npc) {
        int i = npc.segmentStep;
        switch (types[i]) {
            case 14: {
                StatBlock statBlock = (StatBlock) args[i];
                if (npc.waitTime == 0) {
                    // Steers toward the StatBlock target whether or not a wait is set.
                    npc.steerTo(statBlock.targetX, statBlock.targetY);
                } else {
                    npc.steerTo(statBlock.targetX, statBlock.targetY);
                }
                break;
            }
            case 15: {
                int val = npc.spawnPos >> 16 & 0xffff;
                int val2 = npc.spawnPos & 0xffff;
                npc.steerTo(val, val2);
                break;
            }
            case 16: {
                WalkingActor followed = World.getInstance().findActor(npc.label);
                if (followed == null) {
                    followed = Game.hero;
                }
                // refresh runs only when the facing actually changes.
                if (npc.direction != followed.direction) {
                    npc.direction = followed.direction;
                    npc.refresh();
                }
                npc.onStep(followed.x, followed.y);
                // Counts down toward readiness in isReady. Each step copies the followed player's
                // facing and position, falling back to Game.hero when no player matches the
                // label.
                npc.groupId--;
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Applies the step at segmentStep to the npc according to its type, casting args[i] to the
     * payload readArgument built for that type. Type codes without a case only record lastTickTime
     * and actionType. Returns at once if load has not run.
     */
    public void execute(Monster npc) {
        if (types == null) {
            return;
        }
        int i = npc.segmentStep;
        short num = types[i];
        npc.lastTickTime = MainCanvas.updateCount;
        npc.actionType = num;
        // While the player cannot move, action types 2, 5 and 6 are skipped and the npc stops
        // following. lastTickTime and actionType are still recorded.
        if (!Game.hero.canMove() && (num == 2 || num == 5 || num == 6)) {
            System.out.println("npc不移动了，name=" + npc.name);
            npc.following = false;
            return;
        }
        switch (num) {
            case 0: {
                npc.moveTo(Game.hero.x, Game.hero.y);
                break;
            }
            case 1: {
                int d4;
                int d2;
                // Takes one horizontal candidate from the x order and one vertical candidate from
                // the y order. The npc keeps its current facing if that is already one of the two,
                // otherwise it takes the candidate on the longer axis. Example: npc (100, 50) and
                // hero (40, 60) give candidates 3 and 0, and 60 >= 10 picks 3 unless the npc
                // already faces 0.
                if (npc.x >= Game.hero.x) {
                    d2 = 3;
                } else {
                    d2 = 2;
                }
                if (npc.y >= Game.hero.y) {
                    d4 = 1;
                } else {
                    d4 = 0;
                }
                int next = Math.abs(npc.x - Game.hero.x) < Math.abs(npc.y - Game.hero.y) ? d4 : d2;
                int cur = npc.direction;
                npc.direction = cur == d2 || cur == d4 ? cur : next;
                npc.state = 1;
                npc.begin();
                break;
            }
            case 2: {
                LevelConfig levelConfig = (LevelConfig) args[i];
                // Hidden templates that are still alive turn along the longer axis of their offset
                // from the hero before the config is applied.
                if (npc.template.hidden && !npc.isDead) {
                    int dx = npc.x - Game.hero.x;
                    int dy = npc.y - Game.hero.y;
                    if (Math.abs(dx) < Math.abs(dy)) {
                        npc.direction = dy > 0 ? 0 : 1;
                    } else {
                        npc.direction = dx <= 0 ? 3 : 2;
                    }
                }
                npc.state = 0;
                npc.manager = levelConfig.speedBehavior;
                npc.attackSkill = levelConfig.effect;
                npc.activate(true);
                npc.redraw();
                npc.rewind();
                npc.unusedFlag = levelConfig.enabled;
                npc.buffPercent = levelConfig.attackPercent;
                // Config times are divided by 100 to get ticks: intervalMs 1500 gives a waitTime
                // of 15 for isReady type 2, where 0 means wait for the last frame.
                npc.waitTime = levelConfig.intervalMs / 100;
                break;
            }
            case 3: {
                npc.lastEventTime = MainCanvas.updateCount;
                // The type 3 argument is an int, so 2500 gives a wait of 25 ticks.
                npc.waitTime = (Integer) args[i] / 100;
                break;
            }
            case 4: {
                npc.visible = true;
                npc.setSuspended(true);
                break;
            }
            case 5: {
                ThrowTable throwTable = (ThrowTable) args[i];
                throwTable.throwAll(npc);
                break;
            }
            case 6: {
                PatrolData patrolData = (PatrolData) args[i];
                patrolData.apply(npc);
                break;
            }
            case 7: {
                npc.state = 2;
                npc.begin();
                Game.scene.talker = npc;
                // Stored on the npc so isReady type 7 can hold the step until the script finishes;
                // it also becomes the game's current script.
                npc.idleScript = (Script) args[i];
                npc.idleScript.start();
                Game.currentScript = npc.idleScript;
                break;
            }
            case 8: {
                npc.visible = (Boolean) args[i];
                break;
            }
            case 9: {
                npc.isInvulnerable = (Boolean) args[i];
                break;
            }
            case 10: {
                npc.cannotFlee = (Boolean) args[i];
                break;
            }
            case 12: {
                int distance = (Integer) args[i];
                // A distance of 0, or a position inside range, picks a new direction; outside
                // range, the npc heads back to its unpacked spawn point.
                if (distance == 0 || npc.isInRange(npc.x, npc.y, distance)) {
                    npc.chooseDirection(distance);
                } else {
                    npc.moveTo(npc.spawnPos >> 16 & 0xffff, npc.spawnPos & 0xffff);
                }
                break;
            }
            case 13: {
                placeRandomly(npc);
                break;
            }
            case 14: {
                StatBlock statBlock = (StatBlock) args[i];
                npc.waitTime = statBlock.waitMs / 100;
                // An enabled block with a non-zero wait retargets to the hero's x and y minus 60,
                // writing into the StatBlock held in args; otherwise the loaded target is used.
                if (statBlock.enabled && statBlock.waitMs != 0) {
                    statBlock.targetX = Game.hero.x;
                    statBlock.targetY = Game.hero.y - 60;
                }
                npc.moveTo(statBlock.targetX, statBlock.targetY);
                break;
            }
            case 15: {
                int value = npc.spawnPos >> 16 & 0xffff;
                int val2 = npc.spawnPos & 0xffff;
                npc.moveTo(value, val2);
                break;
            }
            case 16: {
                String label = (String) args[i];
                // Splits the type 16 argument at the first pipe: "name|30" gives the label "name"
                // and a groupId of 30, which update counts down. With no pipe, indexOf returns -1
                // and substring throws.
                npc.label = label.substring(0, label.indexOf("|"));
                npc.groupId = Integer.parseInt(label.substring(label.indexOf("|") + 1));
                npc.state = 2;
                npc.begin();
                break;
            }
            case 17: {
                Game.scene.text = (SplitText) args[i];
                // Sets messageFrames to 0, the value isReady type 17 waits for.
                Game.scene.messageFrames = 0;
                break;
            }
            case 18: {
                npc.setCamp((Integer) args[i]);
                break;
            }
            case 21: {
                // Keeps the low 8 bits as a signed byte, so 200 becomes -56.
                byte b = (byte) (((Short) args[i]).shortValue() & 255);
                npc.addBonus(b);
                break;
            }
            default: {
                break;
            }
        }
    }
}
