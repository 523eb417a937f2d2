/*
 * Callback delivering one location fix with coordinates, notes, city and address.
 */
package com.zaldevel.baseclass;

/**
 * 定位结果回调
 */
public interface GetLocationInterface {
	public void onGetBaiduLoc(double latitude, double longitude,
			String notes, String cityname, String Address);
}
