/*
 * Holds this app's own constants on top of BaseConstants: its identifiers, and the server URLs it
 * calls, each built once at class load by appending a path to the inherited App_HomePage. Entries
 * containing %s are format templates, and callers must supply their values in the order the
 * placeholders appear.
 */
package app.calverio;

import com.zaldevel.baseclass.BaseConstants;

public class AppConstants extends BaseConstants {
	public static final String AppPayID = "2";
	//自定义以下常量
	public static final String URLPrefix="Zuowen";
	public static final String AppPrefix="zuowen";
	public static final String AppMarket="z-xiaomi";
	public static final String MuiscDir="Muisc";//本app音乐目录名
	//---Url地址参数
	public  static final String App_AppComUrl= App_HomePage +"indexrun.php?s=/AppCom/Api";
	public  static final String App_AppOprUrl= App_HomePage +"indexrun.php?s=/AppSaas/Api";
	/**
	 * Resolves to the same endpoint as App_AppComUrl.
	 */
	public  static final String App_AppPayUrl= App_HomePage +"indexrun.php?s=/AppCom/Api";	
	
	public  static final String App_ShownewsUrl= App_HomePage+"indexrun.php?s=/AppCom/Index/ShowNews.html&pid=%s";
	public  static final String App_DaySignUrl= App_HomePage+"indexrun.php?s=/AppCom/Index/SignList.html&userid=%s";
	/**
	 * AppPrefix is fixed into the URL at class load, so only pid is left for the caller to fill.
	 */
	public  static final String App_ShareUserUrl= App_HomePage+"indexrun.php?s=/AppCom/Index/ShareAppUrl.html&appname="+AppPrefix+"&pid=%s";
	public  static final String App_ShareImageUrl= App_HomePage+"BSkin/AppRes/images/"+AppPrefix+"/sharelogo.png";
	/**
	 * The two placeholders take userid first and then marketver.
	 */
	public  static final String App_JiaochenUrl= App_HomePage+"indexrun.php?s=/AppCom/Course/AppCourse.html&showtype=2&appname="+AppPrefix+"&userid=%s&marketver=%s";
	// 参数: userid, vername, thelabel, marketver
	public  static final String App_MainUrl= App_HomePage+"indexrun.php?s=/AppSaas/"+URLPrefix+"/LoadApp.html&userid=%s&vername=%s&thelabel=%s&marketver=%s";
}
