/*
 * Holds a reply record with a string-to-Integer map, a string-to-string map and an int status,
 * serialized under JCE tags 0, 1 and 2. readFrom lazily builds two shared sample maps and hands
 * them to the stream as type templates before decoding each map field. The decoded maps replace
 * the instance fields, while the samples stay in static fields and are reused by every later read.
 */
package com.qq.WapGame;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceUtil;

import java.util.HashMap;
import java.util.Map;

public final class GetMsgSc extends com.qq.taf.jce.JceStruct {

    /**
     * Shared across all instances; each holds one placeholder entry whose key and value types
     * guide map decoding in readFrom and is never returned to callers.
     */
    static Map<String, Integer> defaultIValues = null;
    static Map<String, String> defaultSValues = null;

    /**
     * Both maps start as null, unlike the string fields in the request records, so a record built
     * with the no-argument constructor has no maps until they are set or read.
     */
    public Map<String, Integer> iValues = null;

    public Map<String, String> sValues = null;

    public int status = 0;

    public GetMsgSc() {
    }

    public GetMsgSc(Map<String, Integer> iValues, Map<String, String> sValues, int status) {
        this.iValues = iValues;
        this.sValues = sValues;
        this.status = status;
    }

    /**
     * Returns the type name with "SC" casing.
     */
    public String className() {
        return "WapGame.GetMsgSC";
    }

    @Override
    public boolean equals(Object o) {
        GetMsgSc other = (GetMsgSc) o;
        // Maps are compared through JceUtil.equals along with status.
        return JceUtil.equals(iValues, other.iValues)
                && JceUtil.equals(sValues, other.sValues)
                && JceUtil.equals(status, other.status);
    }

    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException ex) {
            assert false;
        }
        return o;
    }

    @Override
    public void display(StringBuilder sb, int level) {
        com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(sb, level);
        _ds.display(iValues, "iValues");
        _ds.display(sValues, "sValues");
        _ds.display(status, "status");
    }

    public Map<String, Integer> getIValues() {
        return iValues;
    }

    public void setIValues(Map<String, Integer> iValues) {
        this.iValues = iValues;
    }

    public Map<String, String> getSValues() {
        return sValues;
    }

    public void setSValues(Map<String, String> sValues) {
        this.sValues = sValues;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Maps go under tags 0 and 1 and status under tag 2, matching readFrom.
        _os.write(iValues, 0);
        _os.write(sValues, 1);
        _os.write(status, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // The sample map is created only on the first read and then reused; its single entry "" ->
        // 0 shows a String key and an Integer value.
        if (null == defaultIValues) {
            defaultIValues = new HashMap<String, Integer>();
            defaultIValues.put("", 0);
        }
        // The read result is an Object, so it is cast back to the map type implied by the sample
        // passed in.
        this.iValues = (Map<String, Integer>) _is.read(defaultIValues, 0, true);
        if (null == defaultSValues) {
            defaultSValues = new HashMap<String, String>();
            // Same pattern for the string map: the entry "" -> "" shows String keys and String
            // values.
            defaultSValues.put("", "");
        }
        this.sValues = (Map<String, String>) _is.read(defaultSValues, 1, true);
        this.status = _is.read(status, 2, true);
    }

}
