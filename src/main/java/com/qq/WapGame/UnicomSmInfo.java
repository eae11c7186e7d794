/*
 * Carries an int and two strings as a JCE struct serialized under tags 0, 1 and 2 in field order.
 * writeTo writes all three, and readFrom reads all three back as required, the int through the
 * typed read and the strings through readString. Both methods must keep the same tags and types
 * for a round trip to rebuild the same fields. A new instance starts with cost 0 and empty
 * strings.
 */
package com.qq.WapGame;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class UnicomSmInfo
        extends JceStruct
{
    public int cost = 0;
    public String destNo = "";
    public String command = "";
    
    public UnicomSmInfo()
    {
        // Passes each field's initializer back through its setter, so a new instance has cost 0
        // and two empty strings.
        setCost(this.cost);
        setDestNo(this.destNo);
        setCommand(this.command);
    }
    
    public UnicomSmInfo(int cost, String destNo, String command)
    {
        // Stores the arguments exactly as given; null strings stay null.
        setCost(cost);
        setDestNo(destNo);
        setCommand(command);
    }
    
    public String className()
    {
        // Returns a fixed type name string rather than one derived from getClass().
        return "WapGame.UnicomSMInfo";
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
        displayer.display(this.cost, "cost");
        displayer.display(this.destNo, "destNo");
        displayer.display(this.command, "command");
    }
    
    @Override
    public boolean equals(Object obj)
    {
        // The argument is cast without a type check, so it must be an UnicomSmInfo; all three
        // fields must match through JceUtil.equals.
        UnicomSmInfo other = (UnicomSmInfo) obj;
        return (JceUtil.equals(this.cost, other.cost)) && (JceUtil.equals(this.destNo, other.destNo)) && (JceUtil.equals(this.command, other.command));
    }
    
    public String getDestNo()
    {
        return this.destNo;
    }
    
    public String getCommand()
    {
        return this.command;
    }
    
    public int getCost()
    {
        return this.cost;
    }
    
    @Override
    public void readFrom(JceInputStream inputStream)
    {
        // The current cost is passed so that its int type selects the read overload; the strings
        // follow at tags 1 and 2, in writeTo's order.
        setCost(inputStream.read(this.cost, 0, true));
        setDestNo(inputStream.readString(1, true));
        setCommand(inputStream.readString(2, true));
    }
    
    public void setCommand(String command)
    {
        this.command = command;
    }
    
    public void setCost(int cost)
    {
        this.cost = cost;
    }
    
    public void setDestNo(String destNo)
    {
        this.destNo = destNo;
    }
    
    @Override
    public void writeTo(JceOutputStream outputStream)
    {
        // The tags and their order here must match readFrom: cost at 0, destNo at 1 and command at
        // 2.
        outputStream.write(this.cost, 0);
        outputStream.write(this.destNo, 1);
        outputStream.write(this.command, 2);
    }
}
