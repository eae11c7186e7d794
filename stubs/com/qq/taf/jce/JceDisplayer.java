// Stand-in for the JCE codec library (com.qq.taf.jce), written for this project's protocol structs
// in com.qq.WapGame; no Maven package serves it.
package com.qq.taf.jce;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes a struct's fields as readable text, one "name: value" line each, indented by a tab per
 * level. Lists, maps and nested structs open a bracket and show their contents one level deeper.
 */
public class JceDisplayer {

    private final StringBuilder sb;
    private final int level;

    public JceDisplayer(StringBuilder sb, int level) {
        this.sb = sb;
        this.level = level;
    }

    private void prefix(int lvl, String name) {
        for (int i = 0; i < lvl; i++) {
            sb.append('\t');
        }
        if (name != null) {
            sb.append(name).append(": ");
        }
    }

    public void display(int n, String name) {
        prefix(level, name);
        sb.append(n).append('\n');
    }

    public void display(String s, String name) {
        prefix(level, name);
        sb.append(s).append('\n');
    }

    public void display(byte[] b, String name) {
        prefix(level, name);
        if (b == null) {
            sb.append("null\n");
            return;
        }
        sb.append(b.length).append(", [");
        for (int i = 0; i < b.length; i++) {
            sb.append(Character.forDigit((b[i] >> 4) & 0x0F, 16));
            sb.append(Character.forDigit(b[i] & 0x0F, 16));
        }
        sb.append("]\n");
    }

    public void display(Collection c, String name) {
        prefix(level, name);
        if (c == null) {
            sb.append("null\n");
            return;
        }
        sb.append(c.size()).append(", [\n");
        JceDisplayer inner = new JceDisplayer(sb, level + 1);
        for (Iterator it = c.iterator(); it.hasNext();) {
            inner.displayObject(it.next(), null);
        }
        prefix(level, null);
        sb.append("]\n");
    }

    public void display(Map m, String name) {
        prefix(level, name);
        if (m == null) {
            sb.append("null\n");
            return;
        }
        sb.append(m.size()).append(", {\n");
        JceDisplayer inner = new JceDisplayer(sb, level + 2);
        for (Iterator it = m.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            prefix(level + 1, null);
            sb.append("(\n");
            inner.displayObject(e.getKey(), null);
            inner.displayObject(e.getValue(), null);
            prefix(level + 1, null);
            sb.append(")\n");
        }
        prefix(level, null);
        sb.append("}\n");
    }

    public void display(JceStruct o, String name) {
        prefix(level, name);
        if (o == null) {
            sb.append("null\n");
            return;
        }
        sb.append("{\n");
        o.display(sb, level + 1);
        prefix(level, null);
        sb.append("}\n");
    }

    private void displayObject(Object o, String name) {
        if (o instanceof byte[]) {
            display((byte[]) o, name);
        } else if (o instanceof Collection) {
            display((Collection) o, name);
        } else if (o instanceof Map) {
            display((Map) o, name);
        } else if (o instanceof JceStruct) {
            display((JceStruct) o, name);
        } else {
            prefix(level, name);
            sb.append(o).append('\n');
        }
    }
}
