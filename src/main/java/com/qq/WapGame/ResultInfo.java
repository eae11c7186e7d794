/*
 * Holds a result record of three fields, a short id, a short stat and a string mgs, at JCE tags 0,
 * 1 and 2. readFrom and writeTo use the same tags in the same order, so a written instance reads
 * back unchanged, and display and equals walk the same three fields.
 */
package com.qq.WapGame;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class ResultInfo extends JceStruct
{
	public short id = 0;
	public short stat = 0;
	public String mgs = "";

	public ResultInfo()
	{
		setId(this.id);
		setStat(this.stat);
		setMgs(this.mgs);
	}

	public ResultInfo(short id, short stat, String mgs)
	{
		setId(id);
		setStat(stat);
		setMgs(mgs);
	}

	/**
	 * Returns a fixed struct name string that differs from the Java class name.
	 */
	public String className()
	{
		return "WapGame.CRst";
	}

	@Override
	public Object clone()
	{
		Object o = null;
		try
		{
			o = super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			assert (false);
		}
		return o;
	}

	@Override
	public void display(StringBuilder sb, int level)
	{
		JceDisplayer _ds = new JceDisplayer(sb, level);
		_ds.display(this.id, "id");
		_ds.display(this.stat, "stat");
		_ds.display(this.mgs, "mgs");
	}

	@Override
	public boolean equals(Object o)
	{
		// Compares id, stat and mgs in turn with JceUtil.equals and stops at the first field that
		// differs.
		ResultInfo _o = (ResultInfo) o;
		return true
				&& (JceUtil.equals(this.id, _o.id)
						&& JceUtil.equals(this.stat, _o.stat) && JceUtil.equals(
						this.mgs, _o.mgs));
	}

	public void setId(short id)
	{
		this.id = id;
	}

	public short getId()
	{
		return this.id;
	}

	public void setStat(short stat)
	{
		this.stat = stat;
	}

	public short getStat()
	{
		return this.stat;
	}

	public void setMgs(String mgs)
	{
		this.mgs = mgs;
	}

	public String getMgs()
	{
		return this.mgs;
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		// Every tag is read as required, so a stream missing one is an error rather than a field
		// left at its default.
		setId(_is.read(this.id, 0, true));
		setStat(_is.read(this.stat, 1, true));
		setMgs(_is.readString(2, true));
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.id, 0);
		_os.write(this.stat, 1);
		_os.write(this.mgs, 2);
	}
}
