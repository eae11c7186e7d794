/*
 * Holds a reply record of seven fields: an int status, one list of MobileSmInfo, one list of
 * UnicomSmInfo and four channel strings. These are serialized under JCE tags 0 to 6. readFrom
 * first decodes status, then decodes each list using a shared one-element sample list that tells
 * the stream which element type to build. It then reads the four strings. The decoded lists become
 * the instance fields, while the sample lists stay in static fields for later reads.
 */
package com.qq.WapGame;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class GetSmsDataSc extends com.qq.taf.jce.JceStruct {

    /**
     * Static sample lists shared by every instance, created on first read in readFrom and kept for
     * later ones; they are used only as type templates and never returned.
     */
    static ArrayList<MobileSmInfo> defaultMobileSmInfo = null;
    static ArrayList<UnicomSmInfo> defaultUnicomSmInfo = null;

    public int status = 0;

    /**
     * Both lists start as null, so a record built with the no-argument constructor has no lists
     * until they are set or decoded.
     */
    public ArrayList<MobileSmInfo> mobileSmInfo = null;

    public ArrayList<UnicomSmInfo> unicomSmInfo = null;

    public String levelChannelId = "";

    public String level2ChannelId = "";

    public String insideChannelId = "";

    public String channelNumber = "";

    public GetSmsDataSc() {
    }

    public GetSmsDataSc(int status, ArrayList<MobileSmInfo> mobileSmInfo, ArrayList<UnicomSmInfo> unicomSmInfo, String levelChannelId, String level2ChannelId, String insideChannelId, String channelNumber) {
        this.status = status;
        this.mobileSmInfo = mobileSmInfo;
        this.unicomSmInfo = unicomSmInfo;
        this.levelChannelId = levelChannelId;
        this.level2ChannelId = level2ChannelId;
        this.insideChannelId = insideChannelId;
        this.channelNumber = channelNumber;
    }

    /**
     * Returns the type name spelled "GetSMSDataSC", with casing different from the Java class
     * name.
     */
    public String className() {
        return "WapGame.GetSMSDataSC";
    }

    @Override
    public boolean equals(Object o) {
        GetSmsDataSc other = (GetSmsDataSc) o;
        // Equality requires status, both lists and all four channel strings to match through
        // JceUtil.equals.
        return JceUtil.equals(status, other.status)
                && JceUtil.equals(mobileSmInfo, other.mobileSmInfo)
                && JceUtil.equals(unicomSmInfo, other.unicomSmInfo)
                && JceUtil.equals(levelChannelId, other.levelChannelId)
                && JceUtil.equals(level2ChannelId, other.level2ChannelId)
                && JceUtil.equals(insideChannelId, other.insideChannelId)
                && JceUtil.equals(channelNumber, other.channelNumber);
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
        // The text labels passed here differ from the field names, for example "leve2ChannelID"
        // for level2ChannelId and "mobileSMInfo" for mobileSmInfo. Anything that parses display
        // output must use these labels.
        com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(sb, level);
        _ds.display(status, "status");
        _ds.display(mobileSmInfo, "mobileSMInfo");
        _ds.display(unicomSmInfo, "unicomSMInfo");
        _ds.display(levelChannelId, "levelChannelID");
        _ds.display(level2ChannelId, "leve2ChannelID");
        _ds.display(insideChannelId, "insideChannelID");
        _ds.display(channelNumber, "channelNumber");
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ArrayList<MobileSmInfo> getMobileSmInfo() {
        return mobileSmInfo;
    }

    public void setMobileSmInfo(ArrayList<MobileSmInfo> mobileSmInfo) {
        this.mobileSmInfo = mobileSmInfo;
    }

    public ArrayList<UnicomSmInfo> getUnicomSmInfo() {
        return unicomSmInfo;
    }

    public void setUnicomSmInfo(ArrayList<UnicomSmInfo> unicomSmInfo) {
        this.unicomSmInfo = unicomSmInfo;
    }

    public String getLevelChannelId() {
        return levelChannelId;
    }

    public void setLevelChannelId(String levelChannelId) {
        this.levelChannelId = levelChannelId;
    }

    public String getLevel2ChannelId() {
        return level2ChannelId;
    }

    public void setLevel2ChannelId(String level2ChannelId) {
        this.level2ChannelId = level2ChannelId;
    }

    public String getInsideChannelId() {
        return insideChannelId;
    }

    public void setInsideChannelId(String insideChannelId) {
        this.insideChannelId = insideChannelId;
    }

    public String getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(String channelNumber) {
        this.channelNumber = channelNumber;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Writes the fields under tags 0 to 6 in declaration order, matching readFrom tag for tag.
        _os.write(status, 0);
        _os.write(mobileSmInfo, 1);
        _os.write(unicomSmInfo, 2);
        _os.write(levelChannelId, 3);
        _os.write(level2ChannelId, 4);
        _os.write(insideChannelId, 5);
        _os.write(channelNumber, 6);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.status = _is.read(status, 0, true);
        // On the first read, a list holding one empty MobileSmInfo is built. Passing it to the
        // stream lets the decoder create MobileSmInfo elements for tag 1, and later reads reuse
        // the same sample.
        if (null == defaultMobileSmInfo) {
            defaultMobileSmInfo = new ArrayList<MobileSmInfo>();
            defaultMobileSmInfo.add(new MobileSmInfo());
        }
        // The Object returned by the stream is cast back to the list type of the sample.
        this.mobileSmInfo = (ArrayList<MobileSmInfo>) _is.read(defaultMobileSmInfo, 1, true);
        // The same lazy sample pattern applies to tag 2, with one empty UnicomSmInfo as the
        // element template.
        if (null == defaultUnicomSmInfo) {
            defaultUnicomSmInfo = new ArrayList<UnicomSmInfo>();
            defaultUnicomSmInfo.add(new UnicomSmInfo());
        }
        this.unicomSmInfo = (ArrayList<UnicomSmInfo>) _is.read(defaultUnicomSmInfo, 2, true);
        // The four channel strings follow at tags 3 to 6 and are all read as required.
        this.levelChannelId = _is.readString(3, true);
        this.level2ChannelId = _is.readString(4, true);
        this.insideChannelId = _is.readString(5, true);
        this.channelNumber = _is.readString(6, true);
    }

}
