/*
 * Keeps short keys ascending in keys[0..count), with each value at the same index in values, so
 * get, put and remove all start with a binary search. put and remove shift the tail of both arrays
 * by one place, and put doubles both arrays when they are full. Keys given as int are cast to
 * short, so 65537 and 1 name the same entry.
 */
package cyraria.guard.game;

/**
 * Map from short keys to objects, kept as two parallel arrays sorted by key, so index order is key
 * order.
 */
public class ByteCache
{
    short[] keys;
    Object[] values;
    int count;

    public ByteCache()
    {
        this(10);
    }

    public ByteCache(int capacity)
    {
        keys = new short[capacity < 1 ? 1 : capacity];
        values = new Object[keys.length];
    }

    /**
     * Binary search of keys, which must be sorted ascending: the index of key, or -(insertion
     * point) - 1 when it is absent.
     */
    public static int indexOf(short[] keys, short key)
    {
        return indexOf(keys, keys == null ? 0 : keys.length, key);
    }

    static int indexOf(short[] keys, int length, short key)
    {
        int low = 0;
        int high = length - 1;
        while (low <= high)
        {
            // Parsed as (low + high) >>> 1; the unsigned shift keeps the midpoint right even if
            // the sum overflows.
            int mid = low + high >>> 1;
            if (keys[mid] < key)
                low = mid + 1;
            else if (keys[mid] > key)
                high = mid - 1;
            else
                return mid;
        }
        // Example: searching 5 in {2, 4, 7} ends with low 2 and returns -3; put turns that back
        // into index 2 with -i - 1.
        return -(low + 1);
    }

    public Object get(int key)
    {
        int i = indexOf(keys, count, (short)key);
        return i < 0 ? null : values[i];
    }

    public void put(int key, Object value)
    {
        int i = indexOf(keys, count, (short)key);
        if (i >= 0)
        {
            values[i] = value;
            return;
        }
        i = -i - 1;
        if (count == keys.length)
        {
            // count is at least 1 here because capacity is at least 1, so doubling always grows
            // the arrays.
            short[] k = new short[count << 1];
            Object[] v = new Object[count << 1];
            System.arraycopy(keys, 0, k, 0, count);
            System.arraycopy(values, 0, v, 0, count);
            keys = k;
            values = v;
        }
        System.arraycopy(keys, i, keys, i + 1, count - i);
        System.arraycopy(values, i, values, i + 1, count - i);
        keys[i] = (short)key;
        values[i] = value;
        count++;
    }

    public void remove(int key)
    {
        int i = indexOf(keys, count, (short)key);
        if (i < 0)
            return;
        System.arraycopy(keys, i + 1, keys, i, count - i - 1);
        System.arraycopy(values, i + 1, values, i, count - i - 1);
        count--;
        // Clears the freed slot so the removed value is no longer held by the array.
        values[count] = null;
    }

    public int size()
    {
        return count;
    }

    public short keyAt(int index)
    {
        return keys[index];
    }

    public Object valueAt(int index)
    {
        return values[index];
    }

    public void clear()
    {
        for (int i = 0; i < count; i++)
            values[i] = null;
        count = 0;
    }
}
