/*
 * Holds a request record with the same five fields and tags 0 to 4 as GetGamePrivateDataCs: string
 * uin, int cpId, int gameId, string version and string gameKey. writeTo and readFrom serialize
 * them in declaration order through JCE, and equals and display cover the same five fields.
 */
package com.qq.WapGame;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceUtil;

public final class GetSmsDataCs extends com.qq.taf.jce.JceStruct {

    /**
     * Strings default to empty text so a freshly built record can be written without first setting
     * every field.
     */
    public String uin = "";

    public int cpId = 0;

    public int gameId = 0;

    public String version = "";

    public String gameKey = "";

    public GetSmsDataCs() {
    }

    public GetSmsDataCs(String uin, int cpId, int gameId, String version, String gameKey) {
        this.uin = uin;
        this.cpId = cpId;
        this.gameId = gameId;
        this.version = version;
        this.gameKey = gameKey;
    }

    /**
     * Returns the type name spelled "GetSMSDataCS", with casing different from the Java class
     * name.
     */
    public String className() {
        return "WapGame.GetSMSDataCS";
    }

    @Override
    public boolean equals(Object o) {
        // True only when all five fields match through JceUtil.equals.
        GetSmsDataCs other = (GetSmsDataCs) o;
        return JceUtil.equals(uin, other.uin)
                && JceUtil.equals(cpId, other.cpId)
                && JceUtil.equals(gameId, other.gameId)
                && JceUtil.equals(version, other.version)
                && JceUtil.equals(gameKey, other.gameKey);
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

    @Override
    public void writeTo(JceOutputStream _os) {
        // Tags 0 to 4 are mirrored in readFrom; a field's tag and its type must stay the same on
        // both sides.
        _os.write(uin, 0);
        _os.write(cpId, 1);
        _os.write(gameId, 2);
        _os.write(version, 3);
        _os.write(gameKey, 4);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Every read is marked required; the int reads pass the current field value as the
        // decoding type sample.
        this.uin = _is.readString(0, true);
        this.cpId = _is.read(cpId, 1, true);
        this.gameId = _is.read(gameId, 2, true);
        this.version = _is.readString(3, true);
        this.gameKey = _is.readString(4, true);
    }

}
