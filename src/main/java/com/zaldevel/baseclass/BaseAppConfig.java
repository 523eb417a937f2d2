/*
 * Plain mutable holder for app settings and the logged-in user's profile. Each private field has
 * one getter and one setter that store and return the value unchanged, with no validation, copying
 * or persistence here. Fields that are never set stay null, false or 0, so readers must handle
 * those defaults.
 */
package com.zaldevel.baseclass;

/**
 * 由BaseApplication.GetBaseAppConfig从本地配置读出的应用与登录用户信息
 */
public class BaseAppConfig {

	// 引导相关
	private String Guolv;
	private String Welcome;
	/**
	 * False until set, since a boolean field defaults to false.
	 */
	private boolean OpenGuide;

	// 登录相关
	private String LoginID;
	/**
	 * The only numeric field; it reads 0 until set.
	 */
	private int AppPingjia;

	// 用户基本信息
	private String SysID;
	/**
	 * Kept as text although it is an ID, so callers compare strings.
	 */
	private String UserName;
	private String RealName;
	private String UserRank;
	/**
	 * Held as raw text, with no date parsing here.
	 */
	private String Birthday;
	private String Sex;
	private String TheLabel;
	private String TheIssue;
	private String CityID;
	private String HeadImgUrl;
	/**
	 * A string, not a flag, so its values are whatever the loader wrote.
	 */
	private String IMState;
	private String IMPassword;

	public String getGuolv() {
		return Guolv;
	}

	public void setGuolv(String guolv) {
		Guolv = guolv;
	}

	public String getWelcome() {
		return Welcome;
	}

	public void setWelcome(String welcome) {
		Welcome = welcome;
	}

	public boolean isOpenGuide() {
		return OpenGuide;
	}

	public void setOpenGuide(boolean openGuide) {
		OpenGuide = openGuide;
	}

	public String getLoginID() {
		return LoginID;
	}

	public void setLoginID(String loginID) {
		LoginID = loginID;
	}

	public int getAppPingjia() {
		return AppPingjia;
	}

	public void setAppPingjia(int appPingjia) {
		AppPingjia = appPingjia;
	}

	public String getSysID() {
		return SysID;
	}

	public void setSysID(String sysID) {
		SysID = sysID;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getRealName() {
		return RealName;
	}

	public void setRealName(String realName) {
		RealName = realName;
	}

	public String getUserRank() {
		return UserRank;
	}

	public void setUserRank(String userRank) {
		UserRank = userRank;
	}

	public String getBirthday() {
		return Birthday;
	}

	public void setBirthday(String birthday) {
		Birthday = birthday;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public String getTheLabel() {
		return TheLabel;
	}

	public void setTheLabel(String theLabel) {
		TheLabel = theLabel;
	}

	public String getTheIssue() {
		return TheIssue;
	}

	public void setTheIssue(String theIssue) {
		TheIssue = theIssue;
	}

	public String getCityID() {
		return CityID;
	}

	public void setCityID(String cityID) {
		CityID = cityID;
	}

	public String getHeadImgUrl() {
		return HeadImgUrl;
	}

	public void setHeadImgUrl(String headImgUrl) {
		HeadImgUrl = headImgUrl;
	}

	public String getIMState() {
		return IMState;
	}

	public void setIMState(String iMState) {
		IMState = iMState;
	}

	public String getIMPassword() {
		return IMPassword;
	}

	/**
	 * Assigned directly, so a null argument clears the stored value.
	 */
	public void setIMPassword(String iMPassword) {
		IMPassword = iMPassword;
	}
}
