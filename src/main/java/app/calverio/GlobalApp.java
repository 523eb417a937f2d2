/*
 * The application object, which stores itself as a static instance when the app starts, then
 * creates the database tables and resumes uploading cached rows. It also turns values saved in the
 * shared-preferences file into the short strings other code sends to the server: a school-level
 * code, a membership status and a market-plus-version label.
 */
package app.calverio;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commutils.CommFunClass;

import data.database.InitDBUtil;

public class GlobalApp extends BaseApplication {
	// 单例实例
	private static GlobalApp mInstance;

	// 获取GlobalApp实例
	public static GlobalApp getGlobalApp() {
		// Returns null until onCreate has run.
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		// 先建好所有的表（DBUtil 的也在内），再接着上传上次没有传完的缓存行
		InitDBUtil.getInstance(this).initDB();
		toRequestBootCache();
	}	

	public String getTheLabel(){
		// Defaults to primary school, and is also what a failed preferences read returns.
		String thelabel = "1"; //1小学 2初一至初三 3高一至高三			
		try {
			SharedPreferences shareLoadusr =  this.getSharedPreferences(Share_AppConfig_Tag,Share_Mode);
			thelabel = shareLoadusr.getString(Share_AppConfig_TheLabel, "");
			
			// A missing or empty entry maps to "1" and a grade name maps to its level, e.g. "初二"
			// becomes "2"; any other stored text is returned unchanged.
			if(CommFunClass.IsEmpty(thelabel)) {
				thelabel="1";
			} else if(thelabel.equals("一年级") || thelabel.equals("二年级") || thelabel.equals("三年级") ||
	        			thelabel.equals("四年级") || thelabel.equals("五年级") || thelabel.equals("六年级")) {
				thelabel="1";
			} else if(thelabel.equals("初一") || thelabel.equals("初二") || thelabel.equals("初三")) {
	        	thelabel="2";//初中
	        } else if(thelabel.equals("高一") || thelabel.equals("高二") || thelabel.equals("高三")) {
	        	thelabel="3";//高中
	        } 
			
		} catch(Exception ex) {
		}	
		return thelabel;
	}   
	
	public String ifMember(){
		try {
			SharedPreferences shareLoadusr =  this.getSharedPreferences(Share_AppConfig_Tag,Share_Mode);
			String sysid = shareLoadusr.getString("Map_Share_AppConfig_SysID", "");
			String userrank = shareLoadusr.getString("Map_Share_AppConfig_UserRank", "");
			String theissue = shareLoadusr.getString("Map_Share_AppConfig_TheIssue", "I");
			
			// "T" yields YesMember even when no user is logged in; a missing entry defaults to "I"
			// and falls through to the login checks.
			if (theissue.equals("T")) {
				return "YesMember";
			} else {
				if (TextUtils.isEmpty(sysid)) {
					return "NoLogin";
				} else if (sysid.equals("0")) {
					return "NoLogin";
				} else if (userrank.equals("1")){
					return "NoMember";
				} else {
					return "YesMember";
				}
			}
	
		}catch(Exception ex) {
			// Any failure while reading is reported as not logged in.
			return "NoLogin";
		}
		
	}
	public String getMarketver(){
		try{
			// The result has the form "z-xiaomi-" followed by the version name, or an empty string
			// if that lookup throws.
			return AppConstants.AppMarket + "-" + CommFunClass.getAppVerName(this,this.getPackageName());
		}catch (Exception e){
			return "";
		}
	}
}
