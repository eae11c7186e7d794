/*
 * Carries an image upload: the same header fields and tags as UpdateRequest (uin, cpId, gameId,
 * version and gameKey at tags 0 to 4), then raw image bytes at tag 5, an imgType string at tag 6
 * and a msg string at tag 7. writeTo emits all eight tags in order and readFrom reads them back in
 * that order, each as required. The byte array is decoded against a static one-byte prototype that
 * readFrom creates on its first call and reuses afterwards.
 */
package com.qq.WapGame;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class UpdateImgRequest extends JceStruct
{
	public String uin = "";
	public int cpId = 0;
	public int gameId = 0;
	public String version = "";
	public String gameKey = "";
	/**
	 * The setter stores the caller's array itself, so later changes to that array show up here, in
	 * display and in writeTo.
	 */
	public byte[] imgData = null;
	public String imgType = "";
	public String msg = "";

	/**
	 * Re-applies the declared defaults through the setters, leaving imgData null and the strings
	 * empty.
	 */
	public UpdateImgRequest()
	{
		setUin(this.uin);
		setCpId(this.cpId);
		setGameId(this.gameId);
		setVersion(this.version);
		setGameKey(this.gameKey);
		setImgData(this.imgData);
		setImgType(this.imgType);
		setMsg(this.msg);
	}

	public UpdateImgRequest(String uin, int cpId, int gameId, String version,
			String gameKey, byte[] imgData, String imgType, String msg)
	{
		setUin(uin);
		setCpId(cpId);
		setGameId(gameId);
		setVersion(version);
		setGameKey(gameKey);
		setImgData(imgData);
		setImgType(imgType);
		setMsg(msg);
	}

	public String className()
	{
		return "WapGame.UpdateImgCS";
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
		_ds.display(this.imgData, "imgData");
		_ds.display(this.imgType, "imgType");
		_ds.display(this.msg, "msg");
	}

	@Override
	public boolean equals(Object o)
	{
		// Compares all eight fields in tag order through JceUtil.equals, including the byte array.
		UpdateImgRequest _o = (UpdateImgRequest) o;
		return true
				&& (JceUtil.equals(this.uin, _o.uin)
						&& JceUtil.equals(this.cpId, _o.cpId)
						&& JceUtil.equals(this.gameId, _o.gameId)
						&& JceUtil.equals(this.version, _o.version)
						&& JceUtil.equals(this.gameKey, _o.gameKey)
						&& JceUtil.equals(this.imgData, _o.imgData)
						&& JceUtil.equals(this.imgType, _o.imgType) && JceUtil
							.equals(this.msg, _o.msg));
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

	public void setImgData(byte[] imgData)
	{
		this.imgData = imgData;
	}

	public byte[] getImgData()
	{
		return this.imgData;
	}

	public void setImgType(String imgType)
	{
		this.imgType = imgType;
	}

	public String getImgType()
	{
		return this.imgType;
	}

	public void setMsg(String msg)
	{
		this.msg = msg;
	}

	public String getMsg()
	{
		return this.msg;
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		setUin(_is.readString(0, true));
		setCpId(_is.read(this.cpId, 1, true));
		setGameId(_is.read(this.gameId, 2, true));
		setVersion(_is.readString(3, true));
		setGameKey(_is.readString(4, true));
		// The one-byte array only picks the byte-array overload of read for tag 5; it is created
		// once and shared by every instance.
		if (defaultImgData == null)
		{
			defaultImgData = new byte[1];
			defaultImgData[0] = 0;
		}
		// The array the stream returns for tag 5 replaces imgData through the setter.
		setImgData(_is.read(defaultImgData, 5, true));
		setImgType(_is.readString(6, true));
		setMsg(_is.readString(7, true));
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.uin, 0);
		_os.write(this.cpId, 1);
		_os.write(this.gameId, 2);
		_os.write(this.version, 3);
		_os.write(this.gameKey, 4);
		// The image bytes sit between the header and the two trailing strings, so the tag order
		// here must stay in step with readFrom.
		_os.write(this.imgData, 5);
		_os.write(this.imgType, 6);
		_os.write(this.msg, 7);
	}

	/**
	 * Shared prototype, package-private and written only by readFrom.
	 */
	static byte[] defaultImgData;
}
