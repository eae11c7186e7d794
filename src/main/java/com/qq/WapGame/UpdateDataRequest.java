/*
 * Carries a data upload: header fields uin, cpId, gameId, version and gameKey, a score list, an
 * ach list, a privateData string and a GpsInfo, at JCE tags 0 to 8. writeTo emits every field in
 * ascending tag order and readFrom reads them back in that order, each as required. The two lists
 * and the GpsInfo are decoded against static prototypes that readFrom builds on its first call and
 * then shares across all instances; the prototypes only tell the stream which element or struct
 * type to decode.
 */
package com.qq.WapGame;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class UpdateDataRequest extends JceStruct
{
	public String uin = "";
	public int cpId = 0;
	public int gameId = 0;
	public String version = "";
	public String gameKey = "";
	/**
	 * Raw list that readFrom fills with ScoreInfo elements from tag 5; null until it is set or
	 * read.
	 */
	public ArrayList scoreVector = null;
	/**
	 * Raw list that readFrom fills with AchInfo elements from tag 6; null until it is set or read.
	 */
	public ArrayList achVector = null;
	public String privateData = "";
	/**
	 * Struct at tag 8, null until it is set or read.
	 */
	public GpsInfo gpsInfo = null;

	/**
	 * Runs the declared defaults back through the setters, so a new object holds empty strings,
	 * zeros and null for both lists and the GpsInfo.
	 */
	public UpdateDataRequest()
	{
		setUin(this.uin);
		setCpId(this.cpId);
		setGameId(this.gameId);
		setVersion(this.version);
		setGameKey(this.gameKey);
		setScoreVector(this.scoreVector);
		setAchVector(this.achVector);
		setPrivateData(this.privateData);
		setGpsInfo(this.gpsInfo);
	}

	public UpdateDataRequest(String uin, int cpId, int gameId, String version,
			String gameKey, ArrayList scoreVector, ArrayList achVector,
			String privateData, GpsInfo gpsInfo)
	{
		setUin(uin);
		setCpId(cpId);
		setGameId(gameId);
		setVersion(version);
		setGameKey(gameKey);
		setScoreVector(scoreVector);
		setAchVector(achVector);
		setPrivateData(privateData);
		setGpsInfo(gpsInfo);
	}

	public String className()
	{
		return "WapGame.UpdateDataCS";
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
		_ds.display(this.scoreVector, "scoreVector");
		_ds.display(this.achVector, "achVector");
		_ds.display(this.privateData, "privateData");
		_ds.display(this.gpsInfo, "gpsInfo");
	}

	@Override
	public boolean equals(Object o)
	{
		// The lists and the GpsInfo are compared through JceUtil.equals like the plain fields, in
		// tag order.
		UpdateDataRequest _o = (UpdateDataRequest) o;
		return true
				&& (JceUtil.equals(this.uin, _o.uin)
						&& JceUtil.equals(this.cpId, _o.cpId)
						&& JceUtil.equals(this.gameId, _o.gameId)
						&& JceUtil.equals(this.version, _o.version)
						&& JceUtil.equals(this.gameKey, _o.gameKey)
						&& JceUtil.equals(this.scoreVector, _o.scoreVector)
						&& JceUtil.equals(this.achVector, _o.achVector)
						&& JceUtil.equals(this.privateData, _o.privateData) && JceUtil
							.equals(this.gpsInfo, _o.gpsInfo));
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

	public void setScoreVector(ArrayList scoreVector)
	{
		this.scoreVector = scoreVector;
	}

	public ArrayList getScoreVector()
	{
		return this.scoreVector;
	}

	public void setAchVector(ArrayList achVector)
	{
		this.achVector = achVector;
	}

	public ArrayList getAchVector()
	{
		return this.achVector;
	}

	public void setPrivateData(String privateData)
	{
		this.privateData = privateData;
	}

	public String getPrivateData()
	{
		return this.privateData;
	}

	public void setGpsInfo(GpsInfo gpsInfo)
	{
		this.gpsInfo = gpsInfo;
	}

	public GpsInfo getGpsInfo()
	{
		return this.gpsInfo;
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		setUin(_is.readString(0, true));
		setCpId(_is.read(this.cpId, 1, true));
		setGameId(_is.read(this.gameId, 2, true));
		setVersion(_is.readString(3, true));
		setGameKey(_is.readString(4, true));
		// The prototype list holds one ScoreInfo so the stream knows which struct to decode for
		// each element at tag 5; it is built on the first readFrom of any instance and reused by
		// every later one.
		if (defaultScoreVector == null)
		{
			defaultScoreVector = new ArrayList();
			defaultScoreVector.add(new ScoreInfo());
		}
		// The stream returns a new list, which is cast back to a raw ArrayList and stored; the
		// prototype itself is not stored.
		setScoreVector((ArrayList) _is.read(defaultScoreVector, 5, true));
		// Same pattern as the score list, with AchInfo as the element type for tag 6.
		if (defaultAchVector == null)
		{
			defaultAchVector = new ArrayList();
			defaultAchVector.add(new AchInfo());
		}
		setAchVector((ArrayList) _is.read(defaultAchVector, 6, true));
		setPrivateData(_is.readString(7, true));
		// Same lazy pattern for the single struct at tag 8: the prototype GpsInfo only selects the
		// struct type, and the cast result is what the field receives.
		if (defaultGpsInfo == null)
			defaultGpsInfo = new GpsInfo();
		setGpsInfo((GpsInfo) _is.read(defaultGpsInfo, 8, true));
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.uin, 0);
		_os.write(this.cpId, 1);
		_os.write(this.gameId, 2);
		_os.write(this.version, 3);
		_os.write(this.gameKey, 4);
		_os.write(this.scoreVector, 5);
		_os.write(this.achVector, 6);
		_os.write(this.privateData, 7);
		_os.write(this.gpsInfo, 8);
	}

	/**
	 * Prototypes shared by every instance, created lazily inside readFrom and not changed by this
	 * class after their first element is added.
	 */
	static ArrayList defaultScoreVector;
	static ArrayList defaultAchVector;
	static GpsInfo defaultGpsInfo;
}
