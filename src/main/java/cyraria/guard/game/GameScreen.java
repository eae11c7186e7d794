/*
 * Runs a vertically scrolling shooter mini-game on a MIDP canvas. Each paint call applies the
 * stored key, scrolls the map, advances the game logic, then draws the background, entities,
 * status bar, touch controls and any overlay dialogs. Rows of units, shots and spawners live in
 * three pools of fixed-size int records, each in parallel with a sprite array at the same index
 * and with a count of live slots. A schedule ordered by time adds rows and spawners as frameCount
 * grows. Collisions change record states and the shared Game.hero health; at zero health a confirm
 * dialog opens, and start or stop then revives the hero or restarts the level.
 */
package cyraria.guard.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen supplies the paint, key and pointer callbacks; start and stop act on the event code of
 * the PopupMenu that has this screen as its host.
 */
public class GameScreen implements Screen, Lifecycle {
    private static final int MAX_BLOCK_COUNT = 20;
    /**
     * Rows and spawners keep their slot after they finish (state 6 or 2) until resetLevel, so
     * these two bound how many row and spawner entries one schedule may hold; only shots free
     * their slot.
     */
    private static final int MAX_SPAWN_COUNT = 100;
    private static final int MAX_UNIT_COUNT = 100;

    Image titleImage;
    Image healthBar;
    Image digitImage;
    Image buttonImage;
    Image buttonImagePressed;
    Image fireIcon;
    Image fireIconPressed;
    Image fireBase;
    /**
     * Last key code taken by keyReleased and applied by handlePendingKey at the start of every
     * paint. It stays set, so the same action repeats each frame until keyPressed or
     * pointerReleased writes 0.
     */
    private int pendingKey;

    int stage;
    /**
     * Which touch control is drawn pressed: 10 left, 11 up, 12 right, 13 down, 14 fire;
     * pointerReleased sets -1.
     */
    private byte selectedButton;

    final int modeNone;
    final int modeActive;

    int screenWidth;
    int screenHeight;

    final int modeZero;
    AnimatedSprite player;
    AnimatedSprite enemy;
    Rect playerRect;
    Rect enemyRect;

    final int topMargin;
    final int sideMargin;
    final int bottomMargin;
    final int lowMargin;
    /**
     * Direction of the last move step (0 up, 1 down, 2 left, 3 right). checkPlayerHits pushes the
     * player the opposite way, even on frames with no move.
     */
    private int moveDirection;
    final int laneCountA;
    final int laneCountB;

    private int playerX;
    private int playerY;
    private int heroDefense;
    int originX;
    int originY;

    final int maxUnits;
    AnimatedSprite[] units;
    AnimatedSprite hitMarker;
    AnimatedSprite extraUnit;
    int[] unitHits;
    /**
     * One record per spawner: [0] x, [1] y, [2] fall speed, [3] state (0 active, 1 has touched the
     * player, 2 finished), [4] ticks since the state was set, counted by drawEnemy.
     */
    private int[][] spawnData;
    private int[] spawnDefault;
    private int spawnCount;
    final int spawnNone;
    final int spawnOne;
    final int spawnTwo;
    final int spawnThree;
    final int spawnFour;
    final int spawnFive;
    final int spawnSix;

    private int[] unitSeqIds;
    /**
     * Drawn-frame counts (row field 7) after which updateUnit leaves states 1, 3 and 4; states
     * with -1 end by position instead of by time.
     */
    final int[] unitFrames;
    final int animNone;
    final int animOne;
    final int maxScore;
    private int enemyAttack;
    final int laneNone;
    final int laneFirst;
    final int laneSecond;
    final int laneThird;
    final int laneFourth;
    final int laneFifth;
    final int laneSixth;
    final int laneSeventh;
    final int laneEighth;
    /**
     * One record per row unit: [1] x, [2] y, [3] lane type from the schedule (0 fires aimed shots,
     * 1 fires straight down, 2 never fires), [6] state, [7] frames drawn in that state. States are
     * 0 fired, 1 winding up, 2 entering, 3 firing, 4 hit, 5 sinking, 6 gone.
     */
    private int[][] rowData;
    /**
     * Starts each new row in state 2 with a zero frame count; spawnRow fills in x, y and lane
     * type.
     */
    private int[] rowTemplate;
    private int rowCount;
    /**
     * Counted frames after which updateFrame ends the level: 900 here, 1200 after loadLevelData.
     */
    private int levelDuration;

    final int maxBlocks;
    AnimatedSprite[] blockSprites;
    final int blockNone;
    final int blockLeft;
    final int blockRight;
    final int blockUp;
    final int blockDown;
    final int blockStop;
    final int blockSkip;
    /**
     * Sprite sequence per shot state: 0 player shot, 1 straight enemy shot, 2 aimed enemy shot.
     */
    final int[] blockSeqIds;
    final int[] blockThresholds;
    final int stateIdle;
    final int stateRun;
    final int stateJump;
    final int stateFall;
    final int stateHit;
    final int stateSink;
    final int stateDead;
    final int stateEscape;
    /**
     * One record per shot: [0] x, [1] y, [2] sideways direction (0 left, 1 right, 3 none), [3]
     * sideways step, [4] speed, [5] state. Live shots fill slots 0 to blockCount - 1 with no gaps,
     * and removeBlock keeps it that way.
     */
    private int[][] blockData;
    private int[] blockDefault;
    private int blockCount;

    final int maxEnemies;
    AnimatedSprite[] enemySprites;
    final int enemyNeutral;
    final int enemyWalk;
    final int enemyFly;
    final int[] enemySeqIds;
    /**
     * Indexed by spawner state; updateWalk keeps a spawner in state 1 until its tick count reaches
     * entry 1, which is 7.
     */
    final int[] enemyThresholds;
    final int spawnIdle;
    final int spawnRun;
    final int spawnWalk;
    final int spawnAttack;
    final int spawnHit;
    final int spawnDie;
    final int hudLane;
    final int fullCircle;
    final int minPlayerX;
    final int tileSize;
    final int tileHalfHeight;

    /**
     * Next schedule entry to spawn. frameCount is the level clock and only advances while no
     * dialog, busy SMS guard or started battle is present.
     */
    private int scheduleIndex;
    private int frameCount;
    /**
     * Three parallel schedule tables of equal length, 48 entries here: map-relative x, spawn frame
     * in non-decreasing order, and kind, where 3 makes a spawner and 0 to 2 make a row with that
     * lane type.
     */
    private int[] scheduleX;
    private int[] scheduleTime;
    private int[] scheduleType;
    private int fireTimer;
    /**
     * drawButtons steps menuAnim toward 3 while menuOpen is true and toward 0 otherwise; it hides
     * the controls at 0 and draws them offset at 1.
     */
    boolean menuOpen;
    int menuAnim;
    KeyState keyState;
    PopupMenu dialog;

    /**
     * Builds the first level: level-one tables, images, then through setMode(0) empty pools, music
     * and a sprite for every pool slot. Game.map and Game.hero must already exist, since origin,
     * bounds and attack values are read from them here.
     */
    public GameScreen() {
        modeNone = 0;
        modeActive = 1;
        screenWidth = BaseCanvas.screenWidth;
        screenHeight = BaseCanvas.screenHeight;
        modeZero = 0;
        player = new AnimatedSprite();
        enemy = new AnimatedSprite();
        playerRect = new Rect();
        enemyRect = new Rect();
        topMargin = 9;
        sideMargin = 16;
        bottomMargin = 26;
        lowMargin = 19;
        moveDirection = 0;
        laneCountA = 10;
        laneCountB = 10;
        // resetLevel replaces these starting values when the constructor ends with setMode(0).
        playerX = screenWidth >> 1;
        playerY = screenHeight - 50;
        heroDefense = Game.hero.defense;
        // The shift binds after the subtraction, so this centres the map: a 480 px screen and a
        // 360 px map give (480 - 360) >> 1 = 60.
        originX = screenWidth - Game.map.pixelWidth >> 1;
        originY = Game.map.pixelHeight - screenHeight;
        maxUnits = 100;
        units = new AnimatedSprite[MAX_UNIT_COUNT];
        hitMarker = new AnimatedSprite();
        extraUnit = new AnimatedSprite();
        unitHits = new int[MAX_UNIT_COUNT];
        spawnNone = 0;
        spawnOne = 1;
        spawnTwo = 2;
        spawnThree = 3;
        spawnFour = 4;
        spawnFive = 5;
        spawnSix = 6;
        this.unitSeqIds = (new int[]{
                8, 12, 8, 13, 24, 20, 8
        });
        this.unitFrames = (new int[]{
                -1, 4, -1, 4, 8, -1, -1
        });
        this.animNone = 0;
        this.animOne = 1;
        this.maxScore = 1000;
        this.enemyAttack = Game.hero.defense + 50;
        this.laneNone = 0;
        this.laneFirst = 1;
        this.laneSecond = 2;
        this.laneThird = 3;
        this.laneFourth = 4;
        this.laneFifth = 5;
        this.laneSixth = 6;
        this.laneSeventh = 7;
        this.laneEighth = 8;
        this.rowData = new int[MAX_UNIT_COUNT][8];
        this.rowTemplate = (new int[]{
                1000, 0, 0, 0, 0, 0, 2, 0
        });
        this.rowCount = 0;
        this.levelDuration = 900;
        this.maxBlocks = 20;
        this.blockSprites = new AnimatedSprite[MAX_BLOCK_COUNT];
        this.blockNone = 0;
        this.blockLeft = 1;
        this.blockRight = 3;
        this.blockUp = 0;
        this.blockDown = 1;
        this.blockStop = 2;
        this.blockSkip = 3;
        this.blockSeqIds = (new int[]{
                23, 21, 21, 1
        });
        this.blockThresholds = (new int[]{
                -1, -1
        });
        this.stateIdle = 0;
        this.stateRun = 1;
        this.stateJump = 2;
        this.stateFall = 3;
        this.stateHit = 4;
        this.stateSink = 5;
        this.stateDead = 6;
        this.stateEscape = 7;
        this.blockData = new int[MAX_BLOCK_COUNT][7];
        this.blockDefault = (new int[]{
                0, 0, 0, 0, 0, 0, 0
        });
        this.blockCount = 0;
        this.maxEnemies = 100;
        this.enemySprites = new AnimatedSprite[100];
        this.enemyNeutral = 0;
        this.enemyWalk = 1;
        this.enemyFly = 2;
        this.enemySeqIds = (new int[]{
                0, 1, 0
        });
        this.enemyThresholds = (new int[]{
                -1, 7, -1
        });
        this.spawnIdle = 0;
        this.spawnRun = 1;
        this.spawnWalk = 2;
        this.spawnAttack = 3;
        this.spawnHit = 4;
        this.spawnDie = 5;
        this.spawnData = new int[MAX_SPAWN_COUNT][5];
        this.spawnDefault = (new int[]{
                0, 0, 0, 0, 0
        });
        this.spawnCount = 0;
        this.hudLane = 2;
        this.fullCircle = 360;
        // Depends on originX, so it must stay after that assignment; the player's x range then
        // runs from originX + 136 to originX + 360.
        this.minPlayerX = originX + 136;
        this.tileSize = 16;
        this.tileHalfHeight = 24;
        this.scheduleIndex = 0;
        this.frameCount = 0;
        this.scheduleX = (new int[]{
                152, 216, 280, 344, 184, 312, 248, 152, 344, 280, 216, 152, 216, 280, 344, 152, 216, 280, 344, 280, 216, 216, 152, 152, 216, 280, 360,
                152, 280, 344, 184, 248, 312, 216, 296, 184, 152, 216, 280, 312, 216, 280, 344, 216, 280, 184, 248, 312
        });
        this.scheduleTime = (new int[]{
                0, 20, 40, 60, 80, 110, 130, 220, 230, 240, 250, 300, 300, 300, 300, 380, 380, 390, 390, 400, 400, 410, 410, 420, 430, 430, 430, 440,
                440, 440, 460, 460, 460, 500, 500, 530, 580, 580, 580, 630, 670, 700, 700, 740, 740, 770, 770, 770
        });
        this.scheduleType = (new int[]{
                2, 2, 2, 2, 0, 0, 0, 3, 3, 3, 3, 1, 1, 1, 1, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
                3, 3, 1, 1, 1, 2, 2, 2, 1, 1, 1, 0, 1, 1, 1, 0, 0, 0, 0, 0
        });
        this.fireTimer = 0;
        // With the menu open from the start, the first drawButtons raises menuAnim to 1 (offset
        // 45), and the second raises it to 2 (in place).
        menuOpen = true;
        menuAnim = 0;
        screenWidth = BaseCanvas.screenWidth;
        screenHeight = BaseCanvas.screenHeight;
        keyState = new KeyState();
        dialog = new PopupMenu();
        dialog.host = this;
        loadImages();
        setMode(0);
    }

    /**
     * Appends a row at the top of the screen (y 0) in the entering state. Its slot index is also
     * its index into units and unitHits.
     */
    private void spawnRow(int laneType, int x) {
        System.arraycopy(rowTemplate, 0, rowData[rowCount], 0, 8);
        rowData[rowCount][1] = x;
        rowData[rowCount][2] = 0;
        rowData[rowCount][3] = laneType;
        setUnitState(rowCount, 2);
        rowCount++;
    }

    /**
     * Only player shots (state 0) damage rows, and rows already hit, sinking or gone (states 4, 5
     * and 6) are passed over.
     */
    private void checkRowHits(int index, Rect blockRect) {
        if (blockData[index][5] == 0) {
            for (int unitIndex = 0; unitIndex < rowCount; unitIndex++) {
                int unitX = rowData[unitIndex][1];
                int unitY = rowData[unitIndex][2];
                Rect unitRect = new Rect();
                // The body box is local to the sprite, so it is moved to the row's position before
                // the overlap test.
                units[unitIndex].getBodyBox(unitRect);
                unitRect.translate(unitX, unitY);
                if (rowData[unitIndex][6] != 6 && rowData[unitIndex][6] != 5 && rowData[unitIndex][6] != 4 && blockRect.intersects(unitRect)) {
                    removeBlock(blockData, index);
                    setUnitState(unitIndex, 4);
                    // drawUnit counts this down and shows hitMarker frames 0, 1 and 2 above the
                    // unit, one per drawn frame.
                    unitHits[unitIndex] = 3;
                    // The shot is gone, so it can hit no second row.
                    break;
                }
            }
        }
    }

    /**
     * blockCount is the next free slot. At most MAX_BLOCK_COUNT shots can be live at once; a shot
     * fired while all slots are taken is not made.
     */
    private void spawnBlock(int type, int[] unit) {
        if (blockCount == MAX_BLOCK_COUNT) {
            return;
        }
        System.arraycopy(blockDefault, 0, blockData[blockCount], 0, 7);
        if (type == 0) {
            // Player shots start 130 px above the player, and enemy shots 50 px above the firing
            // row.
            blockData[blockCount][0] = playerX;
            blockData[blockCount][1] = playerY - 130;
            blockData[blockCount][2] = 3;
            setBlockState(blockCount, 0);
        } else if (type == 1) {
            blockData[blockCount][0] = unit[1];
            blockData[blockCount][1] = unit[2] - 50;
            blockData[blockCount][2] = 3;
            setBlockState(blockCount, 1);
        } else if (type == 2) {
            // Example: a row at x 300, y 100 fires from y 50; with the player at x 240, y 270 the
            // step is 60 / ((270 - 50) / 15) = 60 / 14 = 4 px per frame.
            blockData[blockCount][0] = unit[1];
            blockData[blockCount][1] = unit[2] - 50;
            // Direction 0 moves the shot left toward a player who is left of it; 1 moves it right.
            if (blockData[blockCount][0] > playerX) {
                blockData[blockCount][2] = 0;
            } else {
                blockData[blockCount][2] = 1;
            }

            // horizontal step so the shot reaches the player's x when it reaches the player's y
            blockData[blockCount][3] = Math.abs(blockData[blockCount][0] - playerX) / ((playerY - blockData[blockCount][1]) / 15);
            setBlockState(blockCount, 2);
        }

        blockCount++;
    }

    /**
     * Draws one row unless it is gone, then advances its animation and loops it at the last frame.
     * Field 7 is counted here, so the state timers in updateUnit count drawn frames. The hit
     * marker only advances on frames where the animation did not wrap.
     */
    private void drawUnit(Graphics g, int[] unit, int index) {
        if (unit[6] != 6) {
            int unitX = unit[1];
            int unitY = unit[2];
            units[index].paint(g, -unitX, -unitY);
            unit[7]++;
            if (units[index].isLastFrame()) {
                units[index].resetAnimation();
            } else {
                units[index].advanceTick();
                if (unitHits[index] > 0) {
                    hitMarker.animSet.drawCell(g, 0, 3 - unitHits[index], unitX, unitY - 30, hitMarker);
                    unitHits[index]--;
                }
            }
        }
    }

    /**
     * Moves one spawner down 16 px per frame. A spawner in state 1 keeps falling until drawEnemy
     * has counted 7 ticks and then finishes; one more than 48 px below the screen also finishes.
     * Finished spawners keep their slot but no longer move, draw or hurt.
     */
    private void updateWalk(int[] spawn, int index) {
        int state = spawn[3];
        spawn[2] = 16;
        if (state == 2) {
            return;
        }

        spawn[1] += spawn[2];
        if (state == 1) {
            if (spawn[4] < enemyThresholds[state]) {
                return;
            }

            setSpawnState(index, 2);
        }

        if (spawn[1] > screenHeight + 48) {
            setSpawnState(index, 2);
        }

    }

    /**
     * Removes a shot by moving the last live shot into its slot. The last slot gets a new zeroed
     * array instead of being zeroed in place, because slot index now refers to that same array.
     * The sprite at index switches to the moved shot's sequence and restarts. Removing the last
     * shot itself also works: the slot points to itself and is then replaced.
     */
    private void removeBlock(int[][] blocks, int index) {
        blocks[index] = blocks[blockCount - 1];
        setBlockState(index, blocks[blockCount - 1][5]);
        setBlockState(blockCount - 1, 3);
        blocks[blockCount - 1] = null;
        blocks[blockCount - 1] = new int[]{
                0, 0, 0, 0, 0, 0, 0
        };
        blockCount--;
    }

    /**
     * Damages the hero when an enemy shot (state 1 or 2) touches playerRect, unless the hero is
     * invincible or the player is already in sequence 26 or 19. The shot is removed on contact
     * even when hp is already 0. Hp is clamped at 0, and sequence 26 shields the player from more
     * hits until updatePlayer returns it to 9.
     */
    private void hitPlayer(int index, Rect blockRect) {
        if (!Game.hero.invincible) {
            if (blockData[index][5] == 1 || blockData[index][5] == 2) {
                if (player.seqId != 26) {
                    if (player.seqId != 19) {
                        if (blockRect.intersects(playerRect)) {
                            // enemyAttack and heroDefense are both set from hero.defense in the
                            // constructor and never changed afterwards. The damage is therefore
                            // always 50, e.g. defense 20 gives 70 - 20.
                            int damage = enemyAttack - heroDefense;
                            if (damage > 0 && Game.hero.hp > 0) {
                                Game.hero.hp -= damage;
                                if (Game.hero.hp < 0) {
                                    Game.hero.hp = 0;
                                }

                                if (player.seqId != 26) {
                                    player.seqId = 26;
                                    player.rewind();
                                }
                            }

                            removeBlock(blockData, index);
                        }

                    }
                }
            }
        }
    }

    private void drawBlock(Graphics g, int[] block, int index) {
        int state = block[5];
        int blockX = block[0];
        int blockY = block[1];
        if (state != 3) {
            blockSprites[index].paint(g, -blockX, -blockY);
        }
    }

    /**
     * Moves one shot 16 px per frame (10 + 6): player shots go up, enemy shots go down. Aimed
     * shots also step sideways by field 3 while above the player's y, then fall straight. A shot
     * is removed once it is more than 50 px below the screen or more than 32 px above it.
     */
    private void moveBlock(int[] block, int index) {
        int state = block[5];
        block[4] = 10;
        block[4] += 6;
        if (state == 3) {
            return;
        }

        if (state == 0) {
            block[1] -= block[4];
        } else if (state == 1) {
            block[1] += block[4];
        } else if (state == 2) {
            block[1] += block[4];
            if (block[1] < playerY) {
                if (block[2] == 0) {
                    block[0] -= block[3];
                } else if (block[2] == 1) {
                    block[0] += block[3];
                }
            }
        }

        if (block[1] > screenHeight + 50 || block[1] < -32) {
            removeBlock(blockData, index);
        }

    }

    /**
     * Paints the map, then the back, middle and front layers, so each later layer covers the
     * earlier ones. All use the same offsets, with x negated and originY as is.
     */
    private void drawBackground(Graphics g) {
        Game.map.render(g, -originX, originY);
        Game.backLayer.paint(g, -originX, originY);
        Game.middleLayer.paint(g, -originX, originY);
        Game.frontLayer.paint(g, -originX, originY);
    }

    /**
     * Field 4 is counted before the state test, so finished spawners keep counting, and the
     * state-1 timer in updateWalk advances once per draw.
     */
    private void drawEnemy(Graphics g, int[] spawn, int index) {
        int state = spawn[3];
        int spawnX = spawn[0];
        int spawnY = spawn[1];
        ++spawn[4];
        if (state == 2) {
            return;
        }

        enemySprites[index].paint(g, -spawnX, -spawnY);
        if (enemySprites[index].isLastFrame()) {
            enemySprites[index].resetAnimation();
        } else {
            enemySprites[index].advanceTick();
        }

    }

    /**
     * Advances one row's state machine; every state first moves the row 3 px down. Entering rows
     * go to state 1 when a lane-0 row is under 200 px above the player or a lane-1 row reaches y
     * 80. Lane-2 rows just fall until they are 64 px below the screen. After 4 drawn frames state
     * 1 becomes 3.
     */
    private void updateUnit(int[] unit, int index) {
        int state = unit[6];
        int unitX = unit[1];
        int oldY = unit[2];
        unit[2] += 3;
        if (state == 2) {
            if (unit[3] == 0) {
                // Uses the y from before this frame's move. Example: player at 270 and row at 80
                // give 190, which is under 200, so the row winds up. A row already below the
                // player also qualifies.
                if (playerY - oldY < 200) {
                    setUnitState(index, 1);
                }
            } else if (unit[3] == 1) {
                if (unit[2] >= 80) {
                    setUnitState(index, 1);
                }
            } else if (unit[3] == 2 && unit[2] > screenHeight + 64) {
                setUnitState(index, 6);
            }
        } else if (state == 1) {
            if (unit[7] >= unitFrames[state]) {
                setUnitState(index, 3);
            }
        } else if (state == 3) {
            // Fires once field 7 reaches 3; the switch to state 0 right after this means each row
            // fires only once.
            if (unit[7] >= unitFrames[state] - 1) {
                if (unit[3] == 0) {
                    spawnBlock(2, unit);
                } else if (unit[3] == 1) {
                    spawnBlock(1, unit);
                }

                setUnitState(index, 0);
            }
        } else if (state == 4) {
            if (unit[7] >= unitFrames[state]) {
                setUnitState(index, 5);
            }
        } else if (state == 5) {
            unit[2] += 6;
            if (unit[2] < -16 || unit[2] > screenHeight + 64) {
                setUnitState(index, 6);
            }
        } else if (state == 0 && unit[3] == 1) {
            unit[2] -= 6;
            if (unit[2] < -16) {
                setUnitState(index, 6);
            }
        }

    }

    /**
     * Empties all three pools by allocating new record arrays, and rewinds the schedule and the
     * level clock; sprites are kept and get new sequences when their slots are reused. playerY
     * becomes screenHeight, which the bottom clamp in updateFrame turns into screenHeight - 50 on
     * the next frame. The level tables are untouched, so after loadLevelData a reset replays the
     * second schedule.
     */
    private void resetLevel() {
        playerX = screenWidth >> 1;
        playerY = screenHeight + 0;
        rowData = new int[MAX_UNIT_COUNT][8];
        rowCount = 0;
        blockData = new int[MAX_BLOCK_COUNT][7];
        blockCount = 0;
        spawnData = new int[MAX_SPAWN_COUNT][5];
        spawnCount = 0;
        unitHits = new int[MAX_UNIT_COUNT];
        scheduleIndex = 0;
        frameCount = 0;
        originY = Game.map.pixelHeight - screenHeight;
    }

    /**
     * Adds a spawner in state 0 at the given screen x, 50 px above the top edge.
     */
    private void spawnSpawner(int x) {
        System.arraycopy(spawnDefault, 0, spawnData[spawnCount], 0, 5);
        spawnData[spawnCount][0] = x;
        spawnData[spawnCount][1] = -50;
        setSpawnState(spawnCount, 0);
        spawnCount++;
    }

    /**
     * unitSeqIds is indexed by unit state 0..6, so it needs 7 entries, including when loadLevelData
     * replaces it.
     */
    private void setUnitState(int index, int state) {
        rowData[index][6] = state;
        rowData[index][7] = 0;
        units[index].seqId = (short) unitSeqIds[state];
        units[index].rewind();
    }

    private void drawScene(Graphics g) {
        int i;
        for (i = 0; i < spawnCount; ++i) {
            drawEnemy(g, spawnData[i], i);
        }

        // unit indices ordered by y, so lower units are drawn over higher ones
        int[] order = new int[rowCount];
        // order[0] needs at least one row. Both schedules begin with a row entry at time 0, and
        // paint runs updateFrame before drawScene, so after a reset the first row exists by the
        // first draw.
        order[0] = 0;
        int sorted = 1;

        int pos;
        for (pos = 1; pos < rowCount; ++pos) {
            int unitY = rowData[pos][2];
            boolean inserted = false;

            // Insertion sort on y with strict <, so rows with equal y keep spawn order. Example: y
            // values 50, 20, 80 give order 1, 0, 2: row 1 goes in front of row 0 by shifting the
            // tail, and row 2 is appended.
            for (int slot = 0; slot < sorted; ++slot) {
                if (unitY < rowData[order[slot]][2]) {
                    inserted = true;
                    int[] tail = new int[sorted - slot];
                    System.arraycopy(order, slot, tail, 0, sorted - slot);
                    order[slot] = pos;
                    System.arraycopy(tail, 0, order, slot + 1, tail.length);
                    break;
                }
            }

            if (!inserted) {
                order[sorted] = pos;
            }

            ++sorted;
        }

        // Units above the player's y are drawn before drawPlayer paints the player, and the rest
        // after it, so the player appears between them.
        for (pos = 0; pos < rowCount; ++pos) {
            int unitIndex = order[pos];
            if (rowData[unitIndex][2] >= playerY) {
                break;
            }

            drawUnit(g, rowData[unitIndex], unitIndex);
        }

        drawPlayer(g);

        for (; pos < rowCount; ++pos) {
            i = order[pos];
            drawUnit(g, rowData[i], i);
        }

        // Shots are drawn last, over every unit and the player.
        for (i = 0; i < blockCount; ++i) {
            drawBlock(g, blockData[i], i);
        }

    }

    /**
     * Fetches the HUD and control images by id from the shared cache, and loads sprite set 96 into
     * the player in idle sequence 9. A load exception is printed and construction goes on.
     */
    private void loadImages() {
        ImageCache imageCache = ImageCache.getInstance();
        titleImage = imageCache.getImage((short) 250);
        healthBar = imageCache.getImage((short) 247);
        digitImage = imageCache.getImage((short) 264);
        buttonImage = imageCache.getImage((short) 252);
        buttonImagePressed = imageCache.getImage((short) 251);
        fireIcon = imageCache.getImage((short) 253);
        fireIconPressed = imageCache.getImage((short) 254);
        fireBase = imageCache.getImage((short) 255);

        try {
            SpriteRegistry.getInstance().load((short) 96, player);
            player.seqId = 9;
            player.rewind();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Takes a shot state 0 to 2, stores it in field 5 and switches the slot's sprite to the
     * matching sequence; a value of 3 changes nothing.
     */
    private void setBlockState(int index, int seqId) {
        if (seqId != 3) {
            blockData[index][5] = seqId;
            blockSprites[index].seqId = (short) blockSeqIds[seqId];
            blockSprites[index].rewind();
        }
    }

    /**
     * Paints the player, then runs updatePlayer, so the player's animation and firing advance in
     * the draw pass. Invincibility is timed in MainCanvas.updateCount ticks, which count only
     * while neither the SMS guard nor the dialog is busy. It ends once the ticks since
     * invincibleStart reach invincibleDuration.
     */
    private void drawPlayer(Graphics g) {
        player.paint(g, -playerX, -playerY);
        updatePlayer();
        if (Game.hero.invincible) {
            if (!Game.smsGuard.isBusy() && !dialog.isActive()) {
                ++MainCanvas.updateCount;
                System.out.println("MainCanvas.updateCount=" + MainCanvas.updateCount);
                if (MainCanvas.updateCount - Game.hero.invincibleStart >= Game.hero.invincibleDuration) {
                    System.out.println("无敌结束");
                    Game.hero.invincible = false;
                    Game.hero.invincibleStart = 0;
                    Game.hero.invincibleDuration = 0;
                }
            }

        }
    }

    /**
     * Builds a new sprite for every pool slot: rows and shots from set 96, spawners from set 137,
     * the hit marker from set 86. setMode(0) calls this each time. An exception stops the loop
     * where it happens, and sprites after that point are not created.
     */
    private void createSprites() {
        try {
            int i;
            for (i = 0; i < MAX_UNIT_COUNT; ++i) {
                units[i] = new AnimatedSprite();
                SpriteRegistry.getInstance().load((short) 96, units[i]);
                units[i].seqId = 0;
                units[i].rewind();
            }

            for (i = 0; i < MAX_BLOCK_COUNT; ++i) {
                blockSprites[i] = new AnimatedSprite();
                SpriteRegistry.getInstance().load((short) 96, blockSprites[i]);
                blockSprites[i].seqId = 0;
                blockSprites[i].rewind();
            }

            for (i = 0; i < MAX_SPAWN_COUNT; ++i) {
                enemySprites[i] = new AnimatedSprite();
                SpriteRegistry.getInstance().load((short) 137, enemySprites[i]);
                enemySprites[i].seqId = 0;
                enemySprites[i].rewind();
            }

            SpriteRegistry.getInstance().load((short) 86, hitMarker);
            hitMarker.seqId = 0;
            hitMarker.rewind();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Stores the state, restarts the tick count that updateWalk reads, and switches the sprite to
     * the state's sequence.
     */
    private void setSpawnState(int index, int seqId) {
        spawnData[index][4] = 0;
        spawnData[index][3] = seqId;
        enemySprites[index].seqId = (short) enemySeqIds[seqId];
        enemySprites[index].rewind();
    }

    private void drawStatus(Graphics g) {
        int heroScreenX = Game.hero.x - Game.scene.cameraX;
        int heroScreenY = Game.hero.y - Game.scene.cameraY - 30;
        g.drawImage(titleImage, 1, 0, 0);
        int level = Game.hero.getLevel();
        int tier = ImageUtil.getTier(level);
        int digitWidth = digitImage.getWidth();
        // The digit image holds 10 glyphs across its height, so one glyph is a tenth of it.
        int digitHeight = digitImage.getHeight() / 10;
        // The x position comes from a three-entry table indexed by tier, so getTier must return 1
        // to 3.
        ImageUtil.drawNumber(g, level, digitImage, digitWidth, digitHeight, 0, new int[]{57, 59, 61}[tier - 1] + 1, 54);
        int barWidth = healthBar.getWidth();
        if (Game.hero.hp > 0) {
            // Multiplying before dividing keeps integer precision. Example: a 100 px bar with hp
            // 30 of 120 fills 100 * 30 / 120 = 25 px.
            int filledWidth = barWidth * Game.hero.hp / Game.hero.maxHp;
            ImageUtil.drawPart(g, healthBar, 54, 17, 0, 0, filledWidth, healthBar.getHeight());
        }

    }

    /**
     * 50, 52, 53, 54 and 56 are the MIDP codes of number keys 2, 4, 5, 6 and 8; the negative codes
     * are the ones pointerPressed sends for the touch controls. Fire only starts from idle
     * sequence 9.
     */
    private void handlePendingKey() {
        switch (pendingKey) {
            case -5:
            case 53:
                if (player.seqId == 9) {
                    player.seqId = 16;
                    player.rewind();
                }
                break;
            case -4:
            case 54:
                moveRight();
                break;
            case -3:
            case 52:
                moveLeft();
                break;
            case -2:
            case 56:
                moveDown();
                break;
            case -1:
            case 50:
                moveUp();
                break;
            default:
                break;
        }

    }

    /**
     * Each move records its direction and steps 10 px only inside its bound. Example with
     * screenHeight 320: a step from y 305 gives 315, and the bottom clamp in updateFrame resets
     * that to 270.
     */
    private void moveDown() {
        moveDirection = 1;
        if (playerY < screenHeight - 10) {
            playerY += 10;
        }
    }

    /**
     * Steps only while x exceeds minPlayerX + 10, so this step keeps x above minPlayerX.
     */
    private void moveLeft() {
        moveDirection = 2;
        if (playerX > minPlayerX + 10) {
            playerX -= 10;
        }
    }

    /**
     * Steps only while x is under originX + 350, so this step keeps x below originX + 360.
     */
    private void moveRight() {
        moveDirection = 3;
        if (playerX < originX + 360 - 10) {
            playerX += 10;
        }
    }

    private void moveUp() {
        moveDirection = 0;
        if (playerY > 10) {
            playerY -= 10;
        }
    }

    /**
     * Runs on every paint, even while dialogs pause the level clock. When originY drops below 0 it
     * jumps back to 48 px short of its start value (map height less screen height), so the map
     * loops.
     */
    private void scrollBackground() {
        originY -= 16;
        if (originY < 0) {
            originY = Game.map.pixelHeight - screenHeight - 48;
        }

    }

    /**
     * Runs one logic step in a fixed order. Rows, shots and spawners move and new entries spawn
     * first. Then the player's boxes are rebuilt from its current frame, so that updateAll and
     * checkSpawnHits test this frame's position. Pushback, the revive check and the bottom clamp
     * follow. Once frameCount reaches levelDuration, the scene script runs once with 300 and is
     * cleared; after that no logic runs, but drawing goes on.
     */
    private void updateFrame() {
        if (frameCount >= levelDuration) {
            if (Game.scene.currentScript != null) {
                Game.addStat("游戏结束", 1);
                Game.scene.currentScript.run(300, 0, null);
                Game.scene.currentScript = null;
            }

        } else {
            updateUnits();
            updateShots();
            updateSpawners();
            spawnScheduled();
            player.getBodyBox(playerRect);
            playerRect.translate(playerX, playerY);
            player.getAttackBox(enemyRect);
            enemyRect.translate(playerX, playerY);
            updateAll();
            checkPlayerHits();
            checkRevive();
            if (playerY > screenHeight - 10) {
                playerY = screenHeight - 50;
            }

            if (!dialog.isActive() && !Game.smsGuard.isBusy() && !Game.scene.battleStarted) {
                ++frameCount;
                // Tested only when the clock moved, so a pause does not replay the sound.
                if (frameCount % 12 == 0) {
                    playTickSound();
                }
            }

        }
    }

    /**
     * Tests each spawner's attack box against playerRect. While the player shows sequence 26 or 19
     * the loop stops at once, so no spawner hits then. An active spawner that touches the player
     * deals the same damage as a shot, without clamping hp, and moves to state 1, so each spawner
     * can hurt the player only once.
     */
    private void checkSpawnHits() {
        for (int i = 0; i < spawnCount; i++) {
            int spawnX = spawnData[i][0];
            int spawnY = spawnData[i][1];
            Rect spawnRect = new Rect();
            enemySprites[i].getAttackBox(spawnRect);
            spawnRect.translate(spawnX, spawnY);
            if (player.seqId == 26 || player.seqId == 19) {
                break;
            }

            if (spawnData[i][3] != 1) {
                if (spawnData[i][3] != 2) {
                    if (playerRect.intersects(spawnRect)) {
                        int damage = enemyAttack - heroDefense;
                        if (damage > 0) {
                            Game.hero.hp -= damage;
                            if (player.seqId != 26) {
                                player.seqId = 26;
                                player.rewind();
                            }
                        }
                        setSpawnState(i, 1);
                    }
                }
            }
        }
    }

    /**
     * Pushes the player out of any row that is not gone, using fixed offsets of 16 and 24 px
     * around both positions instead of sprite boxes. Each overlapping row pushes 10 px, so two
     * overlaps give 20. Example: if the last move was up, an overlap adds 10 to playerY.
     */
    private void checkPlayerHits() {
        Rect playerBox = new Rect();
        playerBox.set(playerX - 16, playerY - 24, playerX + 16, playerY + 24);

        for (int i = 0; i < rowCount; ++i) {
            int unitX = rowData[i][1];
            int unitY = rowData[i][2];
            Rect unitBox = new Rect();
            unitBox.set(unitX - 16, unitY - 24, unitX + 16, unitY + 24);
            // push the player back against the last move direction; a gone row (state 6) is no
            // longer there
            if (rowData[i][6] != 6 && playerBox.intersects(unitBox)) {
                if (moveDirection == 0) {
                    playerY += 10;
                } else if (moveDirection == 1) {
                    playerY -= 10;
                } else if (moveDirection == 2) {
                    playerX += 10;
                } else {
                    playerX -= 10;
                }
            }
        }

    }

    /**
     * Spawns at most one entry per call, so entries that share a time come out on consecutive
     * frames; the four entries at 300 appear on frames 300 to 303. The test is frameCount >= time
     * and runs even while the clock is paused, so overdue entries keep coming one per paint.
     * Schedule x is made screen x by adding originX.
     */
    private void spawnScheduled() {
        if (scheduleIndex != scheduleTime.length) {
            if (frameCount > scheduleTime[scheduleIndex] || frameCount == scheduleTime[scheduleIndex]) {
                if (scheduleType[scheduleIndex] == 3) {
                    spawnSpawner(scheduleX[scheduleIndex] + originX);
                } else {
                    spawnRow(scheduleType[scheduleIndex], scheduleX[scheduleIndex] + originX);
                }

                ++scheduleIndex;
            }
        }
    }

    private void updatePlayer() {
        if (player.seqId == 16) {
            ++fireTimer;
            // While the fire sequence 16 plays, every third drawPlayer call spawns a player shot 130
            // px above the player.
            if (fireTimer == 3) {
                spawnBlock(0, (int[]) null);
                fireTimer = 0;
            }
        }

        // At the end of any sequence the player returns to idle 9, so fire and hurt sequences play
        // once and idle loops.
        if (!player.isLastFrame()) {
            player.advanceTick();
        } else {
            player.seqId = 9;
            player.rewind();
        }

    }

    private void updateSpawners() {
        for (int i = 0; i < spawnCount; ++i) {
            updateWalk(spawnData[i], i);
        }
    }

    private void updateShots() {
        for (int i = 0; i < blockCount; ++i) {
            moveBlock(blockData[i], i);
        }

    }

    private void updateUnits() {
        for (int i = 0; i < rowCount; ++i) {
            if (rowData[i][6] != 6) {
                updateUnit(rowData[i], i);
            }
        }

    }

    /**
     * Opens the revive confirm once hp is 0 or less. The active dialog keeps it from opening again
     * each frame, and eventCode 8 tells start and stop that the answer is about a revive. The text
     * depends on the same two flags, BigSmsGuard.allStoryOpened and Game.payChannel, that start
     * uses to pick the revive path.
     */
    private void checkRevive() {
        if (!Game.smsGuard.isBusy() && !dialog.isActive() && Game.hero.hp <= 0) {
            dialog.eventCode = 8;
            if (!BigSmsGuard.allStoryOpened) {
                dialog.showConfirm("您还未开启关卡，是否免费原地复活？".toCharArray());
            } else if (Game.payChannel == 2) {
                dialog.showConfirm("是否原地复活？需花费30000金钱".toCharArray());
            } else {
                dialog.showConfirm(TextTable.getInstance().getChars((short) 132));
            }
        }
    }

    private void playTickSound() {
        SoundManager.getInstance().play(26);
    }

    /**
     * For each live shot, builds its attack box at its position, lets a player shot hit one row
     * and an enemy shot hit the player, then tests spawners against the player. playerRect must
     * already be current, as updateFrame ensures.
     */
    public void updateAll() {

        for (int i = 0; i < blockCount; i++) {
            int blockX = blockData[i][0];
            int blockY = blockData[i][1];
            Rect blockRect = new Rect();
            blockSprites[i].getAttackBox(blockRect);
            blockRect.translate(blockX, blockY);
            checkRowHits(i, blockRect);
            hitPlayer(i, blockRect);
        }

        checkSpawnHits();
    }

    /**
     * A key press only starts firing directly; movement keys act through keyReleased and
     * pendingKey. Setting pendingKey to 0 stops a move repeating from an earlier release.
     */
    @Override
    public void keyPressed(int keyCode) {
        if (dialog.isActive()) {
            dialog.handleKey(keyCode);
            pendingKey = 0;
        } else {
            if (keyCode == -5 || keyCode == 53) {
                if (player.seqId == 9) {
                    player.seqId = 16;
                    player.rewind();
                }
            }

            pendingKey = 0;
        }
    }

    /**
     * Each paint is one game frame: input, scroll and logic, then drawing from background to
     * controls. The SMS guard and the popup dialog are drawn last so they appear on top; the scene
     * dialog box is only updated here. Game speed therefore follows the repaint rate.
     */
    @Override
    public void paint(Graphics g) {
        handlePendingKey();
        scrollBackground();
        updateFrame();
        drawBackground(g);
        drawScene(g);
        drawStatus(g);
        drawButtons(g);
        if (Game.smsGuard.isBusy()) {
            Game.smsGuard.drawAll(g);
            Game.smsGuard.updateScroll();
        }

        if (dialog.isActive()) {
            dialog.update();
            dialog.render(g);
        }

        if (Game.scene.dialogBox.isActive()) {
            Game.scene.dialogBox.update();
        }

    }

    @Override
    public boolean pointerDragged(int x1, int y1, int x2, int y2) {
        // Drags reach only the SMS guard, and only while it is busy; in every other case they are
        // reported as not handled.
        return Game.smsGuard.isBusy() ? Game.smsGuard.onPointerDragged(x1, y1, x2, y2) : false;
    }

    /**
     * Disposes every pool sprite, the hit marker, extra unit and player, then hands each image
     * back to the cache and drops the field. It expects createSprites to have filled every slot.
     */
    @Override
    public void destroy() {
        int i;
        for (i = 0; i < MAX_UNIT_COUNT; ++i) {
            units[i].dispose();
        }

        for (i = 0; i < MAX_BLOCK_COUNT; ++i) {
            blockSprites[i].dispose();
        }

        for (i = 0; i < MAX_SPAWN_COUNT; ++i) {
            enemySprites[i].dispose();
        }

        hitMarker.dispose();
        extraUnit.dispose();
        player.dispose();
        ImageCache imageCache = ImageCache.getInstance();
        imageCache.release(titleImage);
        imageCache.release(healthBar);
        imageCache.release(digitImage);
        imageCache.release(buttonImage);
        imageCache.release(buttonImagePressed);
        imageCache.release(fireIcon);
        imageCache.release(fireIconPressed);
        imageCache.release(fireBase);
        titleImage = null;
        healthBar = null;
        digitImage = null;
        buttonImage = null;
        buttonImagePressed = null;
        fireIcon = null;
        fireIconPressed = null;
        fireBase = null;
    }

    /**
     * A release goes first to the active dialog, then to a busy SMS guard, and only otherwise
     * becomes the pending key for the next paint. pointerPressed calls this with negative codes to
     * send the touch controls down the same path.
     */
    @Override
    public void keyReleased(int keyCode) {
        if (dialog.isActive()) {
            dialog.handleKey(keyCode);
        } else if (Game.smsGuard != null && Game.smsGuard.isBusy()) {
            Game.smsGuard.onKey(keyCode);
        } else {
            pendingKey = keyCode;
        }
    }

    /**
     * A tap goes to the scene dialog box, then to the popup dialog; only if neither is active or
     * neither takes it does it reach the SMS guard or the on-screen controls.
     */
    @Override
    public void pointerPressed(int x, int y) {
        if ((!Game.scene.dialogBox.isActive() || !Game.scene.dialogBox.onPointer(x, y)) && (!dialog.isActive() || !dialog.onPointer(x, y))) {
            if (Game.smsGuard != null && Game.smsGuard.isBusy()) {
                Game.smsGuard.onPointer(x, y);
            } else {
                // The fire area is a square whose side is the fire base width plus 10, centred
                // where drawButtons puts the icon once fully slid in.
                int buttonSize = fireBase.getWidth() + 10;
                if (Game.hitTest(x, y, screenWidth - 75 - (buttonSize >> 1), screenHeight - 55 - (buttonSize >> 1), buttonSize, buttonSize)) {
                    keyState.reset();
                    selectedButton = 14;
                    keyReleased(-5);
                }

                // direction pad: the square is split into four triangles by its diagonals
                int padTop = screenHeight - 72 - 80;
                if (Game.hitTest(x, y, 10, padTop, 160, 160)) {
                    // With dx = x - 10 and dy = y - padTop, up needs dx >= dy and 160 - dx >= dy.
                    // Example: a tap at dx 80, dy 20 is up; at dx 150, dy 80 it fails the second
                    // test and is right.
                    if (x - 10 >= y - padTop && 170 - x >= y - padTop) {
                        keyState.reset();
                        selectedButton = 11;
                        keyReleased(-1);
                    } else if (x - 10 >= y - padTop) {
                        keyState.reset();
                        selectedButton = 12;
                        keyReleased(-4);
                    } else if (x - 10 < y - padTop && 170 - x >= y - padTop) {
                        keyState.reset();
                        selectedButton = 10;
                        keyReleased(-3);
                    } else {
                        keyState.reset();
                        selectedButton = 13;
                        keyReleased(-2);
                    }
                }

            }
        }
    }

    /**
     * Moves menuAnim one step per frame. At 1 the pad and fire icon are drawn 45 px toward the
     * screen's left and right edges, at 2 and 3 in place, and at 0 not at all. The pad centre (90,
     * screenHeight - 72) matches the square that pointerPressed tests.
     */
    public void drawButtons(Graphics g) {
        if (!menuOpen && this.menuAnim > 0) {
            --this.menuAnim;
        } else if (menuOpen && this.menuAnim < 3) {
            ++this.menuAnim;
        }

        if (this.menuAnim != 0) {
            int offset;
            if (this.menuAnim == 1) {
                offset = 45;
            } else {
                offset = 0;
            }

            int centerX = 90 - offset;
            int centerY = this.screenHeight - 72;
            Image topImage;
            if (this.selectedButton == 11) {
                topImage = this.buttonImagePressed;
            } else {
                topImage = buttonImage;
            }

            // Anchor 36 is BOTTOM | LEFT, and x is moved left by half the width, so the up arrow
            // is centred with its bottom edge at centerY - 42.
            g.drawImage(topImage, centerX - (topImage.getWidth() >> 1), centerY - 42, 36);
            Image bottomImage;
            if (this.selectedButton == 13) {
                bottomImage = this.buttonImagePressed;
            } else {
                bottomImage = buttonImage;
            }

            // One arrow image serves all four directions: transforms 3, 5 and 6 are MIDP's 180, 90
            // and 270 degree rotations. Anchor 0 places the down and right arrows by their
            // top-left corner, and anchor 24 (TOP | RIGHT) places the left arrow by its top-right
            // corner.
            ImageUtil.drawRegion(g, bottomImage, 0, 0, bottomImage.getWidth(), bottomImage.getHeight(), 3, centerX - (bottomImage.getWidth() >> 1), centerY + 42, 0);
            Image rightImage;
            if (this.selectedButton == 12) {
                rightImage = this.buttonImagePressed;
            } else {
                rightImage = buttonImage;
            }

            // On the rotated side arrows the image width becomes the drawn height, so half the
            // width centres them vertically.
            ImageUtil.drawRegion(g, rightImage, 0, 0, rightImage.getWidth(), rightImage.getHeight(), 5, centerX + 42, centerY - (rightImage.getWidth() >> 1), 0);
            Image leftImage;
            if (this.selectedButton == 10) {
                leftImage = this.buttonImagePressed;
            } else {
                leftImage = buttonImage;
            }

            ImageUtil.drawRegion(g, leftImage, 0, 0, leftImage.getWidth(), leftImage.getHeight(), 6, centerX - 42, centerY - (leftImage.getWidth() >> 1), 24);
            // The fire icon moves right by the same offset the pad moves left.
            int iconX = this.screenWidth - 75 + offset;
            int iconY = this.screenHeight - 55;
            // Anchor 3 is HCENTER | VCENTER, so the icon centres on the point the fire hit test
            // in pointerPressed uses.
            g.drawImage(fireBase, iconX, iconY, 3);
            if (this.selectedButton == 14) {
                g.drawImage(fireIconPressed, iconX, iconY, 3);
            } else {
                g.drawImage(fireIcon, iconX, iconY, 3);
            }
        }

    }

    /**
     * Switches to the second level's tables: a 1200-frame clock, new unit sequence ids (still
     * seven, one per unit state) and a 68-entry schedule whose three arrays must stay the same
     * length. Pools, scheduleIndex and frameCount are left as they are.
     */
    public void loadLevelData() {
        this.levelDuration = 1200;
        this.unitSeqIds = (new int[]{
                10, 14, 10, 15, 25, 20, 10
        });
        this.scheduleX = (new int[]{
                200, 296, 312, 184, 152, 248, 344, 216, 280, 184, 312, 200, 296, 152, 216, 280, 344, 152, 216, 280, 344, 216, 280, 152, 344, 216, 296,
                216, 344, 152, 280, 152, 216, 344, 152, 280, 344, 216, 280, 344, 152, 216, 280, 152, 216, 280, 296, 200, 216, 280, 344, 184, 328, 152,
                216, 280, 344, 184, 248, 312, 216, 280, 168, 232, 296, 200, 264, 328
        });
        this.scheduleTime = (new int[]{
                0, 40, 60, 80, 120, 120, 120, 180, 180, 230, 230, 280, 280, 350, 350, 350, 350, 420, 420, 430, 430, 440, 440, 450, 450, 470, 480, 490,
                490, 500, 500, 510, 510, 510, 520, 520, 520, 530, 530, 530, 550, 550, 550, 580, 580, 580, 640, 640, 680, 680, 680, 700, 700, 750, 750,
                750, 750, 800, 800, 800, 850, 850, 900, 930, 960, 990, 1020, 1050
        });
        this.scheduleType = (new int[]{
                2, 2, 0, 0, 2, 2, 2, 0, 0, 2, 2, 0, 0, 1, 1, 1, 1, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
                3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 1, 1, 1, 2, 2, 1, 1, 1, 2, 2, 1, 1, 1, 1, 0, 0, 0, 2, 2, 0, 0, 0, 0, 0,
                0
        });
    }

    /**
     * Mode 0 starts looped music, empties the pools and builds new sprites for every slot. Mode 2
     * swaps in the second level's tables without a reset. Any other mode is only stored in stage.
     */
    @Override
    public void setMode(int mode) {
        this.stage = mode;
        if (mode == 0) {
            SoundManager.getInstance().playMusic("zhaoze.ogg", true);
            resetLevel();
            createSprites();
        } else if (mode == 2) {
            loadLevelData();
        }

    }

    /**
     * Lifting a finger clears the pressed button image and pendingKey, so a move started by a
     * touch stops repeating.
     */
    @Override
    public void pointerReleased(int x, int y) {
        this.keyState.reset();
        this.pendingKey = 0;
        this.selectedButton = -1;
    }

    @Override
    public Script getTarget() {
        return null;
    }

    /**
     * Acts on dialog.eventCode. For 8, when allStoryOpened is false the hero is revived at once
     * with full hp and 50 ticks of invincibility. With payChannel 2 the revive costs 30000 gold,
     * and too little gold reopens the dialog under eventCode 13. Otherwise the SMS guard enters
     * guardStateId. For 13, the SMS guard enters mode 4.
     */
    @Override
    public void start() {
        switch (dialog.eventCode) {
            case 8:
                SoundManager.getInstance().play(2);
                if (!BigSmsGuard.allStoryOpened) {
                    Game.hero.startInvincibility(50);
                    Game.hero.hp = Game.hero.maxHp;
                    Game.hero.state = 2;
                    Game.hero.begin();
                } else if (Game.smsGuard != null) {
                    if (Game.payChannel == 2) {
                        int gold = Game.hero.getGold();
                        if (gold < 30000) {
                            dialog.eventCode = 13;
                            dialog.showConfirm("金钱不足，是否购买金币？".toCharArray());
                        } else {
                            Game.addStat("购买复活", 1);
                            Game.hero.spendGold(30000);
                            Game.hero.startInvincibility(50);
                            Game.hero.hp = Game.hero.maxHp;
                            Game.hero.state = 2;
                            Game.hero.begin();
                        }
                    } else {
                        Game.smsGuard.enterMode(BigSmsGuard.guardStateId);
                    }
                }
                break;
            case 13:
                SoundManager.getInstance().play(2);
                if (Game.smsGuard != null) {
                    Game.smsGuard.enterMode(4);
                }
                break;
            default:
                break;
        }

    }

    /**
     * For eventCode 8 the hero gets full hp, and resetLevel restarts the level from frame 0 with
     * empty pools. For 13 only a sound plays.
     */
    @Override
    public void stop() {
        switch (dialog.eventCode) {
            case 8:
                SoundManager.getInstance().play(1);
                Game.hero.hp = Game.hero.maxHp;
                resetLevel();
                break;
            case 13:
                SoundManager.getInstance().play(1);
                break;
            default:
                break;
        }

    }

}
