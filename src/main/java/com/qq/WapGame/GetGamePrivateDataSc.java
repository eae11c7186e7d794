/*
 * Holds a reply record of three fields: an int status, a string value and a string msg. writeTo
 * serializes them under JCE tags 0, 1 and 2, readFrom decodes them under the same tags, and
 * display prints them in that order.
 */
package com.qq.WapGame;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceUtil;

public final class GetGamePrivateDataSc extends com.qq.taf.jce.JceStruct {

    public int status = 0;

    public String value = "";

    public String msg = "";

    public GetGamePrivateDataSc() {
    }

    public GetGamePrivateDataSc(int status, String value, String msg) {
        this.status = status;
        this.value = value;
        this.msg = msg;
    }

    /**
     * Returns the type name with "SC" casing, which differs from the Java class name.
     */
    public String className() {
        return "WapGame.GetGamePrivateDataSC";
    }

    @Override
    public boolean equals(Object o) {
        // True only when status, value and msg all match through JceUtil.equals.
        GetGamePrivateDataSc other = (GetGamePrivateDataSc) o;
        return JceUtil.equals(status, other.status)
                && JceUtil.equals(value, other.value)
                && JceUtil.equals(msg, other.msg);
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
        _ds.display(status, "status");
        _ds.display(value, "value");
        _ds.display(msg, "msg");
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Tag order 0, 1, 2 mirrors readFrom; a field's tag and its type must stay the same on
        // both sides.
        _os.write(status, 0);
        _os.write(value, 1);
        _os.write(msg, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // status is passed as the type sample for the int read, and the string fields use
        // readString with the same tags.
        this.status = _is.read(status, 0, true);
        this.value = _is.readString(1, true);
        this.msg = _is.readString(2, true);
    }

}
