/*
 * Carries a short id and an int time as a JCE struct that writes itself to a JceOutputStream and
 * reads itself back from a JceInputStream. writeTo and readFrom use the same tags, 0 for the id
 * and 1 for the time, and readFrom marks both as required. A change to a tag or field type must
 * therefore be made in both methods and in whatever reads or writes the same bytes.
 */
package com.qq.WapGame;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class AchInfo
        extends JceStruct
{
    public short achId = 0;
    public int time = 0;
    
    public AchInfo()
    {
        // Passes each field's initializer back through its setter, so a new instance holds 0 and
        // 0.
        setAchId(this.achId);
        setTime(this.time);
    }
    
    public AchInfo(short achId, int time)
    {
        setAchId(achId);
        setTime(time);
    }
    
    public String className()
    {
        return "WapGame.CAchInfo";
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
            // assert false fails only when assertions are enabled; otherwise a failed
            // super.clone() makes this method return null.
            assert false;
        }
        return copy;
    }
    
    @Override
    public void display(StringBuilder builder, int level)
    {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.display(this.achId, "achId");
        displayer.display(this.time, "getTime");
    }
    
    @Override
    public boolean equals(Object obj)
    {
        // The argument is cast without a type check, so it must be an AchInfo.
        AchInfo other = (AchInfo) obj;
        return (JceUtil.equals(this.achId, other.achId)) && (JceUtil.equals(this.time, other.time));
    }
    
    public short getAchId()
    {
        return this.achId;
    }
    
    public int getTime()
    {
        return this.time;
    }
    
    @Override
    public void readFrom(JceInputStream inputStream)
    {
        // The current field value is passed so that its static type, short or int, selects the
        // matching read overload; the value read is then stored through the setter.
        setAchId(inputStream.read(this.achId, 0, true));
        setTime(inputStream.read(this.time, 1, true));
    }
    
    public void setAchId(short achId)
    {
        this.achId = achId;
    }
    
    public void setTime(int time)
    {
        this.time = time;
    }
    
    @Override
    public void writeTo(JceOutputStream outputStream)
    {
        outputStream.write(this.achId, 0);
        outputStream.write(this.time, 1);
    }
}
