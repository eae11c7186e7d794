/*
 * Holds one item's record as read from a binary stream and draws its icon from image tables shared
 * by all items. Call read before the other instance methods, because it creates the stats, skill
 * and table arrays. The static icons, iconWidths and iconHeights arrays are indexed by iconIndex.
 * kind splits items into equippable (0 to 3) and material ones, and that split decides whether
 * priceFor scales with quantity.
 */
package cyraria.guard.game;

public class ItemInfo 
{
    /**
     * Shared by every item and indexed by iconIndex; both draw methods do nothing while this is
     * null.
     */
    static javax.microedition.lcdui.Image[] icons;
    static int[] iconWidths;
    static int[] iconHeights;

    short itemId;
    int iconIndex;
    char[] name;
    char[] description;
    int basePrice;
    int kind;
    int[] stats;
    short[] skillIds;
    /**
     * One row per entry read from the stream, with one column per skill id, so columns line up
     * with findSkillIndex results.
     */
    short[][] table;
    int iconX;
    int iconY;

    final int statCount = 5;

    public ItemInfo()
    {
    }

    /**
     * Returns a fixed string for each index from 0 to 7 and null for any other index.
     */
    public static String categoryName(int index)
    {
        String result;
        switch (index)
        {
            case 0:
                result = "\u6b66\u5668";
                break;
            case 1:
                result = "\u9632\u5177";
                break;
            case 2:
                result = "\u978b\u5b50";
                break;
            case 3:
                result = "\u9970\u54c1";
                break;
            case 4:
                result = "\u836f\u54c1";
                break;
            case 5:
                result = "\u6750\u6599";
                break;
            case 6:
                result = "\u914d\u65b9";
                break;
            case 7:
                result = "\u6676\u77f3";
                break;
            default:
                result = null;
                break;
        }

        return result;
    }

    public int getTableValue(int rowIdx, int colIdx)
    {
        return table[rowIdx][colIdx];
    }

    public void read(java.io.DataInputStream in) throws java.io.IOException
    {
        // Every numeric field is stored as a 4-byte int, so ids are narrowed to short after
        // reading.
        itemId = (short)in.readInt();

        iconIndex = in.readInt();

        name = in.readUTF().toCharArray();

        description = in.readUTF().toCharArray();

        basePrice = in.readInt();

        kind = in.readInt();

        stats = new int[statCount];

        for (int i = 0; i < stats.length; i++)
        {
            stats[i] = in.readInt();
        }

        int skillCount = in.readInt();

        // With a skill count of zero no row count follows in the stream, and skillIds and table
        // keep their prior values (null on a new object).
        if (skillCount != 0)
        {
            skillIds = new short[skillCount];
            for (int i = 0; i < skillCount; i++)
            {
                skillIds[i] = (short)in.readInt();
            }
            // The row count is read only after the skill ids. For example, 2 skills and 3 rows
            // read 6 ints, row by row.
            table = new short[in.readInt()][skillCount];
            for (int i = 0; i < table.length; i++)
            {
                for (int j = 0; j < skillCount; j++)
                {
                    table[i][j] = (short)in.readInt();
                }
            }
        }

        // Read last; these give the source corner that drawIcon cuts from the icon image.
        iconX = in.readInt();
        iconY = in.readInt();
    }

    public void drawIcon(javax.microedition.lcdui.Graphics g, int x, int y)
    {
        if (icons != null)
        {
            // Anchor 20 is TOP|LEFT, so (x, y) is the icon's top-left corner.
            ImageUtil.drawRegion(g, icons[iconIndex], iconX, iconY, iconWidths[iconIndex],
                        iconHeights[iconIndex], 0, x, y, 20);
        }
    }

    public void drawIconFrame(javax.microedition.lcdui.Graphics g, int x, int y, int frame)
    {
        if (icons != null)
        {
            // Frames sit in a grid of icon-sized cells, read left to right then top to bottom. For
            // example, a 96-wide image with 32-wide icons has 3 columns, so frame 4 is column 1,
            // row 1.
            int columns = icons[iconIndex].getWidth() / iconWidths[iconIndex];
            int frameX = frame % columns;
            int frameY = frame / columns;
            ImageUtil.drawRegion(g, icons[iconIndex],
                        frameX * iconWidths[iconIndex],
                        iconHeights[iconIndex] * frameY,
                        iconWidths[iconIndex], iconHeights[iconIndex], 0, x, y, 20);
        }
    }

    public boolean isEquippable()
    {
        // Negative kinds also count as equippable here.
        return kind <= 3;
    }

    public int priceFor(int quantity)
    {
        // For example, basePrice 100, stats[0] 20 and quantity 3 give 160. Other items ignore
        // quantity.
        return isEquippable() ? basePrice + stats[0] * quantity : basePrice;
    }

    public boolean isMaterial()
    {
        return !isEquippable();
    }

    public int findSkillIndex(int targetId)
    {
        // Returns -1 when there are no skills or no match, and otherwise the first matching
        // position.
        if (skillIds == null || skillIds.length == 0)
            return -1;
        for (int i = 0; i < skillIds.length; i++)
        {
            if (targetId == skillIds[i])
                return i;
        }
        return -1;
    }

    public boolean isSpecial()
    {
        return kind != 0;
    }
}
