/*
 * Holds one SMS payment entry: an int payId, a string command, a string destNo and an int cost,
 * serialized under JCE tags 0 to 3. GetSmsDataSc keeps a list of these entries and builds one
 * empty instance as the element sample when it decodes that list.
 */
package com.qq.WapGame;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceUtil;

public final class MobileSmInfo extends com.qq.taf.jce.JceStruct {

    /**
     * Numeric and string fields have non-null defaults (0 and empty text), so the empty instance
     * built as a list sample is fully initialised.
     */
    public int payId = 0;

    public String command = "";

    public String destNo = "";

    public int cost = 0;

    /**
     * The no-argument constructor is the one GetSmsDataSc calls when it creates its sample
     * element.
     */
    public MobileSmInfo() {
    }

    public MobileSmInfo(int payId, String command, String destNo, int cost) {
        this.payId = payId;
        this.command = command;
        this.destNo = destNo;
        this.cost = cost;
    }

    /**
     * Returns the type name spelled "MobileSMInfo", with casing different from the Java class
     * name.
     */
    public String className() {
        return "WapGame.MobileSMInfo";
    }

    @Override
    public boolean equals(Object o) {
        MobileSmInfo other = (MobileSmInfo) o;
        // True only when payId, command, destNo and cost all match.
        return JceUtil.equals(payId, other.payId)
                && JceUtil.equals(command, other.command)
                && JceUtil.equals(destNo, other.destNo)
                && JceUtil.equals(cost, other.cost);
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
        _ds.display(payId, "payId");
        _ds.display(command, "command");
        _ds.display(destNo, "destNo");
        _ds.display(cost, "cost");
    }

    public int getPayId() {
        return payId;
    }

    public void setPayId(int payId) {
        this.payId = payId;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getDestNo() {
        return destNo;
    }

    public void setDestNo(String destNo) {
        this.destNo = destNo;
    }

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // The four fields are written under tags 0 to 3, matching readFrom; the ints and strings
        // alternate in declaration order.
        _os.write(payId, 0);
        _os.write(command, 1);
        _os.write(destNo, 2);
        _os.write(cost, 3);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Every read is marked required, and the int reads pass their current value as the type
        // sample.
        this.payId = _is.read(payId, 0, true);
        this.command = _is.readString(1, true);
        this.destNo = _is.readString(2, true);
        this.cost = _is.read(cost, 3, true);
    }

}
