/*
 * Carries a status int at tag 0 and an errMsg string at tag 1. errMsg is the one optional field:
 * readFrom reads it with required set to false and writeTo leaves tag 1 out when it is null, so a
 * reply without a message still decodes.
 */
package com.qq.WapGame;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class UpdateImgResponse extends JceStruct
{
	public int status = 0;
	public String errMsg = "";

	public UpdateImgResponse()
	{
		setStatus(this.status);
		setErrMsg(this.errMsg);
	}

	public UpdateImgResponse(int status, String errMsg)
	{
		setStatus(status);
		setErrMsg(errMsg);
	}

	public String className()
	{
		return "WapGame.UpdateImgSC";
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
		_ds.display(this.status, "status");
		_ds.display(this.errMsg, "errMsg");
	}

	@Override
	public boolean equals(Object o)
	{
		UpdateImgResponse _o = (UpdateImgResponse) o;
		return true && (JceUtil.equals(this.status, _o.status) && JceUtil
				.equals(this.errMsg, _o.errMsg));
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public int getStatus()
	{
		return this.status;
	}

	public void setErrMsg(String errMsg)
	{
		this.errMsg = errMsg;
	}

	public String getErrMsg()
	{
		return this.errMsg;
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		setStatus(_is.read(this.status, 0, true));
		// Tag 1 is read as optional, so a stream that stops after the status does not fail.
		setErrMsg(_is.readString(1, false));
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.status, 0);

		// Skipping a null errMsg drops tag 1 from the stream, which the optional read at tag 1
		// accepts.
		if (this.errMsg != null)
			_os.write(this.errMsg, 1);
	}
}
