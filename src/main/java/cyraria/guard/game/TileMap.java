/*
 * Loads sprite animation data from a stream and answers drawing and hit-box queries on it. The
 * stream holds three sections in order. First come rect and offset pairs. Next come quad groups,
 * each with bounds, optional body and attack boxes, and a list of quads. Last come cell sequences,
 * whose entries pair a duration with a group index. readQuads and readCells first read into
 * temporary arrays, then flatten them into single arrays with per-entry start offsets. Each public
 * query takes a sequence index and a position in it, finds the group index through valueAt, then
 * reads that group's boxes or draws its quads with the AnimatedSprite's images.
 */
package cyraria.guard.game;

public class TileMap
{
    short groupCount;
    /**
     * Length of each sequence, kept as a byte.
     */
    byte[] seqLengths;
    /**
     * Flat group indices for all sequences. starts gives each sequence's offset.
     */
    short[] values;
    byte[] frameDurations;
    short[] starts;
    /**
     * Four shorts per quad: rect index, transform, dx and dy. All groups are stored back to back.
     */
    short[] quads;
    /**
     * Number of quads per group. firstQuad gives each group's first quad number, which is
     * multiplied by 4 to get an array index.
     */
    byte[] counts;
    short[] firstQuad;
    /**
     * One bit per group, 32 groups per int. A set bit means the group has a body box, and
     * attackFlags does the same for attack boxes.
     */
    int[] bodyFlags;
    int[] attackFlags;
    /**
     * Four values per group at offset group*4. Body boxes keep full shorts, while attackBoxes and
     * bounds are narrowed to bytes.
     */
    short[] bodyBoxes;
    byte[] attackBoxes;
    byte[] bounds;
    /**
     * Two values per entry at offset entry*2. offsets holds the matching pair, read back masked as
     * 0 to 65535.
     */
    public short[] rects;
    public short[] offsets;
    /** The sprite id SpriteRegistry read this under. */
    public short id;

    public TileMap(java.io.DataInputStream in)
    {
        // A read failure is only printed, which leaves later arrays null.
        try
        {
            load(in);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void load(java.io.DataInputStream in) throws java.io.IOException
    {
        // The sections must be read in this order because the stream is sequential. The stream is
        // closed afterwards.
        readRects(in);
        readQuads(in);
        readCells(in);
        in.close();
    }

    private void readByteQuad(java.io.DataInputStream in, byte[] dst, int off) throws java.io.IOException
    {
        int x0 = in.readShort();
        int y0 = in.readShort();
        int x1 = in.readShort();
        int y1 = in.readShort();
        // The first two values are floored at -128 and the last two capped at 127. Other values
        // narrow by the plain byte cast.
        dst[off + 0] = x0 < Byte.MIN_VALUE ? Byte.MIN_VALUE : (byte)x0;
        dst[off + 1] = y0 < Byte.MIN_VALUE ? Byte.MIN_VALUE : (byte)y0;
        dst[off + 2] = x1 > Byte.MAX_VALUE ? Byte.MAX_VALUE : (byte)x1;
        dst[off + 3] = y1 > Byte.MAX_VALUE ? Byte.MAX_VALUE : (byte)y1;
    }

    private void readShortQuad(java.io.DataInputStream in, short[] dst, int off) throws java.io.IOException
    {
        dst[off + 0] = in.readShort();
        dst[off + 1] = in.readShort();
        dst[off + 2] = in.readShort();
        dst[off + 3] = in.readShort();
    }

    private void drawQuad(javax.microedition.lcdui.Graphics g, int quadIdx, int x, int y, AnimatedSprite spr)
    {
        short spriteIdx = quads[quadIdx + 0];
        short trans = quads[quadIdx + 1];
        short dx = quads[quadIdx + 2];
        short dy = quads[quadIdx + 3];
        // A quad whose dx or dy equals 255 is skipped.
        if (dx == 0xFF || dy == 0xFF)
            return;

        // Anchors use MIDP flags, with 20 for TOP|LEFT, 24 for TOP|RIGHT, 36 for BOTTOM|LEFT and
        // 40 for BOTTOM|RIGHT. Transforms are paired onto them: 0 and 4, 2 and 5, 1 and 6, 3 and
        // 7. Any other value keeps 20.
        int anchorMode = 20;
        switch (trans)
        {
        case 0:
        {
            anchorMode = 20;
        }
        break;
        case 3:
        {
            anchorMode = 40;
        }
        break;
        case 2:
        {
            anchorMode = 24;
        }
        break;
        case 1:
        {
            anchorMode = 36;
        }
        break;

        case 4:
        {
            anchorMode = 20;
        }
        break;
        case 7:
        {
            anchorMode = 40;
        }
        break;
        case 6:
        {
            anchorMode = 36;
        }
        break;
        case 5:
        {
            anchorMode = 24;
        }
        break;
        }

        // Index of this rect's pair in rects and offsets.
        int sprOff = spriteIdx << 1;
        if (spr.useSingleImage)
        {
            ImageUtil.drawRegion(g, spr.image, rects[sprOff], rects[sprOff + 1],
                        offsets[sprOff] & 0xFFFF, offsets[sprOff + 1] & 0xFFFF,
                        trans, x + dx, y + dy, anchorMode);
        }
        else
        {
            // The low 16 bits of moduleImages pick the image. The high 16 bits are subtracted from
            // the second rect value.
            int arrIdx = spr.moduleImages[spriteIdx] & 0xFFFF;
            int rh = rects[sprOff + 1] - (spr.moduleImages[spriteIdx] >> 16 & 0xFFFF);
            // Skipped when the image slot is null or its width is below the first rect value.
            if (spr.images[arrIdx] != null && spr.images[arrIdx].getWidth() >= rects[sprOff])
            {
                ImageUtil.drawRegion(g, spr.images[arrIdx],
                            rects[sprOff], rh,
                            offsets[sprOff] & 0xFFFF, offsets[sprOff + 1] & 0xFFFF,
                            trans, x + dx, y + dy, anchorMode);
            }
        }
    }

    private void fillRectFromBytes(byte[] src, int idx, Rect dst)
    {
        int off = idx << 2;
        dst.set(src[off + 0], src[off + 1], src[off + 2], src[off + 3]);
    }

    private void fillRectFromShorts(short[] src, int idx, Rect dst)
    {
        int off = idx << 2;
        dst.set(src[off + 0], src[off + 1], src[off + 2], src[off + 3]);
    }

    private boolean isBitSet(int[] arr, int idx)
    {
        // For example, index 37 reads bit 5 of word 1.
        return (arr[idx >> 5] >> (idx & 31) & 1) != 0;
    }

    private int valueAt(int collectionIndex, int idx)
    {
        // Maps a position in a sequence to the group index stored there.
        int base = starts[collectionIndex];
        return values[base + idx];
    }

    private void setBit(int[] arr, int idx)
    {
        arr[idx >> 5] |= 1 << (idx & 31);
    }

    private void readRects(java.io.DataInputStream in) throws java.io.IOException
    {
        int count = in.readShort();
        rects = new short[count << 1];
        offsets = new short[count << 1];
        for (int i = 0; i < count; i++)
        {
            int idx = i << 1;
            rects[idx + 0] = in.readShort();
            rects[idx + 1] = in.readShort();
            offsets[idx + 0] = (short)(in.readShort() & 0xFFFF);
            offsets[idx + 1] = (short)(in.readShort() & 0xFFFF);
        }
    }

    private void readQuads(java.io.DataInputStream in) throws java.io.IOException
    {
        int groupCount = in.readShort();
        counts = new byte[groupCount];
        firstQuad = new short[groupCount];
        // Always at least one word. For example, 32 groups need 2 ints and 31 need 1.
        int bitsetSize = (groupCount >> 5) + 1;
        bodyFlags = new int[bitsetSize];
        attackFlags = new int[bitsetSize];
        bodyBoxes = new short[groupCount << 2];
        attackBoxes = new byte[groupCount << 2];
        bounds = new byte[groupCount << 2];

        short[][] tmp = new short[groupCount][];
        int baseIdx = 0;
        int total = 0;
        for (int i = 0; i < groupCount; i++)
        {
            int off = i << 2;
            readByteQuad(in, bounds, off);

            boolean hasBody = in.readBoolean();
            if (hasBody)
                setBit(bodyFlags, i);
            if (hasBody)
                readShortQuad(in, bodyBoxes, off);
            boolean hasAttack = in.readBoolean();
            if (hasAttack)
                setBit(attackFlags, i);
            if (hasAttack)
                readByteQuad(in, attackBoxes, off);

            // For example, if group 0 has 3 quads, group 1's firstQuad is 3, so drawCell starts it
            // at quads index 12.
            int qLen = in.readShort();
            counts[i] = (byte)(qLen & 0xFF);
            firstQuad[i] = (short)baseIdx;
            baseIdx += qLen;

            short[] q = new short[qLen << 2];
            tmp[i] = q;
            total += qLen << 2;
            for (int j = 0; j < qLen; j++)
            {
                int qOff = j << 2;
                q[qOff + 0] = in.readShort();
                // The transform is stored in the stream as a single byte.
                q[qOff + 1] = in.readByte();
                q[qOff + 2] = in.readShort();
                q[qOff + 3] = in.readShort();
            }
        }

        quads = new short[total];
        int idx = 0;
        for (int i = 0; i < groupCount; i++)
        {
            int qLen = tmp[i].length;
            for (int j = 0; j < qLen; j++)
            {
                quads[idx] = tmp[i][j];
                idx++;
            }
        }
    }

    private void readCells(java.io.DataInputStream in) throws java.io.IOException
    {
        short count = in.readShort();
        seqLengths = new byte[count];
        starts = new short[count];
        short[][][] tmp = new short[count][][];
        short total = 0;
        for (int i = 0; i < count; i++)
        {
            // The sequence's name string is read and discarded.
            in.readUTF();

            short cellLen = in.readShort();
            // seqLengths keeps each cell's length. starts gives its offset into the flat values and
            // frameDurations arrays.
            seqLengths[i] = (byte)(cellLen & 0xFF);
            // For example, lengths 4 and 2 give starts 0 and 4 and a total of 6.
            starts[i] = total;
            total += cellLen;

            tmp[i] = new short[cellLen][2];
            for (int j = 0; j < cellLen; j++)
            {
                // Each entry is a byte duration followed by a short group index.
                tmp[i][j][0] = in.readByte();
                tmp[i][j][1] = in.readShort();
            }
        }

        values = new short[total];
        frameDurations = new byte[total];
        for (int i = 0; i < count; i++)
        {
            short len = seqLengths[i];
            int base = starts[i];
            for (int j = 0; j < len; j++)
            {
                frameDurations[base + j] = (byte)(tmp[i][j][0] & 0xFF);
                values[base + j] = tmp[i][j][1];
            }
        }
    }

    public int getCount()
    {
        // Number of rect entries, since each uses two slots.
        return offsets.length >> 1;
    }

    public int getRectY(int idx)
    {
        // Second rect value of entry idx.
        return rects[(idx << 1) + 1];
    }

    public int getFrameDuration(int collectionIndex, int idx)
    {
        int base = starts[collectionIndex];
        return frameDurations[base + idx];
    }

    public Rect getRect(int collectionIndex, int idx, Rect dst)
    {
        int v = valueAt(collectionIndex, idx);
        // Bounds come from the byte boxes of the group found at that sequence position.
        fillRectFromBytes(bounds, v, dst);
        return dst;
    }

    public void drawCell(javax.microedition.lcdui.Graphics g, int collectionIndex, int idx, int x, int y, AnimatedSprite spr)
    {
        int v = valueAt(collectionIndex, idx);
        int qIdx = firstQuad[v] << 2;
        // Quads are drawn in stored order, so later quads paint over earlier ones.
        int qLen = counts[v];
        for (int k = 0; k < qLen; k++)
        {
            drawQuad(g, qIdx, x, y, spr);
            qIdx += 4;
        }
    }

    public int getSequenceLength(int collectionIndex)
    {
        // Indices past the end give 0. Negative indices are not checked.
        return collectionIndex >= seqLengths.length ? 0 : seqLengths[collectionIndex];
    }

    public Rect getAttackRect(int collectionIndex, int idx, Rect dst)
    {
        int v = valueAt(collectionIndex, idx);
        // dst is cleared when the cell's group has no attackFlags entry.
        if (!isBitSet(attackFlags, v))
            dst.clear();
        else
            fillRectFromBytes(attackBoxes, v, dst);
        return dst;
    }

    public Rect getBodyRect(int collectionIndex, int idx, Rect dst)
    {
        int v = valueAt(collectionIndex, idx);
        // dst is cleared when the cell's group has no bodyFlags entry.
        if (!isBitSet(bodyFlags, v))
            dst.clear();
        else
            fillRectFromShorts(bodyBoxes, v, dst);
        return dst;
    }
}
