/*
 * Serializable holder for a location fix, its city and address, and when it was last updated,
 * passed as one object.
 */
package com.zaldevel.commutils;

import java.io.Serializable;
import java.util.Date;

/**
 * 当前定位信息
 */
public class SerializableLocation implements Serializable {

	/**
	 * A fixed version ID keeps stored or passed copies readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Plain doubles default to 0 until set, so 0 cannot be told apart from unset.
	 */
	private double Latitude;
	private double Longitude;
	private String LongName;     // 城市全名
	private String Address;
	private String CityNo;       // 城市编号（6位区划码）
	private String ShortName;    // 城市简称
	/**
	 * Date is itself serializable, so it travels with the object.
	 */
	private Date Lastupdatetime;

	public double getLatitude() {
		return Latitude;
	}

	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	public void setLongitude(double longitude) {
		Longitude = longitude;
	}

	public String getLongName() {
		return LongName;
	}

	public void setLongName(String longName) {
		LongName = longName;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getCityNo() {
		return CityNo;
	}

	public void setCityNo(String cityNo) {
		CityNo = cityNo;
	}

	public String getShortName() {
		return ShortName;
	}

	public void setShortName(String shortName) {
		ShortName = shortName;
	}

	public void setLastupdatetime(Date lastupdatetime) {
		Lastupdatetime = lastupdatetime;
	}
}
