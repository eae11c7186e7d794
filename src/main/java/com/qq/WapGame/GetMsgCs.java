/*
 * Holds a request record of six fields. These are the same five that open GetGamePrivateDataCs
 * (uin, cpId, gameId, version and gameKey), plus a string deviceId. writeTo writes them under JCE
 * tags 0 to 5 in declaration order, readFrom decodes them under matching tags, and equals and
 * display cover all six. Adding a field means giving it an unused tag in both writeTo and
 * readFrom.
 */
package com.qq.WapGame;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceUtil;

public final class GetMsgCs extends com.qq.taf.jce.JceStruct {

    public String uin = "";

    public int cpId = 0;

    public int gameId = 0;

    public String version = "";

    public String gameKey = "";

    /**
     * Carried under tag 5, the only tag here beyond those used by the five-field request records
     * in this package.
     */
    public String deviceId = "";

    public GetMsgCs() {
    }

    public GetMsgCs(String uin, int cpId, int gameId, String version, String gameKey, String deviceId) {
        this.uin = uin;
        this.cpId = cpId;
        this.gameId = gameId;
        this.version = version;
        this.gameKey = gameKey;
        this.deviceId = deviceId;
    }

    /**
     * Returns the type name with "CS" casing rather than the Java class's "Cs".
     */
    public String className() {
        return "WapGame.GetMsgCS";
    }

    @Override
    public boolean equals(Object o) {
        // All six fields, deviceId included, must match for two records to be equal.
        GetMsgCs other = (GetMsgCs) o;
        return JceUtil.equals(uin, other.uin)
                && JceUtil.equals(cpId, other.cpId)
                && JceUtil.equals(gameId, other.gameId)
                && JceUtil.equals(version, other.version)
                && JceUtil.equals(gameKey, other.gameKey)
                && JceUtil.equals(deviceId, other.deviceId);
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
        _ds.display(uin, "uin");
        _ds.display(cpId, "cpId");
        _ds.display(gameId, "gameId");
        _ds.display(version, "version");
        _ds.display(gameKey, "gameKey");
        _ds.display(deviceId, "deviceId");
    }

    public String getUin() {
        return uin;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }

    public int getCpId() {
        return cpId;
    }

    public void setCpId(int cpId) {
        this.cpId = cpId;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getGameKey() {
        return gameKey;
    }

    public void setGameKey(String gameKey) {
        this.gameKey = gameKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Writes the six fields under tags 0 to 5; readFrom must use the same tags, so a field
        // cannot be dropped from one method without the other.
        _os.write(uin, 0);
        _os.write(cpId, 1);
        _os.write(gameId, 2);
        _os.write(version, 3);
        _os.write(gameKey, 4);
        _os.write(deviceId, 5);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Each read is marked required, and the int fields pass their current value so the stream
        // knows to decode an int.
        this.uin = _is.readString(0, true);
        this.cpId = _is.read(cpId, 1, true);
        this.gameId = _is.read(gameId, 2, true);
        this.version = _is.readString(3, true);
        this.gameKey = _is.readString(4, true);
        this.deviceId = _is.readString(5, true);
    }

}
