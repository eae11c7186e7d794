/*
 * Loads one tile map from a "/map/" resource and serves it for drawing, actor movement, monster
 * path search and scripted markers, and it can save and restore the marker state. The resource
 * supplies two tile layers, per-cell walkability codes and placed actors. Drawing goes render →
 * updateView → paintCache. updateView repaints a screen-sized wraparound cache image in full once,
 * and afterwards only the tile row or column that enters view; paintCache stitches the wrapped
 * cache onto the screen in up to four pieces. The cache image, its size and its ready flag are
 * static, so every instance shares them; once the image exists, loadMap only clears it and never
 * resizes it. Actor moves go through moveActor to one of four sweep methods that clamp against
 * blocked cells and marker cells, then try a sideways slide; findPathDirection runs a short
 * best-first search in cellFlags and the packed node arrays and resets them before returning.
 */
package cyraria.guard.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap2 {
    /**
     * Icon sheet for item bubbles. updateBubbles takes 16 × 16 icons side by side from its top
     * row, indexed by the item's icon index.
     */
    static Image itemIcons;
    /**
     * The cache image, its Graphics, its tile counts and its pixel size are static and shared by
     * all maps. loadMap creates them the first time it finds cacheImage null, and clearCache drops
     * the image.
     */
    static Graphics cacheGraphics;
    public static Image cacheImage;
    static int cacheRows;
    static int cacheCols;
    static int cacheWidth;
    static int cacheHeight;
    /**
     * loadMap sets this false so that the next updateView paints the whole cache from the new map.
     * updateView sets it true after rebuildCache.
     */
    static boolean cacheReady = false;
    /**
     * viewY and viewX hold the view position of the last render. scrollView measures each new
     * position from them.
     */
    int viewY;
    /**
     * Start index of each column in every per-cell array, because cells are stored column by
     * column.
     */
    short[] colStart;
    boolean goalReached;
    /**
     * Index of the head of the open list, which is kept in ascending cost order. A value of 0
     * while nodeCount is also 0 means the list is empty.
     */
    int firstNode;
    /**
     * Number of nodes used in the current search. It stays at or below 80, because 20 rounds
     * expand at most 4 neighbours each.
     */
    int nodeCount;
    /**
     * Per-cell search marks. 0 means untouched, startMark and endMark flag the two ends, and a
     * cell taken by a node holds nodeCount + 50 cast to a byte.
     */
    byte[] cellFlags;
    /**
     * Each entry packs col << 16 | row << 8 | parent as unsigned bytes. A parent of 0xFF reads
     * back as -1 and ends the parent chain.
     */
    int[] nodePos;
    /**
     * Each entry packs next << 24 | prev << 16 | cost << 8 | spare. A next or prev of 0xFF reads
     * back as -1, meaning no neighbour.
     */
    int[] nodeLinks;
    int goalCol;
    int goalRow;
    /**
     * When set, loadMap fetches the overlay image, render draws it at the map origin each frame,
     * and paintArea draws tiles over it.
     */
    boolean hasOverlay;
    Image overlay;
    public int markerCount;
    /**
     * pendingCount and pendingHead describe a ring of bubbles. The pending slots run from
     * pendingHead to pendingHead + pendingCount − 1, taken modulo bubbleCapacity.
     */
    private int pendingCount;
    private int pendingHead;
    Image baseTiles;
    int[] baseIndex;
    Image topTiles;
    int[] topIndex;
    /**
     * Walkability code per cell, filled by readCellFlags. Code 3 marks a cell that neither an
     * actor nor the search may enter, code 4 marks a cell also listed in triggerCells, and every
     * other code counts as walkable here.
     */
    byte[] blocked;
    /**
     * Each entry is col << 16 | row, in file order.
     */
    int[] triggerCells;
    int pixelWidth;
    int pixelHeight;
    /**
     * Script for each cell, keyed by packKey(col, row). savedMarkers holds the set that
     * backupMarkers puts aside until restoreMarkers brings it back.
     */
    public ByteCache markers;
    public ByteCache savedMarkers;
    /**
     * Sub-tile offset of the view inside the first cached column and row. scrollView keeps it in
     * the range 0..15.
     */
    int pixelOffsetX;
    int pixelOffsetY;
    /**
     * Slot in the cache image, always a multiple of 16, that stores the view's first column and
     * row. The cache wraps around from this point.
     */
    int cacheOffsetX;
    int cacheOffsetY;
    int viewX;
    int rowCount;
    int colCount;
    int cellCount;
    /**
     * Cell flag values for the search start and goal. No node mark can take these values, since
     * node marks are 50 to 129 cast to a byte.
     */
    final byte startMark;
    final byte endMark;
    /**
     * A search runs at most 20 expansion rounds.
     */
    final int searchSteps;
    final int pathCapacity;
    final int bubbleCapacity;
    final int maxSpriteType;
    private int[] bubbleStyle;
    private int[] bubblePos;
    private int[] bubbleInfo;
    /**
     * Holds up to 20 channel markers. Each long packs dir in bits 32..39, x in bits 16..31 and y
     * in bits 0..15, and the markerSprites entry at the same index shows it.
     */
    public long[] markerData;
    public AnimatedSprite[] markerSprites;
    String mapName;
    public int mapId;
    int viewPadX;
    int viewPadY;

    /**
     * Node fields are stored as unsigned bytes and read back as signed bytes, so a stored 0xFF
     * becomes -1.
     */
    private byte getNodeX(int node) {
        return (byte) (nodePos[node] >> 16 & 0xff);
    }

    /**
     * Adds a search node for a cell. It marks the cell as taken, packs position and parent into
     * nodePos and the links and cost into nodeLinks, then inserts the node into the open list by
     * cost. visitCell passes -1 for both links, so the node stays unlinked until linkNode sets
     * them.
     */
    private void addNode(int col, int row, int parent, int nextLink, int prevLink, int cost, int spare) {
        int encoded = nodeCount + 50;
        setCellFlag(col, row, encoded);
        nodePos[nodeCount] = (col & 0xFF) << 16 | (row & 0xFF) << 8 | parent & 0xFF;
        nodeLinks[nodeCount] = (nextLink & 0xFF) << 24 | (prevLink & 0xFF) << 16 | (cost & 0xFF) << 8 | spare & 0xFF;
        // linkNode runs before nodeCount grows, so the new node's index equals nodeCount. With an
        // empty list and nodeCount 0, node 0 becomes the head.
        linkNode(nodeCount, cost);
        nodeCount++;

    }

    /**
     * Applies the sideways slide from computeTarget. A result of 0 means no slide, and the actor
     * keeps the position the sweep set.
     */
    private void snapPosition(WalkingActor actor) {
        int target = computeTarget(actor);
        if (target != 0) {
            actor.posX = target >> 16;
            actor.posY = target & 0xFFFF;
        }
    }

    /**
     * Moves the actor up from (x1, y1) towards y2, in pixels. It climbs cell by cell for at most
     * the row distance plus one, and stops below the first unwalkable cell or on a marker cell
     * that holds the hero. It then keeps y2 at least 4 pixels below the top of the last row
     * reached. Example: y1 = 40 (row 2) with row 1 blocked gives a limit of 36, so a target of 30
     * becomes 36.
     */
    private void sweepUp(WalkingActor actor, int x1, int y1, int x2, int y2) {
        int col1 = x1 >> 4;
        int row1 = y1 >> 4;
        int row2 = y2 >> 4;
        // An actor exactly on a column edge straddles two columns, so the target row must be free
        // in both. If it is not, the actor stays at its start and may slide around the corner.
        if (x1 - (x1 >> 4 << 4) == 0 && (!isWalkable(x1 - 1 >> 4, row2) || !isWalkable(col1, row2))) {
            actor.posX = x1;
            actor.posY = y1;
            snapPosition(actor);
        } else {
            int steps = Math.abs(row1 - row2) + 1;
            for (int step = 0; step < steps; step++) {
                if (!isWalkable(col1, row1 - 1)) {
                    break;
                }
                if (stopsAtMarker(actor, col1 << 4, row1 << 4)) {
                    break;
                }
                row1--;
            }

            int limit = (row1 << 4) + 4;
            if (y2 < limit) {
                y2 = limit;
            }
            // When y2 ends back at y1 while state is 1, the actor made no progress, and that is
            // when the corner slide is tried.
            if (y2 == y1 && actor.state == 1) {
                actor.posX = x2;
                actor.posY = y2;
                snapPosition(actor);
            } else {
                actor.posX = x2;
                actor.posY = y2;
            }
        }
    }

    /**
     * Cells are stored column by column: cell (col, row) is at colStart[col] + row, which is col ×
     * rowCount + row. Each cell takes three bytes from the stream, packed as paintTile reads them.
     */
    private void readLayer(DataInputStream reader, int[] target) throws IOException {
        for (int x = 0; x < colCount; x++) {
            for (int y = 0; y < rowCount; y++) {
                target[colStart[x] + y] = (reader.read() & 0xff) << 16 | (reader.read() & 0xff) << 8 | reader.read() & 0xff;
            }
        }
    }

    /**
     * Reads the resource in this order: a UTF string and one byte, both skipped; the column and
     * row counts as unsigned bytes, so at most 255 each; the base tile sheet id and layer; the top
     * tile sheet id and layer; the actors; the cell codes; one more skipped byte; and the overlay
     * flag. It then prepares the shared cache and the search buffers. An exception is printed, and
     * the fields set before it remain.
     */
    private void loadMap(String filename) {
        try {
            DataInputStream inputStream = ImageUtil.openResource("/map/" + filename);
            inputStream.readUTF();
            inputStream.read();
            colCount = inputStream.read() & 0xff;
            rowCount = inputStream.read() & 0xff;
            colStart = new short[colCount];
            for (int i = 0; i < colCount; i++) {
                // For example, 12 rows give columns starting at 0, 12 and 24.
                colStart[i] = (short) (rowCount * i);
            }

            cellCount = colCount * rowCount;
            pixelWidth = colCount << 4;
            pixelHeight = rowCount << 4;
            short backgroundId = inputStream.readShort();
            ImageCache imageCache = ImageCache.getInstance();
            baseTiles = imageCache.getImage(backgroundId);
            baseIndex = new int[cellCount];
            readLayer(inputStream, baseIndex);
            topTiles = imageCache.getImage(inputStream.readShort());
            topIndex = new int[cellCount];
            readLayer(inputStream, topIndex);
            readActors(inputStream);
            readCellFlags(inputStream);
            // A reload starts with an empty marker table, so scripts placed earlier are dropped.
            markers = new ByteCache(20);
            inputStream.read();
            hasOverlay = inputStream.readBoolean();
            if (hasOverlay) {
                overlay = imageCache.getImage(279);
            }
            try {
                inputStream.close();
            }
            catch (Exception e) {
            }
            // The cache covers the screen rounded up to whole tiles, plus one extra tile each way,
            // so a view shifted by part of a tile still fits. Example: 240 × 320 gives 15 + 1
            // columns and 20 + 1 rows, a 256 × 336 image.
            if (cacheImage == null) {
                cacheCols = BaseCanvas.screenWidth >> 4;
                if (cacheCols << 4 < BaseCanvas.screenWidth) {
                    cacheCols++;
                }
                cacheRows = BaseCanvas.screenHeight >> 4;
                if (cacheRows << 4 < BaseCanvas.screenHeight) {
                    cacheRows++;
                }
                cacheRows++;
                cacheCols++;
                cacheWidth = cacheCols << 4;
                cacheHeight = cacheRows << 4;
                cacheImage = Image.createImage(cacheWidth, cacheHeight);
                cacheGraphics = cacheImage.getGraphics();
            }
            // Clears the cache to black, so cells that paintTiles skips show nothing left over
            // from the previous map.
            cacheGraphics.setColor(0);
            cacheGraphics.fillRect(0, 0, cacheWidth, cacheHeight);
            cacheReady = false;
            cacheOffsetX = 0;
            cacheOffsetY = 0;
            allocateBuffers();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Copies the view from the wraparound cache to the screen. Cache pixel (cacheOffsetX +
     * pixelOffsetX, cacheOffsetY + pixelOffsetY) maps to screen (0, 0), and the part up to the
     * cache's right and bottom edges is drawn first. The wrapped parts follow: the cache's top
     * rows go below, its left columns go to the right, and its top-left corner goes bottom-right.
     * Example: a 256-wide cache with x1 = 200 on a 240-wide screen gives w1 = 56 and w3 = 184
     * taken from cache x 0.
     */
    private void paintCache(Graphics graphics) {
        int x1 = cacheOffsetX + pixelOffsetX;
        int y1 = cacheOffsetY + pixelOffsetY;
        int w1 = cacheWidth - x1;
        if (w1 > BaseCanvas.screenWidth) {
            w1 = BaseCanvas.screenWidth;
        }
        int h1 = cacheHeight - y1;
        if (h1 > BaseCanvas.screenHeight) {
            h1 = BaseCanvas.screenHeight;
        }
        if (w1 > 0 && h1 > 0) {
            ImageUtil.drawPart(graphics, cacheImage, 0, 0, x1, y1, w1, h1);
        }
        int h2 = BaseCanvas.screenHeight - h1;
        int y2 = 0;
        if (w1 > 0 && h2 > 0) {
            ImageUtil.drawPart(graphics, cacheImage, 0, h1, x1, y2, w1, h2);
        }
        int w3 = BaseCanvas.screenWidth - w1;
        int x3 = w1;
        int h3 = h1;
        int x4 = 0;
        int y4 = y1;
        if (w3 > 0 && h3 > 0) {
            ImageUtil.drawPart(graphics, cacheImage, x3, 0, x4, y4, w3, h3);
        }
        int w4 = BaseCanvas.screenWidth - w1;
        int h4 = BaseCanvas.screenHeight - h1;
        x3 = w1;
        y2 = h1;
        x1 = 0;
        y1 = 0;
        if (w4 > 0 && h4 > 0) {
            ImageUtil.drawPart(graphics, cacheImage, x3, y2, x1, y1, w4, h4);
        }

    }

    /**
     * Draws both layers of the cell at column index, row col into the cache at (offsetX, offsetY).
     * When there is an overlay, cells whose top lies above the overlay's bottom are skipped here;
     * paintArea draws those over the overlay each frame.
     */
    private void paintTiles(Graphics graphics, int index, int col, int offsetX, int offsetY) {
        if (overlay == null || col * 16 >= overlay.getHeight()) {
            paintTile(graphics, index, col, offsetX, offsetY, baseTiles, baseIndex);
            paintTile(graphics, index, col, offsetX, offsetY, topTiles, topIndex);
        }
    }

    /**
     * Considers one neighbour for the open list, ignoring cells outside the map and cells with
     * code 3. An untouched cell, or the goal, gets a node whose cost is its Manhattan distance to
     * the goal. Cells already marked, including the start, are not added again. The returned flag
     * only reports whether the goal had been reached before this call.
     */
    private boolean visitCell(int col, int row, int parent) {
        boolean finished = false;
        if (goalReached) {
            finished = true;
        }
        else if (col < 0 || col >= colCount || row < 0 || row >= rowCount) {
        }
        else if (blocked[colStart[col] + row] == 3) {
        }
        else {
            // Once set, findPathDirection ends its loop after the current round.
            if (getCellFlag(col, row) == endMark) {
                goalReached = true;
            }
            if (getCellFlag(col, row) == 0 || getCellFlag(col, row) == endMark) {
                addNode(col, row, parent, -1, -1, distanceToGoal(col, row), 0);
            }
        }
        return finished;
    }

    /**
     * Checks that every cell along one axis between the start cell and the end cell is walkable,
     * both ends included. The fixed coordinate comes from the start position. Directions 0 and 2
     * run from the end cell to the start cell, because the end lies above or to the left. Any
     * other direction value returns true.
     */
    private boolean isClearPath(int startX, int startY, int endX, int endY, int direction) {
        boolean result = false;
        int startCellX = startX >> 4;
        int startCellY = startY >> 4;
        int endCellX = endX >> 4;
        int endCellY = endY >> 4;
        switch (direction) {
            case 0:
                for (int row = endCellY; row <= startCellY; row++) {
                    if (!isWalkable(startCellX, row)) {
                        return result;
                    }
                }

                break;

            case 1:
                for (int row = startCellY; row <= endCellY; row++) {
                    if (!isWalkable(startCellX, row)) {
                        return result;
                    }
                }

                break;

            case 2:
                for (int col = endCellX; col <= startCellX; col++) {
                    if (!isWalkable(col, startCellY)) {
                        return result;
                    }
                }

                break;

            case 3:
                for (int col = startCellX; col <= endCellX; col++) {
                    if (!isWalkable(col, startCellY)) {
                        return result;
                    }
                }

                break;
        }
        return true;
    }

    /**
     * A marker stops only the hero, and only while there is no scene or the scene reports ready.
     */
    private boolean stopsAtMarker(WalkingActor actor, int x, int y) {
        if (actor != Game.hero) {
            return false;
        }
        if (getMarker(x, y) == null) {
            return false;
        }
        if (Game.scene != null && !Game.scene.isReady()) {
            return false;
        }
        return true;
    }

    private byte getNodeY(int node) {
        return (byte) (nodePos[node] >> 8 & 0xff);
    }

    /**
     * Works out a sideways slide for an actor that made no progress against a wall, returning the
     * new position packed as x << 16 | y, or 0 for no slide. The actor must have state 1, be
     * inside the map with a one-cell margin, and not have moved along its own axis. A side is free
     * when the cells up to one speed step away are walkable and World reports that point clear.
     * The diagonal cell towards the wall must also be walkable.
     */
    private int computeTarget(WalkingActor actor) {
        int result;
        if (actor.state != 1) {
            return 0;
        }
        // posX and posY hold the position the sweep just wrote, so a change along the moving axis
        // means the move went through.
        if (actor.x != actor.posX && (actor.direction == 2 || actor.direction == 3)) {
            return 0;
        }
        if (actor.y != actor.posY && (actor.direction == 0 || actor.direction == 1)) {
            return 0;
        }
        int actorX = actor.x;
        int actorY = actor.y;
        int col = actorX >> 4;
        int row = actorY >> 4;
        // The one-cell margin keeps every neighbour checked below inside the map.
        if (col < 1 || row < 1) {
            return 0;
        }
        if (col >= colCount - 1 || row >= rowCount - 1) {
            return 0;
        }
        // Probe points lie one speed step away on each side, clamped to the map's pixel bounds.
        int topY = actorY - actor.speed;
        if (topY < 0) {
            topY = 0;
        }
        int bottomY = actorY + actor.speed;
        if (bottomY > pixelHeight) {
            bottomY = pixelHeight;
        }
        int leftX = actorX - actor.speed;
        if (leftX < 0) {
            leftX = 0;
        }
        int rightX = actorX + actor.speed;
        if (rightX > pixelWidth) {
            rightX = pixelWidth;
        }
        boolean topFree = isClearPath(actor.x, actor.y, actorX, topY, 0) && World.getInstance().isClear(actorX, topY);
        boolean bottomFree = isClearPath(actor.x, actor.y, actorX, bottomY, 1) && World.getInstance().isClear(actorX, bottomY);
        boolean leftFree = isClearPath(actor.x, actor.y, leftX, actorY, 2) && World.getInstance().isClear(leftX, actorY);
        boolean rightFree = isClearPath(actor.x, actor.y, rightX, actorY, 3) && World.getInstance().isClear(rightX, actorY);
        int newX = 0;
        int newY = 0;
        // When both sides qualify, the second test wins: right for up and down moves, and up for
        // left and right moves.
        switch (actor.direction) {
            case 0:
                boolean upLeftWalkable = isWalkable(col - 1, row - 1);
                boolean upRightWalkable = isWalkable(col + 1, row - 1);
                if (leftFree && upLeftWalkable) {
                    newX = actor.x - actor.speed;
                    newY = actor.y;
                }
                if (rightFree && upRightWalkable) {
                    newX = actor.x + actor.speed;
                    newY = actor.y;
                }
                break;

            case 1:
                boolean downLeftWalkable = isWalkable(col - 1, row + 1);
                boolean downRightWalkable = isWalkable(col + 1, row + 1);
                if (leftFree && downLeftWalkable) {
                    newX = actor.x - actor.speed;
                    newY = actor.y;
                }
                if (rightFree && downRightWalkable) {
                    newX = actor.x + actor.speed;
                    newY = actor.y;
                }
                break;

            case 2:
                boolean leftBelowWalkable = isWalkable(col - 1, row + 1);
                boolean leftAboveWalkable = isWalkable(col - 1, row - 1);
                if (bottomFree && leftBelowWalkable) {
                    newY = actor.y + actor.speed;
                    newX = actor.x;
                }
                else {
                    newY = 0;
                    newX = 0;
                }
                if (topFree && leftAboveWalkable) {
                    newY = actor.y - actor.speed;
                    newX = actor.x;
                }
                break;

            case 3:
                boolean rightAboveWalkable = isWalkable(col + 1, row - 1);
                boolean rightBelowWalkable = isWalkable(col + 1, row + 1);
                if (bottomFree && rightBelowWalkable) {
                    newY = actor.y + actor.speed;
                    newX = actor.x;
                }
                else {
                    newY = 0;
                    newX = 0;
                }
                if (topFree && rightAboveWalkable) {
                    newY = actor.y - actor.speed;
                    newX = actor.x;
                }
                break;
        }
        // When no side qualifies, newX and newY are both 0, so the packed result is 0.
        result = newY | newX << 16;
        return result;
    }

    /**
     * Only the low byte of value is stored, and getCellFlag reads it back as a signed byte.
     */
    private void setCellFlag(int col, int row, int value) {
        int index = colStart[col] + row;
        cellFlags[index] = (byte) (value & 0xff);
    }

    /**
     * Mirrors sweepUp going down. Starting with the row below the start, it advances while rows
     * are walkable and no marker holds the hero. It then caps y2 at the last pixel above the first
     * row it could not enter. Example: y1 = 40 (row 2) with row 3 blocked caps y2 at 47.
     */
    private void sweepDown(WalkingActor actor, int x1, int y1, int x2, int y2) {
        int col1 = x1 >> 4;
        int row1 = y1 >> 4;
        int row2 = y2 >> 4;
        if (x1 - (x1 >> 4 << 4) == 0 && (!isWalkable(x1 - 1 >> 4, row2) || !isWalkable(col1, row2))) {
            actor.posX = x1;
            actor.posY = y1;
            snapPosition(actor);
        } else {
            int steps = Math.abs(row1 - row2) + 1;
            int row = row1 + 1;
            for (int step = 0; step < steps; step++) {
                if (!isWalkable(col1, row)) {
                    break;
                }
                // row - 1 is the cell the actor would leave, the same cell sweepUp checks.
                if (stopsAtMarker(actor, col1 << 4, (row - 1) << 4)) {
                    break;
                }
                row++;
            }

            int limit = (row << 4) - 1;
            if (y2 > limit) {
                y2 = limit;
            }
            if (y2 == y1 && actor.state == 1) {
                actor.posX = x2;
                actor.posY = y2;
                snapPosition(actor);
            } else {
                actor.posX = x2;
                actor.posY = y2;
            }
        }
    }

    /**
     * Writes markerCount and then each packed long, in the layout readChannels expects.
     */
    private void writeChannels(DataOutputStream writer) throws IOException {
        writer.writeShort(markerCount);
        System.out.println("写通道标记个数:" + markerCount);
        for (int i = 0; i < markerCount; i++) {
            writer.writeLong(markerData[i]);
            long data = markerData[i];
            System.out.println("图标:" + (int) (data >> 16 & 65535L) + "," + (int) (data & 65535L) + ",dir="
                    + (int) (data >> 32 & 65535L));
        }

    }

    private byte getNodeParent(int node) {
        return (byte) (nodePos[node] & 0xff);
    }

    /**
     * Moves the actor left the way sweepUp moves it up, keeping x2 at least 10 pixels right of the
     * left edge of the last column reached. Example: x1 = 40 (column 2) with column 1 blocked
     * gives a limit of 42. The edge test here applies to rows: an actor on a row boundary needs
     * the target column free in both rows.
     */
    private void sweepLeft(WalkingActor actor, int x1, int y1, int x2, int y2) {
        int col1 = x1 >> 4;
        int row1 = y1 >> 4;
        int col2 = x2 >> 4;
        if (y1 - (y1 >> 4 << 4) == 0 && (!isWalkable(col2, y1 - 1 >> 4) || !isWalkable(col2, row1))) {
            actor.posX = x1;
            actor.posY = y1;
            snapPosition(actor);
        } else {
            int steps = Math.abs(col1 - col2) + 1;
            for (int step = 0; step < steps; step++) {
                if (!isWalkable(col1 - 1, row1)) {
                    break;
                }
                if (stopsAtMarker(actor, col1 << 4, row1 << 4)) {
                    break;
                }
                col1--;
            }

            int limit = (col1 << 4) + 10;
            if (x2 < limit) {
                x2 = limit;
            }
            if (x2 == x1 && actor.state == 1) {
                actor.posX = x2;
                actor.posY = y2;
                snapPosition(actor);
            } else {
                actor.posX = x2;
                actor.posY = y2;
            }
        }
    }

    /**
     * Reads the list written by writeChannels and rebuilds each marker through addChannelMark.
     * addChannelMark appends at markerCount, so the caller resets markerCount first.
     */
    private void readChannels(DataInputStream reader) throws IOException {
        markerData = new long[20];
        short count = reader.readShort();
        System.out.println("读取通道标记个数:" + markerCount);
        for (int i = 0; i < count; i++) {
            long data = reader.readLong();
            // y comes from bits 0..15, x from bits 16..31, and dir from bits 32 and up, cut to a
            // byte.
            short x = (short) (data >> 16 & 65535L);
            short y = (short) (data & 65535L);
            byte dir = (byte) (data >> 32 & 65535L);
            System.out.println("图标:" + x + "," + y + " ,dir=" + dir);
            addChannelMark(x, y, dir);
        }

    }

    private byte getNodeNext(int node) {
        return (byte) (nodeLinks[node] >> 24 & 0xff);
    }

    /**
     * Packs a cell as col << 8 | row; for example, column 3, row 5 gives 773.
     */
    private static short packKey(int x, int y) {
        return (short) (x << 8 | y);
    }

    /**
     * Mirrors sweepLeft going right, capping x2 at 10 pixels left of the first column it could not
     * enter. Example: x1 = 40 (column 2) with column 3 blocked caps x2 at 38.
     */
    private void sweepRight(WalkingActor actor, int x1, int y1, int x2, int y2) {
        int col1 = x1 >> 4;
        int row1 = y1 >> 4;
        int col2 = x2 >> 4;
        if (y1 - (y1 >> 4 << 4) == 0 && (!isWalkable(col2, y1 - 1 >> 4) || !isWalkable(col2, row1))) {
            actor.posX = x1;
            actor.posY = y1;
            snapPosition(actor);
        } else {
            int steps = Math.abs(col1 - col2) + 1;
            int col = col1 + 1;
            for (int step = 0; step < steps; step++) {
                if (!isWalkable(col, row1)) {
                    break;
                }
                if (stopsAtMarker(actor, (col - 1) << 4, row1 << 4)) {
                    break;
                }
                col++;
            }

            int limit = (col << 4) - 10;
            if (x2 > limit) {
                x2 = limit;
            }
            if (x2 == x1 && actor.state == 1) {
                actor.posX = x2;
                actor.posY = y2;
                snapPosition(actor);
            } else {
                actor.posX = x2;
                actor.posY = y2;
            }
        }
    }

    /**
     * Reads actorCount entries, each holding a sprite id, sequence id, column, row and layer. Each
     * new sprite goes to the back, middle or front layer of Game for layer 0, 1 or 2. Any other
     * layer value creates a sprite that is not added anywhere.
     */
    private static void readActors(DataInputStream reader) throws IOException {
        short actorCount = reader.readShort();
        SpriteRegistry registry = SpriteRegistry.getInstance();
        for (int i = 0; i < actorCount; i++) {
            AnimatedSprite actor = new AnimatedSprite();
            registry.load(reader.readShort(), actor);
            actor.seqId = reader.readShort();
            actor.resetAnimation();
            int col = reader.read() & 0xff;
            int row = reader.read() & 0xff;
            // The sprite stands at the horizontal centre and bottom edge of its cell, so column 3,
            // row 5 gives (56, 96).
            actor.x = (short) ((col << 4) + 8);
            actor.y = (short) (row + 1 << 4);
            int type = reader.readByte();
            switch (type) {
                case 0:
                    Game.backLayer.add(actor);
                    break;

                case 1:
                    Game.middleLayer.add(actor);
                    break;

                case 2:
                    Game.frontLayer.add(actor);
                    break;
            }
        }

    }

    /**
     * Paints both layers straight to the screen for cells from pixel (x, y) onwards. The first
     * cell is shifted up and left by the sub-tile part of x and y. The column loop is bounded by
     * the map's width, not the screen's.
     */
    private void paintArea(Graphics graphics, int x, int y) {
        int startCol = x >> 4;
        int startRow = y >> 4;
        int offsetY = y - (startRow << 4);
        offsetY = -offsetY;
        int offsetX = x - (startCol << 4);
        offsetX = -offsetX;
        for (int i = 0; i < colCount; i++) {
            int drawY = offsetY;
            int col = i + startCol;
            if (col >= colCount) {
                break;
            }
            for (int j = 0; j < rowCount; j++) {
                int row = j + startRow;
                if (row >= rowCount) {
                    break;
                }
                // only the rows covered by the overlay image are drawn over it
                if (overlay == null || row * 16 > overlay.getHeight()) {
                    break;
                }
                paintTile(graphics, col, row, offsetX, drawY, baseTiles, baseIndex);
                paintTile(graphics, col, row, offsetX, drawY, topTiles, topIndex);
                drawY += 16;
            }

            offsetX += 16;
        }

    }

    private byte getNodePrev(int node) {
        return (byte) (nodeLinks[node] >> 16 & 0xff);
    }

    /**
     * Paints cacheCols × cacheRows cells, starting at the cell under (x, y), into the cache from
     * its top-left corner. It then resets the wrap origin to 0 and keeps the sub-tile part of x
     * and y as the pixel offsets. Cells past the map's right or bottom edge are skipped and keep
     * their old content.
     */
    private void rebuildCache(int x, int y) {
        System.out.println("paint full cache:" + x + ", " + y);
        int startCol = x >> 4;
        int startRow = y >> 4;
        int x2 = 0;
        for (int i = 0; i < cacheCols; i++) {
            int y2 = 0;
            int posX = i + startCol;
            if (posX >= colCount) {
                break;
            }
            for (int j = 0; j < cacheRows; j++) {
                int posY = j + startRow;
                if (posY >= rowCount) {
                    break;
                }
                paintTiles(cacheGraphics, posX, posY, x2, y2);
                y2 += 16;
            }

            x2 += 16;
        }

        pixelOffsetX = x - (startCol << 4);
        pixelOffsetY = y - (startRow << 4);
        cacheOffsetX = 0;
        cacheOffsetY = 0;
    }

    private byte getNodeCost(int node) {
        return (byte) (nodeLinks[node] >> 8 & 0xff);
    }

    /**
     * Scrolls from (viewX, viewY) to (x, y) in steps of at most 16 pixels, first along x and then
     * along y, so each scrollView call crosses at most one tile on one axis. viewX and viewY are
     * updated after each step, because scrollView measures from them. Example: moving viewX from 0
     * to 40 takes steps to 16, 32 and 40.
     */
    private void moveView(int x, int y) {
        int stepY = -16;
        int dx = Math.abs(x - viewX);
        int dy = Math.abs(y - viewY);
        int curX = viewX;
        int curY = viewY;
        if (dx != 0) {
            int stepX = x - curX > 0 ? 16 : -16;
            while (x - curX != 0) {
                if (dx < 16) {
                    curX = x;
                }
                else {
                    curX += stepX;
                }
                scrollView(curX, curY);
                viewX = curX;
                dx = Math.abs(x - curX);
            }
        }
        if (dy != 0) {
            if (y - curY > 0) {
                stepY = 16;
            }
            while (y - curY != 0) {
                if (dy < 16) {
                    curY = y;
                }
                else {
                    curY += stepY;
                }
                scrollView(curX, curY);
                viewY = curY;
                dy = Math.abs(y - curY);
            }
        }
    }

    /**
     * Picks how to bring the cache to the new view. The first call after loadMap repaints
     * everything. Diagonal moves, and moves over 16 pixels, go stepwise through moveView. A small
     * move along one axis needs a single scrollView.
     */
    private void updateView(int x, int y) {
        if (!cacheReady) {
            rebuildCache(x, y);
            cacheReady = true;
        }
        else {
            int dx = Math.abs(x - viewX);
            int dy = Math.abs(y - viewY);
            if (dx != 0 && dy != 0) {
                moveView(x, y);
            }
            else if (dx > 16 || dy > 16) {
                moveView(x, y);
            }
            else if (dx != 0 || dy != 0) {
                scrollView(x, y);
            }
        }
    }

    /**
     * Returns the flag set by setCellFlag; stored values above 127 come back negative.
     */
    private byte getCellFlag(int col, int row) {
        int index = colStart[col] + row;
        return cellFlags[index];
    }

    /**
     * Manhattan distance in cells, used as the search cost.
     */
    private int distanceToGoal(int x, int y) {
        int distance = Math.abs(x - goalCol) + Math.abs(y - goalRow);
        return distance;
    }

    /**
     * Inserts a node into the doubly linked open list, which stays in ascending cost order. A node
     * whose cost is not above the head's becomes the new head. Otherwise the walk moves past nodes
     * costing up to its own, and the node goes in front of the first dearer node or at the end. So
     * equal costs go after existing nodes, except when tying with the head.
     */
    private void linkNode(int node, int cost) {
        int prevNode = 0;
        // Only the first node of a search finds the list in this state.
        if (firstNode == 0 && nodeCount == firstNode) {
            firstNode = node;
            return;
        }
        int cur = firstNode;
        byte curCost = getNodeCost(cur);
        if (curCost < cost) {
            boolean atEnd = false;
            do {
                if (curCost > cost) {
                    break;
                }
                byte next = getNodeNext(cur);
                if (next < 0) {
                    atEnd = true;
                    break;
                }
                curCost = getNodeCost(next);
                cur = next;
            } while (true);
            // cur is never the head here, because the walk passes the head before it can stop. The
            // node before cur becomes the new node's predecessor.
            if (!atEnd) {
                if (getNodePrev(cur) != -1) {
                    if (getNodeNext(getNodePrev(cur)) != -1) {
                        prevNode = getNodePrev(cur);
                    }
                }
            }
            if (atEnd) {
                prevNode = cur;
            }
            setNodeNext(prevNode, node);
            setNodePrev(node, prevNode);
            if (!atEnd) {
                setNodePrev(cur, node);
                setNodeNext(node, cur);
            }
            if (!atEnd && cur == firstNode) {
                firstNode = node;
            }
        }
        else {
            // The new node is the cheapest or ties with the head, so it goes in front.
            setNodeNext(node, cur);
            setNodePrev(cur, node);
            firstNode = node;
        }
    }

    /**
     * Rewrites one byte field of the packed links and keeps the other three.
     */
    private void setNodeNext(int node, int value) {
        nodeLinks[node] &= 0xFFFFFF;
        nodeLinks[node] |= (value & 0xFF) << 24;
    }

    private void setNodePrev(int node, int value) {
        nodeLinks[node] &= 0xFF00FFFF;
        nodeLinks[node] |= (value & 0xFF) << 16;
    }

    /**
     * Picks a direction towards the target without searching. The horizontal choice is 3 or 2 when
     * the target is right or left, the vertical choice is 1 or 0 when it is below or above, and an
     * axis with no difference gives 10. An actor already facing one of those directions keeps it;
     * otherwise horizontal wins. Example: from (5, 5) to (8, 3) gives 3 and 0, so an actor facing
     * up returns 0 and one facing down returns 3.
     */
    public int compareDirection(Monster actor, int fromX, int fromY, int toX, int toY) {
        int dirX = 0;
        int dirY = 0;
        if (fromX == toX) {
            dirX = 10;
        }
        else if (fromX < toX) {
            dirX = 3;
        }
        else {
            dirX = 2;
        }
        if (fromY == toY) {
            dirY = 10;
        }
        else if (fromY < toY) {
            dirY = 1;
        }
        else {
            dirY = 0;
        }
        if (actor.direction == dirX || actor.direction == dirY) {
            dirY = actor.direction;
        }
        else if (dirX == 10) {
            if (dirY == 10) {
                dirY = 10;
            }
        }
        else if (dirY == 10) {
            dirY = dirX;
        }
        else if (dirX != actor.direction) {
            dirY = dirX;
        }

        return dirY;
    }

    /**
     * Returns the direction of the first step from cell (fromX, fromY) towards cell (toX, toY): 0
     * up, 1 down, 2 left, 3 right, or 10 for none. The same cell gives 10, and simple hands the
     * choice to compareDirection. Otherwise a best-first search runs over cellFlags for up to 20
     * rounds: round 0 expands the start, and each later round pops the cheapest node and adds its
     * four neighbours.
     */
    public int findPathDirection(Monster actor, int fromX, int fromY, int toX, int toY, boolean simple) {
        int result = 0;
        if (fromX == toX && fromY == toY) {
            result = 10;
        }
        else if (simple) {
            result = compareDirection(actor, fromX, fromY, toX, toY);
        }
        else {
            goalCol = toX;
            goalRow = toY;
            // These marks let visitCell recognise the goal and skip the start.
            setCellFlag(toX, toY, endMark);
            setCellFlag(fromX, fromY, startMark);
            goalReached = false;
            int x = fromX;
            int y = fromY;
            for (int step = 0; step < searchSteps; step++) {
                if (goalReached) {
                    break;
                }
                int parent;
                if (step == 0) {
                    parent = -1;
                }
                else {
                    // A start boxed in on all four sides leaves nothing to expand.
                    if (nodeCount == 0) {
                        break;
                    }
                    // The popped node is unlinked from the list and becomes the parent of the
                    // neighbours added this round.
                    parent = firstNode;
                    byte next = getNodeNext(firstNode);
                    x = getNodeX(firstNode);
                    y = getNodeY(firstNode);
                    setNodePrev(firstNode, -1);
                    setNodeNext(firstNode, -1);
                    if (next >= 0) {
                        setNodePrev(next, -1);
                        firstNode = next;
                    }
                    else {
                        firstNode = 0;
                    }
                }
                visitCell(x, y - 1, parent);
                visitCell(x, y + 1, parent);
                visitCell(x - 1, y, parent);
                visitCell(x + 1, y, parent);
            }

            // follow the parent chain back to the first step of the path
            int walker = nodeCount == 0 ? -1 : firstNode;
            x = 0;
            y = 0;
            int count = 0;
            // A reached goal costs 0 and therefore sits at the head. Otherwise the head is the
            // node nearest the goal, so the walk still yields a step towards it.
            while (walker != -1) {
                x = getNodeX(walker);
                y = getNodeY(walker);
                walker = getNodeParent(walker);
                count++;
            }
            // Clears the marks of both ends and of the cell recorded in each of the 80 node slots,
            // so the next search starts from a clean cellFlags.
            setCellFlag(fromX, fromY, 0);
            setCellFlag(toX, toY, 0);
            for (int i = 0; i < nodeLinks.length; i++) {
                setCellFlag(getNodeX(i), getNodeY(i), 0);
            }

            firstNode = 0;
            nodeCount = 0;
            // Coordinates 0, 0 come from an empty search, where the start had no open neighbour.
            if (x == 0 && y == 0) {
                result = 10;
            }
            else if (fromX > x) {
                result = 2;
            }
            else if (fromX < x) {
                result = 3;
            }
            else if (fromY > y) {
                result = 0;
            }
            else if (fromY < y) {
                result = 1;
            }
            else {
                result = 10;
            }
        }
        return result;
    }

    /**
     * Builds an instance without a map; readState then supplies the map name and loads it.
     */
    public TileMap2() {
        rowCount = 0;
        colCount = 0;
        cellCount = 0;
        startMark = -100;
        endMark = -101;
        searchSteps = 20;
        pathCapacity = 50;
        bubbleCapacity = 50;
        maxSpriteType = 11;
        bubbleStyle = new int[bubbleCapacity];
        bubblePos = new int[bubbleCapacity];
        bubbleInfo = new int[bubbleCapacity];
        markerData = new long[20];
        markerSprites = new AnimatedSprite[20];
        // The icon sheet is stored in a static field, so each construction replaces the sheet that
        // all instances use.
        itemIcons = ImageCache.getInstance().getImage(243);
    }

    /**
     * The map name must be a decimal number, because it becomes mapId and also names the resource
     * under "/map/".
     */
    public TileMap2(String mapName) {
        rowCount = 0;
        colCount = 0;
        cellCount = 0;
        startMark = -100;
        endMark = -101;
        searchSteps = 20;
        pathCapacity = 50;
        bubbleCapacity = 50;
        maxSpriteType = 11;
        bubbleStyle = new int[bubbleCapacity];
        bubblePos = new int[bubbleCapacity];
        bubbleInfo = new int[bubbleCapacity];
        markerData = new long[20];
        markerSprites = new AnimatedSprite[20];
        itemIcons = ImageCache.getInstance().getImage(243);
        this.mapName = mapName;
        mapId = Integer.parseInt(mapName);
        loadMap(mapName);
        // When the map is smaller than the screen, the pad is half the difference between map
        // and screen size. It is negative for a map narrower than the canvas: 160 pixels on a
        // 240 canvas gives -40.
        viewPadX = pixelWidth < BaseCanvas.screenWidth ? (pixelWidth - BaseCanvas.screenWidth) / 2 : 0;
        viewPadY = pixelHeight < BaseCanvas.screenHeight ? (pixelHeight - BaseCanvas.screenHeight) / 2 : 0;
    }

    /**
     * Takes pixel coordinates and looks up the marker of the cell that contains them. putMarker
     * takes cell coordinates instead.
     */
    public Script getMarker(int col, int row) {
        short key = packKey(col >> 4, row >> 4);
        return (Script) markers.get(key);
    }

    /**
     * Puts the current markers aside and starts an empty table. Until restoreMarkers, putMarker
     * writes into the saved table and paintMarkerSprites draws nothing.
     */
    public void backupMarkers() {
        savedMarkers = markers;
        markers = new ByteCache(20);
    }

    public void putMarker(Script value, int col, int row) {
        short key = packKey(col, row);
        if (savedMarkers != null) {
            savedMarkers.put(key, value);
        }
        else {
            markers.put(key, value);
        }
    }

    /**
     * Moves an actor in pixels from (fromX, fromY) towards (toX, toY) along one direction,
     * ignoring a target outside the map. A negative speed points the displacement the other way,
     * so the direction is flipped before the sweep is chosen. This method does not read
     * controlByPlayer or preferTurn.
     */
    public void moveActor(WalkingActor actor, int direction, int fromX, int fromY, int toX, int toY, boolean controlByPlayer, boolean preferTurn) {
        int col = toX >> 4;
        int row = toY >> 4;
        if (col >= 0 && col < colCount && row >= 0 && row < rowCount) {
            if (actor.speed < 0) {
                switch (direction) {
                    case 0:
                        direction = 1;
                        break;

                    case 1:
                        direction = 0;
                        break;

                    case 2:
                        direction = 3;
                        break;

                    case 3:
                        direction = 2;
                        break;
                }
            }
            switch (direction) {
                case 0:
                    sweepUp(actor, fromX, fromY, toX, toY);
                    break;

                case 1:
                    sweepDown(actor, fromX, fromY, toX, toY);
                    break;

                case 2:
                    sweepLeft(actor, fromX, fromY, toX, toY);
                    break;

                case 3:
                    sweepRight(actor, fromX, fromY, toX, toY);
                    break;
            }
            int x = actor.posX;
            int y = actor.posY;
            int x1 = x >> 4;
            int y1 = y >> 4;
            // onStep receives the position that the sweep and any slide settled on.
            actor.onStep(x, y);
            x1 = x >> 4;
            y1 = y >> 4;
            // A final cell that is not walkable only produces a log line with the actor's name and
            // a stack trace. The exception is caught at once, and the position stays as it is.
            try {
                if (!isWalkable(x1, y1)) {
                    throw new RuntimeException("名字=" + actor.name);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads count entries of column, row and code into a fresh blocked array; unlisted cells stay
     * 0. Cells with code 4 are also copied to triggerCells in file order, and the scratch array
     * has room for 20 of them.
     */
    public void readCellFlags(DataInputStream reader) throws IOException {
        blocked = new byte[cellCount];
        short count = reader.readShort();
        int[] temp = new int[20];
        int triggerCount = 0;
        for (int j = 0; j < count; j++) {
            int col = reader.read() & 0xff;
            int row = reader.read() & 0xff;
            int index = colStart[col] + row;
            blocked[index] = (byte) (reader.read() & 0xff);
            if (blocked[index] == 4) {
                temp[triggerCount] = col << 16 | row;
                triggerCount++;
            }
        }

        triggerCells = new int[triggerCount];
        System.arraycopy(temp, 0, triggerCells, 0, triggerCount);
    }

    /**
     * Writes, in order: the map name; the id; each current marker as a key and script name; the
     * saved markers the same way, with a count of 0 when there are none; and the channel markers.
     * readState reads the same order.
     */
    public void writeState(DataOutputStream writer) throws IOException {
        writer.writeUTF(mapName);
        writer.writeShort(mapId);
        int count = markers.size();
        writer.writeShort(count);
        for (int i = 0; i < count; i++) {
            writer.writeShort(markers.keyAt(i));
            writer.writeUTF(((Script) markers.valueAt(i)).name);
        }

        if (savedMarkers == null) {
            writer.writeShort(0);
        }
        else {
            count = savedMarkers.size();
            writer.writeShort(count);
            for (int i = 0; i < count; i++) {
                writer.writeShort(savedMarkers.keyAt(i));
                writer.writeUTF(((Script) savedMarkers.valueAt(i)).name);
            }

        }
        writeChannels(writer);
    }

    /**
     * Draws and advances each channel-marker sprite, except while the scene is not ready or the
     * markers are put aside.
     */
    public void paintMarkerSprites(Graphics graphics, int offsetX, int offsetY) {
        if (Game.scene != null && !Game.scene.isReady()) {
            return;
        }
        if (savedMarkers != null) {
            return;
        }
        else {
            for (int i = 0; i < markerCount; i++) {
                markerSprites[i].paint(graphics, offsetX, offsetY);
                markerSprites[i].tick();
            }

            return;
        }
    }

    /**
     * col and row are the map column and row, and x and y are the pixel position to draw at. Out-of-map cells are ignored. A layer entry holds the tile's column and
     * row on the sheet in bits 16 and 8, and its low byte is passed to drawRegion. A value of 255
     * in either coordinate leaves the cell empty.
     */
    public void paintTile(Graphics graphics, int col, int row, int x, int y, Image tiles, int[] tileIndex) {
        // Without this check, colStart[col] + row could point at a cell in a different column.
        if (col < 0 || row < 0 || col >= colCount || row >= rowCount) {
            return;
        }
        try {
            int encoded = tileIndex[colStart[col] + row];
            int sheetCol = encoded >> 16 & 0xff;
            int sheetRow = encoded >> 8 & 0xff;
            if (sheetCol == 255 || sheetRow == 255) {
                return;
            }
            // Anchor 20 is Graphics.TOP | LEFT, so (x, y) is the tile's top-left corner, and the
            // source is the 16 × 16 cell at sheetCol, sheetRow.
            ImageUtil.drawRegion(graphics, tiles, sheetCol << 4, sheetRow << 4, 16, 16, encoded & 0xff, x, y, 20);
            graphics.setClip(0, 0, cacheWidth, cacheHeight);
        }
        catch (Exception e) {
            System.out.println("col:" + col + " row:" + row + " x:" + x + " y:" + y);
        }
    }

    /**
     * Queues an item bubble in a ring of 50 slots; when the ring is full the bubble is dropped.
     * bubbleStyle packs kind in bits 24..31, iconIndex in bits 16..23, the random interval in bits
     * 8..15 and a tick counter in bits 0..7. bubblePos holds x << 16 | y. bubbleInfo holds
     * itemId << 16, with the x and y drift bytes below it.
     */
    public void addBubble(short itemId, int kind, int iconIndex, int x, int y) {
        if (pendingCount >= bubbleCapacity) {
            return;
        }
        int interval = Game.randomInt(4, 6);
        byte dx = (byte) Game.randomInt(-8, 8);
        byte dy = (byte) Game.randomInt(-20, -20);
        // The new bubble goes after the last pending one, wrapping round the 50 slots; for
        // example, head 48 with 3 pending gives slot 1.
        int index = (pendingHead + pendingCount) % bubbleCapacity;
        bubbleStyle[index] = 0;
        bubblePos[index] = 0;
        bubbleInfo[index] = 0;
        bubbleStyle[index] = interval << 8 | (kind << 24 | iconIndex << 16);
        bubblePos[index] = x << 16 | y;
        bubbleInfo[index] = ((dx & 0xff) << 8 | dy & 0xff) & 65535 | itemId << 16;
        pendingCount++;
    }

    /**
     * Appends a channel marker at markerCount, storing its packed data and a sprite at (x, y) that
     * plays sequence dir. There are 20 slots.
     */
    public void addChannelMark(short x, short y, byte dir) {
        System.out.println("脚本写入,x=" + x + ",y=" + y + ",dir=" + dir);
        markerData[markerCount] = ((long) (x << 16) | (long) (y) | (long) (dir & 0xff) << 32);
        AnimatedSprite sprite = new AnimatedSprite();
        SpriteRegistry.getInstance().load(126, sprite);
        sprite.seqId = dir;
        sprite.x = x;
        sprite.y = y;
        sprite.resetAnimation();
        markerSprites[markerCount] = sprite;
        markerCount++;
    }

    /**
     * Expects an earlier backupMarkers. It drops the markers set since then and brings the saved
     * set back, and the null savedMarkers sends putMarker back to markers.
     */
    public void restoreMarkers() {
        markers.clear();
        markers = savedMarkers;
        savedMarkers = null;
    }

    /**
     * Moves the cached view from (viewX, viewY) to (pixelX, pixelY) along one axis per call, x
     * first. A move inside the current tile only changes pixelOffsetX or pixelOffsetY. Crossing a
     * tile edge moves the wrap origin one tile and repaints, into the slot that just left view,
     * the column or row now entering it. Moves must be at most 16 pixels, which updateView and
     * moveView keep.
     */
    public void scrollView(int pixelX, int pixelY) {
        int col = pixelX >> 4;
        int row = pixelY >> 4;
        // The cache holds cacheCols columns and cacheRows rows from (col, row), so these are its
        // last column and row, also when the screen size is not a multiple of 16.
        int maxCol = col + cacheCols - 1;
        int maxRow = row + cacheRows - 1;
        if (pixelX > viewX) {
            int dx = pixelX - viewX;
            if (pixelOffsetX + dx < 16) {
                pixelOffsetX += dx;
            }
            else {
                // Example: pixelOffsetX 10 plus dx 8 crosses the edge and leaves pixelOffsetX at
                // 2. The origin moves 16 pixels right, wrapping to 0 at cacheWidth.
                int newCacheX = cacheOffsetX + 16;
                if (newCacheX >= cacheWidth) {
                    newCacheX -= cacheWidth;
                }
                // The slot at the old origin held the column that scrolled off the left, so the
                // entering column maxCol is drawn there.
                int drawX = cacheOffsetX;
                int subRows = pixelOffsetY >> 4;
                int wrapRows = cacheOffsetY >> 4;
                int drawY = 0;
                // The column is written in two parts. Slots above the vertical wrap origin get the
                // bottom wrapRows rows of the cached area, and slots from the origin down get the
                // rest, starting at baseRow.
                int firstRow = row - subRows + cacheRows - wrapRows;
                for (int i = 0; i < wrapRows; i++) {
                    paintTiles(cacheGraphics, maxCol, i + firstRow, drawX, drawY);
                    drawY += 16;
                }

                int restRows = cacheRows - wrapRows;
                int baseRow = row - subRows;
                for (int i = 0; i < restRows; i++) {
                    paintTiles(cacheGraphics, maxCol, i + baseRow, drawX, drawY);
                    drawY += 16;
                }

                pixelOffsetX = (pixelOffsetX + dx) - 16;
                cacheOffsetX = newCacheX;
            }
        }
        else if (pixelX < viewX) {
            int dx = viewX - pixelX;
            if (pixelOffsetX - dx >= 0) {
                pixelOffsetX -= dx;
            }
            else {
                // Moving left, the origin steps back one tile, and the new leftmost column col is
                // drawn into that slot.
                int newCacheX = cacheOffsetX - 16;
                if (newCacheX < 0) {
                    newCacheX += cacheWidth;
                }
                int subRows = pixelOffsetY >> 4;
                int wrapRows = cacheOffsetY >> 4;
                int drawY = 0;
                int firstRow = row - subRows + cacheRows - wrapRows;
                for (int i = 0; i < wrapRows; i++) {
                    paintTiles(cacheGraphics, col, i + firstRow, newCacheX, drawY);
                    drawY += 16;
                }

                int restRows = cacheRows - wrapRows;
                int baseRow = row - subRows;
                for (int i = 0; i < restRows && i + baseRow < rowCount; i++) {
                    paintTiles(cacheGraphics, col, i + baseRow, newCacheX, drawY);
                    drawY += 16;
                }

                pixelOffsetX = (pixelOffsetX - dx) + 16;
                cacheOffsetX = newCacheX;
            }
        }
        else if (pixelY < viewY) {
            int dy = viewY - pixelY;
            if (pixelOffsetY - dy >= 0) {
                pixelOffsetY -= dy;
            }
            else {
                // Moving up, the new top row is drawn across the slot row before the origin, split
                // at the horizontal wrap origin as the columns are split above.
                int newCacheY = cacheOffsetY - 16;
                if (newCacheY < 0) {
                    newCacheY += cacheHeight;
                }
                int subCols = pixelOffsetX >> 4;
                int wrapCols = cacheOffsetX >> 4;
                int drawX = 0;
                int firstCol = col - subCols + cacheCols - wrapCols;
                for (int i = 0; i < wrapCols; i++) {
                    paintTiles(cacheGraphics, i + firstCol, row, drawX, newCacheY);
                    drawX += 16;
                }

                int restCols = cacheCols - wrapCols;
                int baseCol = col - subCols;
                for (int i = 0; i < restCols; i++) {
                    paintTiles(cacheGraphics, i + baseCol, row, drawX, newCacheY);
                    drawX += 16;
                }

                pixelOffsetY = (pixelOffsetY - dy) + 16;
                cacheOffsetY = newCacheY;
            }
        }
        else if (pixelY > viewY) {
            int dy = pixelY - viewY;
            if (pixelOffsetY + dy < 16) {
                pixelOffsetY += dy;
            }
            else {
                int newCacheY = cacheOffsetY + 16;
                if (newCacheY >= cacheHeight) {
                    newCacheY -= cacheHeight;
                }
                // Moving down, the entering row maxRow is drawn into the slot row at the old
                // origin.
                int drawY = cacheOffsetY;
                int subCols = pixelOffsetX >> 4;
                int wrapCols = cacheOffsetX >> 4;
                int drawX = 0;
                int firstCol = col - subCols + cacheCols - wrapCols;
                for (int i = 0; i < wrapCols; i++) {
                    paintTiles(cacheGraphics, i + firstCol, maxRow, drawX, drawY);
                    drawX += 16;
                }

                int restCols = cacheCols - wrapCols;
                int baseCol = col - subCols;
                for (int i = 0; i < restCols; i++) {
                    paintTiles(cacheGraphics, i + baseCol, maxRow, drawX, drawY);
                    drawX += 16;
                }

                pixelOffsetY = (pixelOffsetY + dy) - 16;
                cacheOffsetY = newCacheY;
            }
        }
    }

    /**
     * Rebuilds the state written by writeState. It resets the channel markers and reloads the map
     * named in the stream, which also resets the cache and search buffers. It then refills markers
     * and saved markers and reads the channel markers.
     */
    public void readState(DataInputStream reader) throws IOException {
        markerData = new long[20];
        markerSprites = new AnimatedSprite[20];
        markerCount = 0;
        mapName = reader.readUTF();
        mapId = reader.readShort();
        loadMap(mapName);
        markers.clear();
        savedMarkers = null;
        // Keeps one Script per name within each table, so cells naming the same script share one
        // object. The lookup table is cleared between the two tables.
        Hashtable<String, Script> scripts = new Hashtable<String, Script>();
        short count = reader.readShort();
        for (int i = 0; i < count; i++) {
            short key = reader.readShort();
            String name = reader.readUTF();
            Script script = scripts.get(name);
            if (script == null) {
                script = new Script(name);
                scripts.put(name, script);
            }
            markers.put(key, script);
        }

        scripts.clear();
        count = reader.readShort();
        // A count of 0 leaves savedMarkers null, matching a save made with no markers put aside.
        if (count != 0) {
            savedMarkers = new ByteCache();
            for (int i = 0; i < count; i++) {
                short key = reader.readShort();
                String name = reader.readUTF();
                Script script = scripts.get(name);
                if (script == null) {
                    script = new Script(name);
                    scripts.put(name, script);
                }
                savedMarkers.put(key, script);
            }

        }
        readChannels(reader);
    }

    /**
     * Draws and moves every pending bubble, then hands out items for finished ones. Below interval
     * a bubble follows an arc, at interval it rests for one frame, and above interval it flies
     * halfway to the hero each frame. It finishes once its tick passes interval + 20, or earlier
     * when it comes within 11 pixels horizontally and 6 vertically of the hero. Example: interval
     * 5 gives ticks 0–4 of arc and tick 5 at rest, and collection follows the frame with tick 25.
     */
    public void updateBubbles(Graphics graphics, int offsetX, int offsetY) {
        if (pendingCount == 0) {
            return;
        }
        Hero hero = Game.hero;
        GameScene2 scene = Game.scene;
        int i = pendingHead;
        for (int j = pendingHead + pendingCount; i < j; i++) {
            int idx = i % bubbleCapacity;
            int kind = 0;
            int iconIndex = 0;
            int interval = 0;
            int tick = 0;
            int x = 0;
            int y = 0;
            byte driftX = 0;
            byte driftY = 0;
            int itemId = 0;
            kind = bubbleStyle[idx] >> 24 & 0xff;
            iconIndex = bubbleStyle[idx] >> 16 & 0xff;
            interval = bubbleStyle[idx] >> 8 & 0xff;
            tick = bubbleStyle[idx] & 0xff;
            x = bubblePos[idx] >> 16 & 65535;
            y = bubblePos[idx] & 65535;
            driftX = (byte) (bubbleInfo[idx] >> 8 & 255);
            driftY = (byte) (bubbleInfo[idx] & 255);
            itemId = bubbleInfo[idx] >> 16 & 65535;
            ItemInfo item = Game.getItemInfo((short) itemId);
            int value = item.iconIndex;
            // Icon indexes of 11 or more are not drawn, but the bubble still moves and is
            // collected.
            if (value < 11) {
                ImageUtil.drawPart(graphics, itemIcons, x - offsetX, y - offsetY, value * 16, 0, 16, 16);
            }
            if (tick < interval) {
                bubblePos[idx] = 0;
                bubbleStyle[idx] = 0;
                x += driftX;
                // y moves by 8 × tick + driftY + 4 each frame. With driftY -20 that is -16, -8, 0
                // and +8 over ticks 0 to 3, first up and then down. x drifts by driftX each frame.
                y += 8 * tick;
                y += driftY;
                y += 4;
                bubblePos[idx] = x << 16 | y;
            }
            else if (tick > interval) {
                // move halfway towards the hero each frame
                int ex = (hero.x - x - 8 >> 1) + x;
                int ey = (hero.y - y >> 1) + y;
                bubblePos[idx] = 0;
                bubblePos[idx] = ex << 16 | ey;
                // Near the hero, the tick jumps so that after the increment it exceeds interval +
                // 20, and the bubble is collected this frame if it is at the head.
                if (Math.abs(hero.x - ex) < 11 && Math.abs(hero.y - ey) < 6) {
                    tick = interval + 20;
                }
            }
            tick++;
            bubbleStyle[idx] = tick & 255 | (kind << 24 | iconIndex << 16 | interval << 8);
        }

        // Only the head is tested, so bubbles are collected in the order they were added; a
        // finished bubble behind an unfinished one waits.
        int headStyle = bubbleStyle[pendingHead];
        TextTable textTable = TextTable.getInstance();
        do {
            if ((headStyle & 255) <= (headStyle >> 8 & 255) + 20) {
                break;
            }
            int itemId = bubbleInfo[pendingHead] >> 16 & 65535;
            ItemInfo item = Game.getItemInfo((short) itemId);
            // Gives the item to the hero and shows text entry 24 followed by the item's name.
            hero.addItemById((short) itemId);
            StringBuffer text = new StringBuffer();
            textTable.appendTo((short) 24, text);
            scene.showMessage(text.append(item.name).toString().toCharArray());
            bubbleStyle[pendingHead] = 0;
            pendingHead++;
            if (pendingHead >= bubbleCapacity) {
                pendingHead = 0;
            }
            headStyle = bubbleStyle[pendingHead];
            pendingCount--;
        } while (true);
    }

    /**
     * Returns the tile sheets and overlay to ImageCache and drops the layer arrays, so the map
     * cannot be drawn again until loadMap runs.
     */
    void releaseImages() {
        if (overlay != null) {
            ImageCache.getInstance().release(overlay);
            overlay = null;
        }
        ImageCache.getInstance().release(baseTiles);
        ImageCache.getInstance().release(topTiles);
        baseTiles = null;
        baseIndex = null;
        topTiles = null;
        topIndex = null;
    }

    /**
     * Draws the map for a view whose top-left corner is at map pixel (x, y). viewX and viewY are
     * set only after updateView, because it compares the new position with the previous one.
     */
    public void render(Graphics graphics, int x, int y) {
        updateView(x, y);
        paintCache(graphics);
        if (hasOverlay) {
            graphics.drawImage(overlay, -x, -y, 0);
            paintArea(graphics, x, y);
        }
        viewX = x;
        viewY = y;
    }

    /**
     * Only cells outside the map and cells with code 3 count as unwalkable.
     */
    public boolean isWalkable(int col, int row) {
        if (col < 0 || row < 0 || col >= colCount || row >= rowCount) {
            return false;
        }
        byte code = blocked[colStart[col] + row];
        if (code == 3) {
            return false;
        }
        return true;
    }

    /**
     * The next loadMap creates a new cache image sized from the current screen.
     */
    void clearCache() {
        cacheImage = null;
    }

    void release() {
        releaseImages();
        clearCache();
    }

    /**
     * Search marks get one byte per map cell, and the node arrays' 80 slots fit 20 rounds of four
     * neighbours each.
     */
    public void allocateBuffers() {
        cellFlags = new byte[cellCount];
        nodeLinks = new int[80];
        nodePos = new int[80];
    }

}
