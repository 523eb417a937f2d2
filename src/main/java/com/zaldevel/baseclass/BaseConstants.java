/*
 * Holds the app's shared constants: result and message codes, file name parts, recording settings,
 * broadcast actions, activity request codes and the customer-service account. The last group is
 * filled at class load from BaseConstantsFunClass rather than written in.
 */
package com.zaldevel.baseclass;

public class BaseConstants {

	/**
	 * 基本表示
	 */
	public static final int Return_Failure = 0;
	/**
	 * BootCacheHandler deletes a queued row only when this code comes back; Msg_Http_ReturnError
	 * keeps it.
	 */
	public static final int Return_Succeed = 1;

	public static final int Msg_Http_TextError = -2;
	public static final int Msg_Http_NetError = -1;   // 网络不成功
	public static final int Msg_Http_NoError = -3;    // 请求成功
	public static final int Msg_Http_ReturnError = -4;    // 请求成功但服务端返回失败

	/**
	 * 基本文件夹
	 */
	public static final String File_Mp3 = "mp3";
	public static final String File_Small = "small_";
	public static final String File_Bjpg = "jpg";
	public static final String File_Sjpg_ = "jpg_";
	public static final String File_Raw = "raw";
	public static final String FriendHeads="ImageHead";

	/**
	 * 参数
	 */
	public static final int DATABSE_VERSION = 70;

	public static final int WELCOME_RESULT = 102;

	/**
	 * 录音参数
	 */
	public static final int RECORD_RATE = 16000;
	/**
	 * The inline comment lists 32, 64, 96 and 128 as the values this setting can take.
	 */
	public static final int RECORD_BITRATE = 128;     // 32,64,96,128
	public static final int RECORD_NUM_CHANNELS = 1; // (1,2)
	public static final String MuiscDir = "Muisc";

	/**
	 * 广播事件
	 */
	public static final String Broadcast_BootAppCache = "android.intent.action.bootAppCache";
	/**
	 * Sent by both SaveLoginInfo and ClearLoginInfo, so one receiver handles login and logout.
	 */
	public static final String Broadcast_Updateuser = "android.intent.action.UpdateUser";
	public static final String Broadcast_Applogin = "android.intent.action.AppLogin";  
	public static final String Broadcast_AppWarn_Lookme = "android.intent.action.AwLookme";
		
	
    /**************************************  程序相关   ********************************************/
    public static final int Activity_Result_SelectPic_Tack=10001;   
    /**
     * The take, pick and crop request codes all differ, so one result handler can tell the three
     * flows apart.
     */
    public static final int Activity_Result_SelectPic_Pick=20001;
    public static final int Activity_Result_SelectPic_Crop=30001;
    
    
    /***************************************  客服相关 ******************************************/
    public static final  String IMKF_ID = "100001";
    public static final  String IMKF_Name = "官方客服";
	
	
	/**************************************  通用参数   ********************************************/
    public static final String App_HomePage=BaseConstantsFunClass.getHomePage();
    /**
     * These are method calls, not compile-time constants, so each value is computed once when
     * BaseConstants is first loaded and then read at runtime.
     */
    public static final String App_FromPrefix=BaseConstantsFunClass.getFromPrefix();
	public static final String ServerAppID=BaseConstantsFunClass.getServerAppID();
	public static final String App_WxAppID=BaseConstantsFunClass.getAppWxAppID();
	public static final String App_ZhuanID=BaseConstantsFunClass.getAppZhuanID();
	public static final String DATABSE_NAME=BaseConstantsFunClass.getDatabaseName();

}
