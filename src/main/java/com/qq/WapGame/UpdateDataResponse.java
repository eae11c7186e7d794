/*
 * Carries a result set: a short rst at tag 0, a list of ResultInfo at tag 1, a second list of
 * ResultInfo at tag 2 and a short privateDataRst at tag 3. writeTo and readFrom use the same tag
 * order, and every tag is required on read. Both lists are decoded against static one-element
 * ResultInfo prototypes that readFrom builds on first use and shares across all instances.
 */
package com.qq.WapGame;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class UpdateDataResponse extends JceStruct
{
	public short rst = 0;
	/**
	 * Raw list of ResultInfo once read from tag 1; null until set or read.
	 */
	public ArrayList scoreRstVector = null;
	/**
	 * Raw list of ResultInfo once read from tag 2; null until set or read.
	 */
	public ArrayList achRstVector = null;
	public short privateDataRst = 0;

	public UpdateDataResponse()
	{
		setRst(this.rst);
		setScoreRstVector(this.scoreRstVector);
		setAchRstVector(this.achRstVector);
		setPrivateDataRst(this.privateDataRst);
	}

	public UpdateDataResponse(short rst, ArrayList scoreRstVector,
			ArrayList achRstVector, short privateDataRst)
	{
		setRst(rst);
		setScoreRstVector(scoreRstVector);
		setAchRstVector(achRstVector);
		setPrivateDataRst(privateDataRst);
	}

	public String className()
	{
		return "WapGame.UpdateDataSC";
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
		_ds.display(this.rst, "rst");
		_ds.display(this.scoreRstVector, "scoreRstVector");
		_ds.display(this.achRstVector, "achRstVector");
		_ds.display(this.privateDataRst, "privateDataRst");
	}

	@Override
	public boolean equals(Object o)
	{
		UpdateDataResponse _o = (UpdateDataResponse) o;
		return true
				&& (JceUtil.equals(this.rst, _o.rst)
						&& JceUtil.equals(this.scoreRstVector, _o.scoreRstVector)
						&& JceUtil.equals(this.achRstVector, _o.achRstVector) && JceUtil
							.equals(this.privateDataRst, _o.privateDataRst));
	}

	public void setRst(short rst)
	{
		this.rst = rst;
	}

	public short getRst()
	{
		return this.rst;
	}

	public void setScoreRstVector(ArrayList scoreRstVector)
	{
		this.scoreRstVector = scoreRstVector;
	}

	public ArrayList getScoreRstVector()
	{
		return this.scoreRstVector;
	}

	public void setAchRstVector(ArrayList achRstVector)
	{
		this.achRstVector = achRstVector;
	}

	public ArrayList getAchRstVector()
	{
		return this.achRstVector;
	}

	public void setPrivateDataRst(short privateDataRst)
	{
		this.privateDataRst = privateDataRst;
	}

	public short getPrivateDataRst()
	{
		return this.privateDataRst;
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		setRst(_is.read(this.rst, 0, true));
		// Built once, on the first readFrom of any instance; the single ResultInfo tells the
		// stream which struct to decode for each element of tag 1.
		if (defaultScoreRstVector == null)
		{
			defaultScoreRstVector = new ArrayList();
			defaultScoreRstVector.add(new ResultInfo());
		}
		setScoreRstVector((ArrayList) _is.read(defaultScoreRstVector, 1, true));
		// A second, separate prototype list, also holding one ResultInfo, used for tag 2.
		if (defaultAchRstVector == null)
		{
			defaultAchRstVector = new ArrayList();
			defaultAchRstVector.add(new ResultInfo());
		}
		setAchRstVector((ArrayList) _is.read(defaultAchRstVector, 2, true));
		// Read last, after both lists, matching the position writeTo gives tag 3.
		setPrivateDataRst(_is.read(this.privateDataRst, 3, true));
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.rst, 0);
		_os.write(this.scoreRstVector, 1);
		_os.write(this.achRstVector, 2);
		_os.write(this.privateDataRst, 3);
	}

	/**
	 * Shared by every instance and written only inside readFrom, on its first call.
	 */
	static ArrayList defaultScoreRstVector;
	static ArrayList defaultAchRstVector;
}
