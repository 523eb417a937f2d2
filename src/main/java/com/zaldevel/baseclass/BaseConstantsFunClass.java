/*
 * Picks per-app settings from the running package name: home page URL, server app id, database
 * file name, OSS root folder, "from" prefix, zhuanma card app id and WeChat share app id. Each
 * getter reads the package name through the BaseApplication singleton and tests it against the
 * same three package names in turn. A package that matches none of them gets an empty string.
 * BaseApplication.getInstance() must already be set up before any getter runs, and a new app
 * variant needs a branch added to every getter.
 */
package com.zaldevel.baseclass;

/**
 * 项目各类常量定义
 *
 */
public class BaseConstantsFunClass {

	//获取打开App的首页
	public static String getHomePage() {
		String packageName = BaseApplication.getInstance().getApplicationContext().getPackageName();
		// Stays empty for any package other than the three listed, so callers get "" rather than
		// an error.
		String strHomePage = "";
		if (packageName.equals("com.zaldevel.compere"))
		{ strHomePage= "http://app1.example/";}
		else if (packageName.equals("com.zaldevel.zuowen"))
		{ strHomePage= "http://app2.example/";}
		else if (packageName.equals("com.zaldevel.putong"))
		{ strHomePage= "http://app3.example/";}
		return strHomePage;
	}

	//获取服务器中Appid
	public static String getServerAppID() {
		String packageName = BaseApplication.getInstance().getApplicationContext().getPackageName();
		// Numeric id kept as a String, returned as written.
		String strServerAppID = "";
		if (packageName.equals("com.zaldevel.compere"))
		{ strServerAppID= "900001";}
		else if (packageName.equals("com.zaldevel.zuowen"))
		{ strServerAppID= "900002";}
		else if (packageName.equals("com.zaldevel.putong"))
		{ strServerAppID= "900003";}
		return strServerAppID;
	}
	//获取数据库名称
	public static String getDatabaseName() {
		// The file name follows the package, e.g. "com.zaldevel.zuowen" gives "zuowen.db", so each
		// variant uses its own database file.
		String packageName = BaseApplication.getInstance().getApplicationContext().getPackageName();
		String strDBName = "";
		if (packageName.equals("com.zaldevel.compere"))
		{ strDBName= "compere.db";}
		else if (packageName.equals("com.zaldevel.zuowen"))
		{ strDBName= "zuowen.db";}
		else if (packageName.equals("com.zaldevel.putong"))
		{ strDBName= "putong.db";}
		return strDBName;
	}
	//OSS根目录名称
	public static String getOssRootDir() {
		String packageName = BaseApplication.getInstance().getApplicationContext().getPackageName();
		// Folder name only, with no slash, e.g. "Zhuchi" for the compere package.
		String strOssDir = "";
		if (packageName.equals("com.zaldevel.compere"))
		{ strOssDir= "Zhuchi";}
		else if (packageName.equals("com.zaldevel.zuowen"))
		{ strOssDir= "Zuowen";}
		else if (packageName.equals("com.zaldevel.putong"))
		{ strOssDir= "Putong";}
		return strOssDir;
	}
	//获取from包头
	public static String getFromPrefix() {
		String packageName = BaseApplication.getInstance().getApplicationContext().getPackageName();
		String strFromPrefix = "";
		if (packageName.equals("com.zaldevel.compere"))
		{ strFromPrefix= "zcren";}
		else if (packageName.equals("com.zaldevel.zuowen"))
		{ strFromPrefix= "zuowen";}
		else if (packageName.equals("com.zaldevel.putong"))
		{ strFromPrefix= "putong";}
		return strFromPrefix;
	}
	//获取App对应的转码卡appid
	public static String getAppZhuanID() {
		String packageName = BaseApplication.getInstance().getApplicationContext().getPackageName();
		// Values are not unique per app: the zuowen and putong packages both return "8".
		String strZhuanAppID = "";
		if (packageName.equals("com.zaldevel.compere"))
		{ strZhuanAppID= "3";}
		else if (packageName.equals("com.zaldevel.zuowen"))
		{ strZhuanAppID= "8";}
		else if (packageName.equals("com.zaldevel.putong"))
		{ strZhuanAppID= "8";}
		return strZhuanAppID;
	}
	//获取App对应微信分享的appid
	public static String getAppWxAppID() {
		String packageName = BaseApplication.getInstance().getApplicationContext().getPackageName();
		String strAppID = "";
		if (packageName.equals("com.zaldevel.compere"))
		{ strAppID= "YOUR_WX_APP_ID_COMPERE";}
		else if (packageName.equals("com.zaldevel.zuowen"))
		{ strAppID= "YOUR_WX_APP_ID_ZUOWEN";}
		else if (packageName.equals("com.zaldevel.putong"))
		{ strAppID= "YOUR_WX_APP_ID_PUTONG";}
		return strAppID;
	}
}
