/*
 * Carries six request fields, uin, cpId, gameId, version, gameKey and deviceId, at JCE tags 0 to
 * 5. Both constructors set every field through its setter, writeTo emits the tags in ascending
 * order, and readFrom reads the same tags back in that order, each as required.
 */
package com.qq.WapGame;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class UpdateRequest extends JceStruct
{
	public String uin = "";
	public int cpId = 0;
	public int gameId = 0;
	public String version = "";
	public String gameKey = "";
	public String deviceId = "";

	/**
	 * Re-applies the declared defaults, so a new object holds empty strings and zero ids.
	 */
	public UpdateRequest()
	{
		setUin(this.uin);
		setCpId(this.cpId);
		setGameId(this.gameId);
		setVersion(this.version);
		setGameKey(this.gameKey);
		setDeviceId(this.deviceId);
	}

	public UpdateRequest(String uin, int cpId, int gameId, String version,
			String gameKey, String deviceId)
	{
		setUin(uin);
		setCpId(cpId);
		setGameId(gameId);
		setVersion(version);
		setGameKey(gameKey);
		setDeviceId(deviceId);
	}

	/**
	 * Returns a fixed struct name string that differs from the Java class name.
	 */
	public String className()
	{
		return "WapGame.UpdateCS";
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
		_ds.display(this.uin, "uin");
		_ds.display(this.cpId, "cpId");
		_ds.display(this.gameId, "gameId");
		_ds.display(this.version, "version");
		_ds.display(this.gameKey, "gameKey");
		_ds.display(this.deviceId, "deviceId");
	}

	@Override
	public boolean equals(Object o)
	{
		// Checks the six fields in tag order with JceUtil.equals and returns false at the first
		// difference.
		UpdateRequest _o = (UpdateRequest) o;
		return true
				&& (JceUtil.equals(this.uin, _o.uin)
						&& JceUtil.equals(this.cpId, _o.cpId)
						&& JceUtil.equals(this.gameId, _o.gameId)
						&& JceUtil.equals(this.version, _o.version)
						&& JceUtil.equals(this.gameKey, _o.gameKey) && JceUtil
							.equals(this.deviceId, _o.deviceId));
	}

	public void setUin(String uin)
	{
		this.uin = uin;
	}

	public String getUin()
	{
		return this.uin;
	}

	public void setCpId(int cpId)
	{
		this.cpId = cpId;
	}

	public int getCpId()
	{
		return this.cpId;
	}

	public void setGameId(int gameId)
	{
		this.gameId = gameId;
	}

	public int getGameId()
	{
		return this.gameId;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public String getVersion()
	{
		return this.version;
	}

	public void setGameKey(String gameKey)
	{
		this.gameKey = gameKey;
	}

	public String getGameKey()
	{
		return this.gameKey;
	}

	public void setDeviceId(String deviceId)
	{
		this.deviceId = deviceId;
	}

	public String getDeviceId()
	{
		return this.deviceId;
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		// Strings are read by tag alone, while the ints pass their current value so Java picks the
		// int overload; every tag is required.
		setUin(_is.readString(0, true));
		setCpId(_is.read(this.cpId, 1, true));
		setGameId(_is.read(this.gameId, 2, true));
		setVersion(_is.readString(3, true));
		setGameKey(_is.readString(4, true));
		setDeviceId(_is.readString(5, true));
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		// Every field is written unconditionally, with no null check on the strings.
		_os.write(this.uin, 0);
		_os.write(this.cpId, 1);
		_os.write(this.gameId, 2);
		_os.write(this.version, 3);
		_os.write(this.gameKey, 4);
		_os.write(this.deviceId, 5);
	}
}
