/*
 * Carries a reply of six strings and an int: version, url, sid, uin, nickName, welcomeMsg and
 * status at JCE tags 0 to 6. Tags 0 to 4 are required on read and always written. welcomeMsg and
 * status are read as optional; writeTo drops tag 5 when welcomeMsg is null but always writes
 * status.
 */
package com.qq.WapGame;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class UpdateResponse extends JceStruct
{
	public String version = "";
	public String url = "";
	public String sid = "";
	public String uin = "";
	public String nickName = "";
	public String welcomeMsg = "";
	/**
	 * Read from tag 6 as optional, so it can stay at this default of 0 after a read.
	 */
	public int status = 0;

	public UpdateResponse()
	{
		setVersion(this.version);
		setUrl(this.url);
		setSid(this.sid);
		setUin(this.uin);
		setNickName(this.nickName);
		setWelcomeMsg(this.welcomeMsg);
		setStatus(this.status);
	}

	/**
	 * Sets all seven fields through their setters in tag order.
	 */
	public UpdateResponse(String version, String url, String sid, String uin,
			String nickName, String welcomeMsg, int status)
	{
		setVersion(version);
		setUrl(url);
		setSid(sid);
		setUin(uin);
		setNickName(nickName);
		setWelcomeMsg(welcomeMsg);
		setStatus(status);
	}

	public String className()
	{
		return "WapGame.UpdateSC";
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
		_ds.display(this.version, "version");
		_ds.display(this.url, "url");
		_ds.display(this.sid, "sid");
		_ds.display(this.uin, "uin");
		_ds.display(this.nickName, "nickName");
		_ds.display(this.welcomeMsg, "welcomeMsg");
		_ds.display(this.status, "status");
	}

	@Override
	public boolean equals(Object o)
	{
		// Compares the seven fields in tag order through JceUtil.equals, stopping at the first
		// mismatch.
		UpdateResponse _o = (UpdateResponse) o;
		return true
				&& (JceUtil.equals(this.version, _o.version)
						&& JceUtil.equals(this.url, _o.url)
						&& JceUtil.equals(this.sid, _o.sid)
						&& JceUtil.equals(this.uin, _o.uin)
						&& JceUtil.equals(this.nickName, _o.nickName)
						&& JceUtil.equals(this.welcomeMsg, _o.welcomeMsg) && JceUtil
							.equals(this.status, _o.status));
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public String getVersion()
	{
		return this.version;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getUrl()
	{
		return this.url;
	}

	public void setSid(String sid)
	{
		this.sid = sid;
	}

	public String getSid()
	{
		return this.sid;
	}

	public void setUin(String uin)
	{
		this.uin = uin;
	}

	public String getUin()
	{
		return this.uin;
	}

	public void setNickName(String nickName)
	{
		this.nickName = nickName;
	}

	public String getNickName()
	{
		return this.nickName;
	}

	public void setWelcomeMsg(String welcomeMsg)
	{
		this.welcomeMsg = welcomeMsg;
	}

	public String getWelcomeMsg()
	{
		return this.welcomeMsg;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public int getStatus()
	{
		return this.status;
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		setVersion(_is.readString(0, true));
		setUrl(_is.readString(1, true));
		setSid(_is.readString(2, true));
		setUin(_is.readString(3, true));
		setNickName(_is.readString(4, true));
		// Both trailing tags are optional, so a stream ending after tag 4 still decodes; status
		// passes its current value to read as the fallback for a missing tag 6.
		setWelcomeMsg(_is.readString(5, false));
		setStatus(_is.read(this.status, 6, false));
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.version, 0);
		_os.write(this.url, 1);
		_os.write(this.sid, 2);
		_os.write(this.uin, 3);
		_os.write(this.nickName, 4);

		// A null welcomeMsg leaves tag 5 out of the stream, which the optional read at tag 5
		// accepts.
		if (this.welcomeMsg != null)
			_os.write(this.welcomeMsg, 5);
		// Status is written every time even though readFrom treats tag 6 as optional.
		_os.write(this.status, 6);
	}
}
