/*
 * Bundles four strings, two ints and a nested GpsInfo struct into a JCE struct serialized under
 * tags 0 to 5 in field order. writeTo writes every field, and readFrom reads every tag back as
 * required. For the nested struct, readFrom hands the stream a shared static GpsInfo, created on
 * first use, and casts the result back. A new instance starts with empty strings, zero ints and a
 * null gpsInfo.
 */
package com.qq.WapGame;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class ReportPlayerGpsCS
        extends JceStruct
{
    public String uin = "";
    public int cpId = 0;
    public int gameId = 0;
    public String version = "";
    public String gameKey = "";
    public GpsInfo gpsInfo = null;
    
    public ReportPlayerGpsCS()
    {
        // Passes each field's initializer back through its setter, so a new instance has empty
        // strings, zero ints and a null gpsInfo.
        setUin(this.uin);
        setCpId(this.cpId);
        setGameId(this.gameId);
        setVersion(this.version);
        setGameKey(this.gameKey);
        setGpsInfo(this.gpsInfo);
    }
    
    public ReportPlayerGpsCS(String uin, int cpId, int gameId, String version, String gameKey, GpsInfo gpsInfo)
    {
        // Stores the arguments as given; the gpsInfo reference is kept, not copied.
        setUin(uin);
        setCpId(cpId);
        setGameId(gameId);
        setVersion(version);
        setGameKey(gameKey);
        setGpsInfo(gpsInfo);
    }
    
    public String className()
    {
        return "WapGame.ReportPlayerGpsCS";
    }
    
    @Override
    public Object clone()
    {
        Object copy = null;
        try
        {
            copy = super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // Only with assertions enabled does a failed super.clone() raise an error; otherwise
            // the method returns null.
            assert false;
        }
        return copy;
    }
    
    @Override
    public void display(StringBuilder builder, int level)
    {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.display(this.uin, "uin");
        displayer.display(this.cpId, "cpId");
        displayer.display(this.gameId, "gameId");
        displayer.display(this.version, "version");
        displayer.display(this.gameKey, "gameKey");
        // The nested GpsInfo is displayed under its label after the five plain fields, following
        // tag order.
        displayer.display(this.gpsInfo, "gpsInfo");
    }
    
    @Override
    public boolean equals(Object obj)
    {
        // The argument is cast without a type check, so it must be a ReportPlayerGpsCS; the nested
        // gpsInfo is compared through JceUtil.equals like the other fields.
        ReportPlayerGpsCS other = (ReportPlayerGpsCS) obj;
        return (JceUtil.equals(this.uin, other.uin)) && (JceUtil.equals(this.cpId, other.cpId)) && (JceUtil.equals(this.gameId, other.gameId)) && (JceUtil.equals(this.version, other.version)) && (JceUtil.equals(this.gameKey, other.gameKey)) && (JceUtil.equals(this.gpsInfo, other.gpsInfo));
    }
    
    public String getGameKey()
    {
        return this.gameKey;
    }
    
    public int getGameId()
    {
        return this.gameId;
    }
    
    public GpsInfo getGpsInfo()
    {
        return this.gpsInfo;
    }
    
    public int getCpId()
    {
        return this.cpId;
    }
    
    public String getUin()
    {
        return this.uin;
    }
    
    public String getVersion()
    {
        return this.version;
    }
    
    @Override
    public void readFrom(JceInputStream inputStream)
    {
        // The plain fields are read in writeTo's order, with each int's current value picking the
        // int overload.
        setUin(inputStream.readString(0, true));
        setCpId(inputStream.read(this.cpId, 1, true));
        setGameId(inputStream.read(this.gameId, 2, true));
        setVersion(inputStream.readString(3, true));
        setGameKey(inputStream.readString(4, true));
        // The shared GpsInfo is created only on the first call and reused afterwards. Its static
        // type selects the struct overload of read, whose result is cast to GpsInfo.
        if (cache_gpsInfo == null) {
            cache_gpsInfo = new GpsInfo();
        }
        setGpsInfo((GpsInfo) inputStream.read(cache_gpsInfo, 5, true));
    }
    
    /**
     * Static, so all instances and all calls to readFrom share this one object; it starts as null
     * and is filled in lazily.
     */
    static GpsInfo cache_gpsInfo;
    
    public void setGameKey(String gameKey)
    {
        this.gameKey = gameKey;
    }
    
    public void setGameId(int gameId)
    {
        this.gameId = gameId;
    }
    
    public void setGpsInfo(GpsInfo gpsInfo)
    {
        this.gpsInfo = gpsInfo;
    }
    
    public void setCpId(int cpId)
    {
        this.cpId = cpId;
    }
    
    public void setUin(String uin)
    {
        this.uin = uin;
    }
    
    public void setVersion(String version)
    {
        this.version = version;
    }
    
    @Override
    public void writeTo(JceOutputStream outputStream)
    {
        // The tags and their order here must match readFrom, 0 through 5. The nested gpsInfo goes
        // last under tag 5.
        outputStream.write(this.uin, 0);
        outputStream.write(this.cpId, 1);
        outputStream.write(this.gameId, 2);
        outputStream.write(this.version, 3);
        outputStream.write(this.gameKey, 4);
        outputStream.write(this.gpsInfo, 5);
    }
}
