// Stand-in for the JCE codec library (com.qq.taf.jce), written for this project's protocol structs
// in com.qq.WapGame; no Maven package serves it.
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Tag-based writer. Each field is a head (type in the low 4 bits, tag in the high 4 bits; tag 15
 * and above go in a second byte) followed by the value. Ints take 1, 2 or 4 bytes; strings and
 * byte arrays a 4-byte length and the bytes (strings in UTF-8); lists a count and the elements
 * at tag 0; maps a count and each key at tag 0 and value at tag 1; structs sit between a
 * STRUCT_BEGIN head and a STRUCT_END head.
 */
public class JceOutputStream {

    static final int INT1 = 0;
    static final int INT2 = 1;
    static final int INT4 = 2;
    static final int STRING = 3;
    static final int BYTES = 4;
    static final int LIST = 5;
    static final int MAP = 6;
    static final int STRUCT_BEGIN = 7;
    static final int STRUCT_END = 8;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    private void writeHead(int type, int tag) {
        if (tag < 15) {
            out.write((tag << 4) | type);
        } else {
            out.write(0xF0 | type);
            out.write(tag);
        }
    }

    private void writeInt4(int n) {
        out.write(n >>> 24);
        out.write(n >>> 16);
        out.write(n >>> 8);
        out.write(n);
    }

    public void write(int n, int tag) {
        if (n >= Byte.MIN_VALUE && n <= Byte.MAX_VALUE) {
            writeHead(INT1, tag);
            out.write(n);
        } else if (n >= Short.MIN_VALUE && n <= Short.MAX_VALUE) {
            writeHead(INT2, tag);
            out.write(n >>> 8);
            out.write(n);
        } else {
            writeHead(INT4, tag);
            writeInt4(n);
        }
    }

    public void write(String s, int tag) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        writeHead(STRING, tag);
        writeInt4(b.length);
        out.write(b, 0, b.length);
    }

    public void write(byte[] b, int tag) {
        writeHead(BYTES, tag);
        writeInt4(b.length);
        out.write(b, 0, b.length);
    }

    public void write(Collection c, int tag) {
        writeHead(LIST, tag);
        writeInt4(c.size());
        for (Iterator it = c.iterator(); it.hasNext();) {
            writeObject(it.next(), 0);
        }
    }

    public void write(Map m, int tag) {
        writeHead(MAP, tag);
        writeInt4(m.size());
        for (Iterator it = m.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            writeObject(e.getKey(), 0);
            writeObject(e.getValue(), 1);
        }
    }

    public void write(JceStruct o, int tag) {
        writeHead(STRUCT_BEGIN, tag);
        o.writeTo(this);
        writeHead(STRUCT_END, 0);
    }

    private void writeObject(Object o, int tag) {
        if (o instanceof Integer) {
            write(((Integer) o).intValue(), tag);
        } else if (o instanceof Short) {
            write(((Short) o).shortValue(), tag);
        } else if (o instanceof String) {
            write((String) o, tag);
        } else if (o instanceof byte[]) {
            write((byte[]) o, tag);
        } else if (o instanceof Collection) {
            write((Collection) o, tag);
        } else if (o instanceof Map) {
            write((Map) o, tag);
        } else if (o instanceof JceStruct) {
            write((JceStruct) o, tag);
        } else {
            throw new IllegalArgumentException("cannot write " + o);
        }
    }
}
