/*
 * Wraps a single int status as a JCE struct under tag 0. writeTo writes that tag and readFrom
 * reads it back as required, so the two methods must agree on the tag and type. A new instance
 * starts with status 0.
 */
package com.qq.WapGame;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class ReportInstallSC
        extends JceStruct
{
    public int status = 0;
    
    public ReportInstallSC()
    {
        setStatus(this.status);
    }
    
    public ReportInstallSC(int status)
    {
        setStatus(status);
    }
    
    public String className()
    {
        return "WapGame.ReportInstallSC";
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
        new JceDisplayer(builder, level).display(this.status, "status");
    }
    
    @Override
    public boolean equals(Object obj)
    {
        // The argument is cast without a type check, so it must be a ReportInstallSC.
        ReportInstallSC other = (ReportInstallSC) obj;
        return JceUtil.equals(this.status, other.status);
    }
    
    public int getStatus()
    {
        return this.status;
    }
    
    @Override
    public void readFrom(JceInputStream inputStream)
    {
        // Passing the current status selects the int read overload; the value read replaces it.
        setStatus(inputStream.read(this.status, 0, true));
    }
    
    public void setStatus(int status)
    {
        this.status = status;
    }
    
    @Override
    public void writeTo(JceOutputStream outputStream)
    {
        outputStream.write(this.status, 0);
    }
}
