// Stand-in for the JCE codec library (com.qq.taf.jce), written for this project's protocol structs
// in com.qq.WapGame; no Maven package serves it.
package com.qq.taf.jce;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads what JceOutputStream writes. Fields come in ascending tag order: a read looks ahead for
 * its tag, skipping fields with lower (unknown) tags. A tag that is not found before a higher
 * tag, a STRUCT_END or the end of the data is absent: a required read then throws
 * JceDecodeException, an optional one returns the value passed in (null for strings, lists,
 * maps, byte arrays and structs). Lists, maps and structs are read after the sample passed in:
 * its first element, first entry or class gives the types to decode.
 */
public class JceInputStream {

    private final byte[] buf;
    private int pos;
    /** Type of the head last found by findTag. */
    private int type;

    public JceInputStream(byte[] buf) {
        this.buf = buf;
    }

    private int readInt4() {
        need(4);
        int n = ((buf[pos] & 0xFF) << 24) | ((buf[pos + 1] & 0xFF) << 16)
                | ((buf[pos + 2] & 0xFF) << 8) | (buf[pos + 3] & 0xFF);
        pos += 4;
        return n;
    }

    private void need(int n) {
        if (n < 0 || buf.length - pos < n) {
            throw new JceDecodeException("data ends inside a field");
        }
    }

    /** Moves past the head of the given tag and returns true, or leaves the position where the tag would be. */
    private boolean findTag(int tag) {
        while (pos < buf.length) {
            int start = pos;
            int head = buf[pos++] & 0xFF;
            int t = head & 0x0F;
            int headTag = head >>> 4;
            if (headTag == 15) {
                need(1);
                headTag = buf[pos++] & 0xFF;
            }
            if (t == JceOutputStream.STRUCT_END || headTag > tag) {
                pos = start;
                return false;
            }
            if (headTag == tag) {
                type = t;
                return true;
            }
            skipField(t);
        }
        return false;
    }

    private boolean find(int tag, boolean isRequire) {
        if (findTag(tag)) {
            return true;
        }
        if (isRequire) {
            throw new JceDecodeException("required tag " + tag + " not found");
        }
        return false;
    }

    private JceDecodeException mismatch(int tag) {
        return new JceDecodeException("tag " + tag + " has type " + type);
    }

    private void skipField(int t) {
        if (t == JceOutputStream.INT1) {
            need(1);
            pos += 1;
        } else if (t == JceOutputStream.INT2) {
            need(2);
            pos += 2;
        } else if (t == JceOutputStream.INT4) {
            need(4);
            pos += 4;
        } else if (t == JceOutputStream.STRING || t == JceOutputStream.BYTES) {
            int len = readInt4();
            need(len);
            pos += len;
        } else if (t == JceOutputStream.LIST || t == JceOutputStream.MAP) {
            int count = readInt4();
            if (t == JceOutputStream.MAP) {
                count *= 2;
            }
            for (int i = 0; i < count; i++) {
                skipOne();
            }
        } else if (t == JceOutputStream.STRUCT_BEGIN) {
            skipToStructEnd();
        } else {
            throw new JceDecodeException("unknown field type " + t);
        }
    }

    /** Skips one whole field, head included (a list or map element). */
    private void skipOne() {
        need(1);
        int head = buf[pos++] & 0xFF;
        if ((head >>> 4) == 15) {
            need(1);
            pos++;
        }
        skipField(head & 0x0F);
    }

    /** Skips the fields left in a struct and its STRUCT_END head. */
    private void skipToStructEnd() {
        while (true) {
            need(1);
            if ((buf[pos] & 0x0F) == JceOutputStream.STRUCT_END) {
                pos += ((buf[pos] & 0xFF) >>> 4) == 15 ? 2 : 1;
                return;
            }
            skipOne();
        }
    }

    /** Reads the int whose head findTag has just passed. */
    private int readIntValue(int tag) {
        if (type == JceOutputStream.INT1) {
            need(1);
            return buf[pos++];
        }
        if (type == JceOutputStream.INT2) {
            need(2);
            int v = (short) ((buf[pos] << 8) | (buf[pos + 1] & 0xFF));
            pos += 2;
            return v;
        }
        if (type == JceOutputStream.INT4) {
            return readInt4();
        }
        throw mismatch(tag);
    }

    public int read(int n, int tag, boolean isRequire) {
        if (!find(tag, isRequire)) {
            return n;
        }
        return readIntValue(tag);
    }

    public short read(short n, int tag, boolean isRequire) {
        if (!find(tag, isRequire)) {
            return n;
        }
        if (type == JceOutputStream.INT4) {
            throw mismatch(tag);
        }
        return (short) readIntValue(tag);
    }

    public String readString(int tag, boolean isRequire) {
        if (!find(tag, isRequire)) {
            return null;
        }
        if (type != JceOutputStream.STRING) {
            throw mismatch(tag);
        }
        int len = readInt4();
        need(len);
        String s = new String(buf, pos, len, StandardCharsets.UTF_8);
        pos += len;
        return s;
    }

    public byte[] read(byte[] sample, int tag, boolean isRequire) {
        if (!find(tag, isRequire)) {
            return null;
        }
        if (type != JceOutputStream.BYTES) {
            throw mismatch(tag);
        }
        int len = readInt4();
        need(len);
        byte[] b = new byte[len];
        System.arraycopy(buf, pos, b, 0, len);
        pos += len;
        return b;
    }

    public ArrayList read(List sample, int tag, boolean isRequire) {
        if (!find(tag, isRequire)) {
            return null;
        }
        if (type != JceOutputStream.LIST) {
            throw mismatch(tag);
        }
        int count = readInt4();
        ArrayList list = new ArrayList();
        for (int i = 0; i < count; i++) {
            list.add(readObject(sample.get(0), 0));
        }
        return list;
    }

    public HashMap read(Map sample, int tag, boolean isRequire) {
        if (!find(tag, isRequire)) {
            return null;
        }
        if (type != JceOutputStream.MAP) {
            throw mismatch(tag);
        }
        int count = readInt4();
        Iterator it = sample.entrySet().iterator();
        Map.Entry e = (Map.Entry) it.next();
        HashMap map = new HashMap();
        for (int i = 0; i < count; i++) {
            Object key = readObject(e.getKey(), 0);
            map.put(key, readObject(e.getValue(), 1));
        }
        return map;
    }

    public JceStruct read(JceStruct sample, int tag, boolean isRequire) {
        if (!find(tag, isRequire)) {
            return null;
        }
        if (type != JceOutputStream.STRUCT_BEGIN) {
            throw mismatch(tag);
        }
        JceStruct o;
        try {
            o = sample.getClass().getDeclaredConstructor().newInstance();
        } catch (Exception ex) {
            throw new JceDecodeException("cannot create " + sample.getClass().getName());
        }
        o.readFrom(this);
        skipToStructEnd();
        return o;
    }

    /** Reads a required element of the sample's type (a list element or map key or value). */
    private Object readObject(Object sample, int tag) {
        if (sample instanceof Integer) {
            return Integer.valueOf(read(0, tag, true));
        }
        if (sample instanceof Short) {
            return Short.valueOf(read((short) 0, tag, true));
        }
        if (sample instanceof String) {
            return readString(tag, true);
        }
        if (sample instanceof byte[]) {
            return read((byte[]) sample, tag, true);
        }
        if (sample instanceof List) {
            return read((List) sample, tag, true);
        }
        if (sample instanceof Map) {
            return read((Map) sample, tag, true);
        }
        if (sample instanceof JceStruct) {
            return read((JceStruct) sample, tag, true);
        }
        throw new JceDecodeException("cannot read " + sample);
    }
}
