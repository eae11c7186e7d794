/*
 * Holds a request record of five fields (a string uin, int cpId, int gameId, string version and
 * string gameKey) and converts it to and from JCE tagged binary form. writeTo emits the fields
 * under tags 0 to 4, and readFrom reads them back under the same tags, so those tag numbers are
 * the contract with whatever decodes the bytes. display renders the same five fields as indented
 * text through JceDisplayer.
 */
package com.qq.WapGame;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceUtil;

public final class GetGamePrivateDataCs extends com.qq.taf.jce.JceStruct {

    /**
     * Strings start as empty text rather than null, so a record built with the no-argument
     * constructor can be written without setting every field.
     */
    public String uin = "";

    public int cpId = 0;

    public int gameId = 0;

    public String version = "";

    public String gameKey = "";

    public GetGamePrivateDataCs() {
    }

    public GetGamePrivateDataCs(String uin, int cpId, int gameId, String version, String gameKey) {
        this.uin = uin;
        this.cpId = cpId;
        this.gameId = gameId;
        this.version = version;
        this.gameKey = gameKey;
    }

    /**
     * Returns a type name spelled with "CS" rather than the Java class's "Cs", so code comparing
     * names must use this string and not getClass().
     */
    public String className() {
        return "WapGame.GetGamePrivateDataCS";
    }

    @Override
    public boolean equals(Object o) {
        // Compares all five fields pairwise through JceUtil.equals and is true only when every one
        // matches.
        GetGamePrivateDataCs other = (GetGamePrivateDataCs) o;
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
        // Each tag here must equal the tag readFrom uses for the same field; renumbering one side
        // only would shift values into the wrong fields or fail decoding.
        _os.write(uin, 0);
        _os.write(cpId, 1);
        _os.write(gameId, 2);
        _os.write(version, 3);
        _os.write(gameKey, 4);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // The true argument marks each field as required; the int reads pass the current field
        // value as the sample that tells the stream which type to decode.
        this.uin = _is.readString(0, true);
        this.cpId = _is.read(cpId, 1, true);
        this.gameId = _is.read(gameId, 2, true);
        this.version = _is.readString(3, true);
        this.gameKey = _is.readString(4, true);
    }

}
