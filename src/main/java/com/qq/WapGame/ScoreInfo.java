/*
 * Carries one score entry: a short tag, an int score and an int getTime, encoded at JCE tags 0, 1
 * and 2. UpdateDataRequest puts a ScoreInfo in its prototype list when decoding its score list, so
 * this layout is the one each element of that list is read with.
 */
package com.qq.WapGame;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class ScoreInfo extends JceStruct
{
	public short tag = 0;
	public int score = 0;
	public int getTime = 0;

	public ScoreInfo()
	{
		setTag(this.tag);
		setScore(this.score);
		setGetTime(this.getTime);
	}

	public ScoreInfo(short tag, int score, int getTime)
	{
		setTag(tag);
		setScore(score);
		setGetTime(getTime);
	}

	public String className()
	{
		return "WapGame.CScoreInfo";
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
		_ds.display(this.tag, "tag");
		_ds.display(this.score, "score");
		_ds.display(this.getTime, "getTime");
	}

	@Override
	public boolean equals(Object o)
	{
		// Field-by-field comparison through JceUtil.equals, short-circuiting on the first
		// mismatch.
		ScoreInfo _o = (ScoreInfo) o;
		return true
				&& (JceUtil.equals(this.tag, _o.tag)
						&& JceUtil.equals(this.score, _o.score) && JceUtil
							.equals(this.getTime, _o.getTime));
	}

	public void setTag(short tag)
	{
		this.tag = tag;
	}

	public short getTag()
	{
		return this.tag;
	}

	public void setScore(int score)
	{
		this.score = score;
	}

	public int getScore()
	{
		return this.score;
	}

	public void setGetTime(int getTime)
	{
		this.getTime = getTime;
	}

	public int getGetTime()
	{
		return this.getTime;
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		// Each read passes the current field value, whose Java type picks the short or int
		// overload; the value returned replaces the field through its setter, and all three tags
		// are required.
		setTag(_is.read(this.tag, 0, true));
		setScore(_is.read(this.score, 1, true));
		setGetTime(_is.read(this.getTime, 2, true));
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.tag, 0);
		_os.write(this.score, 1);
		_os.write(this.getTime, 2);
	}
}
