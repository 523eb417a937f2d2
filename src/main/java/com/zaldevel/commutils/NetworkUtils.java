/*
 * Maps the active connection to the codes 0 to 3, or reads a cached state kept in BaseApplication.
 */
package com.zaldevel.commutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaldevel.baseclass.BaseApplication;

/**
 * 网络状态：0 无网络，1 WIFI，2 移动网络，3 其他已连接网络
 */
public class NetworkUtils {

	//读取当前网络状态
	public static int getCurrentNetInfo() {
		try {
			ConnectivityManager cm = (ConnectivityManager) BaseApplication.getInstance()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return 0;
			}
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return 1;
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				return 2;
			}
			return 3;
		} catch (Exception e) {
			// Any exception, such as a missing service, is treated as no network.
			return 0;
		}
	}

	//按缓存的BaseApplication.MobileNetState判断是否联网
	public static boolean getCacheNetState() {
		// True for any positive cached value, whatever the connection type.
		return BaseApplication.MobileNetState > 0;
	}
}
