/*
 * Holds a location record: two coordinate strings, four short cell-network values, a client IP
 * string and a Wi-Fi MAC string. writeTo writes them under JCE tags 0 to 7, and readFrom reads
 * them back under the same tags. display prints them under labels that differ from the field
 * names.
 */
package com.qq.WapGame;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceUtil;

public final class GpsInfo extends com.qq.taf.jce.JceStruct {

	/**
	 * Fields have no initializers here; both constructors assign every one of them.
	 */
	public String coordX;

	public String coordY;

	/**
	 * The four cell values are shorts, so each one is written and read as a short and must fit in
	 * -32768 to 32767.
	 */
	public short sMCC;

	public short sMNC;

	public short sLAC;

	public short sCellID;

	public String clientIP;

	public String wifiMAC;

	public GpsInfo() {
		coordX = "";
		coordY = "";
		sMCC = 0;
		sMNC = 0;
		sLAC = 0;
		sCellID = 0;
		clientIP = "";
		wifiMAC = "";
	}

	/**
	 * Every field first gets a default, and each one is then overwritten by its argument, so the
	 * stored values are exactly the arguments, nulls included.
	 */
	public GpsInfo(String coordX, String coordY, short sMCC, short sMNC, short sLAC, short sCellID, String clientIP, String wifiMAC) {
		this.coordX = "";
		this.coordY = "";
		this.sMCC = 0;
		this.sMNC = 0;
		this.sLAC = 0;
		this.sCellID = 0;
		this.clientIP = "";
		this.wifiMAC = "";
		this.coordX = coordX;
		this.coordY = coordY;
		this.sMCC = sMCC;
		this.sMNC = sMNC;
		this.sLAC = sLAC;
		this.sCellID = sCellID;
		this.clientIP = clientIP;
		this.wifiMAC = wifiMAC;
	}

	/**
	 * Returns the type name spelled "GPSInfo", with casing different from the Java class name.
	 */
	public String className() {
		return "WapGame.GPSInfo";
	}

	@Override
	public boolean equals(Object o) {
		GpsInfo other = (GpsInfo) o;
		// All eight fields must match through JceUtil.equals for two records to be equal.
		return JceUtil.equals(coordX, other.coordX) && JceUtil.equals(coordY, other.coordY) && JceUtil.equals(sMCC, other.sMCC) && JceUtil.equals(sMNC, other.sMNC) && JceUtil.equals(sLAC, other.sLAC) && JceUtil.equals(sCellID, other.sCellID) && JceUtil.equals(clientIP, other.clientIP) && JceUtil.equals(wifiMAC, other.wifiMAC);
	}

	@Override
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException ex) {
			assert false;
		}
		return o;
	}

	@Override
	public void display(StringBuilder sb, int level) {
		JceDisplayer _ds = new JceDisplayer(sb, level);
		// The labels passed here are not the field names: coordX shows as "iX", sMCC as "iMCC",
		// and clientIP as "clientIp". Text output uses these labels.
		_ds.display(coordX, "iX");
		_ds.display(coordY, "iY");
		_ds.display(sMCC, "iMCC");
		_ds.display(sMNC, "iMNC");
		_ds.display(sLAC, "iLAC");
		_ds.display(sCellID, "iCellId");
		_ds.display(clientIP, "clientIp");
		_ds.display(wifiMAC, "wifiMac");
	}

	public String getCoordX() {
		return coordX;
	}

	public void setCoordX(String coordX) {
		this.coordX = coordX;
	}

	public String getCoordY() {
		return coordY;
	}

	public void setCoordY(String coordY) {
		this.coordY = coordY;
	}

	public short getSMCC() {
		return sMCC;
	}

	public void setSMCC(short sMCC) {
		this.sMCC = sMCC;
	}

	public short getSMNC() {
		return sMNC;
	}

	public void setSMNC(short sMNC) {
		this.sMNC = sMNC;
	}

	public short getSLAC() {
		return sLAC;
	}

	public void setSLAC(short sLAC) {
		this.sLAC = sLAC;
	}

	public short getSCellID() {
		return sCellID;
	}

	public void setSCellID(short sCellID) {
		this.sCellID = sCellID;
	}

	public String getClientIP() {
		return clientIP;
	}

	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}

	public String getWifiMAC() {
		return wifiMAC;
	}

	public void setWifiMAC(String wifiMAC) {
		this.wifiMAC = wifiMAC;
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		// Tags run 0 to 7 in declaration order and must stay aligned with readFrom.
		_os.write(coordX, 0);
		_os.write(coordY, 1);
		_os.write(sMCC, 2);
		_os.write(sMNC, 3);
		_os.write(sLAC, 4);
		_os.write(sCellID, 5);
		_os.write(clientIP, 6);
		_os.write(wifiMAC, 7);
	}

	@Override
	public void readFrom(JceInputStream _is) {
		this.coordX = _is.readString(0, true);
		this.coordY = _is.readString(1, true);
		// Passing the current short field as the sample makes the stream decode a short for tags 2
		// to 5.
		this.sMCC = _is.read(sMCC, 2, true);
		this.sMNC = _is.read(sMNC, 3, true);
		this.sLAC = _is.read(sLAC, 4, true);
		this.sCellID = _is.read(sCellID, 5, true);
		this.clientIP = _is.readString(6, true);
		this.wifiMAC = _is.readString(7, true);
	}

}
