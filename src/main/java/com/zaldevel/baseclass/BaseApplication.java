/*
 * Runs app-wide setup when the process starts and acts as the shared store for the user's profile,
 * guide flags and rating count, all kept in one SharedPreferences file. onCreate publishes the
 * instance, picks a storage directory and builds the handler that drives the upload queue. Other
 * code reads settings through GetBaseAppConfig, writes them through the Save methods, and tracks
 * open activities so exitApp can finish them all. toRequestBootCache works through queued rows
 * from BootAppCacheDBUtil one at a time: a worker thread uploads or deletes a file on OSS and
 * posts the request, then BootCacheHandler removes the row on success and starts the next while
 * rows remain.
 */
package com.zaldevel.baseclass;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.FormHelper;
import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.commutils.SerializableLocation;
import com.zaldevel.database.BootAppCacheDBUtil;
import com.zaldevel.database.CitysDBUtil;
import com.zaldevel.xmlparser.XmlGetRegAppLogin;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

@SuppressLint("InlinedApi")
public class BaseApplication extends Application {

	// 手机信息
	public static  CommFunClass.PhoneInfo  phoneinfo;
	
	/**
	 * 公共文件存储目录
	 */
	public static String SDcardCommDir;

	// Map存储Tag
	public static String Share_AppConfig_Tag = "appconfig_preferences";
	// Map存储模式
	public static int Share_Mode = Context.MODE_PRIVATE;


	/**
	 * 引导相关
	 */
	public final static String Share_AppConfig_Guolv = "Map_Share_AppConfig_Guolv";
	public final static String Share_AppConfig_Welcome = "Map_Share_AppConfig_Welcome";
	public final static String Share_AppConfig_IfOpenGuide = "Map_Share_AppConfig_IfOpenGuide";

	/**
	 * 登录相关
	 */
	public final static String Share_AppConfig_LoginId = "Map_Share_AppConfig_LoginId";
	public final static String Share_AppConfig_AppPingjia = "Map_Share_AppConfig_AppPingjia";

	/**
	 * 用户基本信息
	 */
	public final static String Share_AppConfig_SysID = "Map_Share_AppConfig_SysID";
	public final static String Share_AppConfig_UserName = "Map_Share_AppConfig_UserName";
	public final static String Share_AppConfig_RealName = "Map_Share_AppConfig_RealName";
	public final static String Share_AppConfig_UserRank = "Map_Share_AppConfig_UserRank";
	public final static String Share_AppConfig_Birthday = "Map_Share_AppConfig_Birthday";
	public final static String Share_AppConfig_Sex = "Map_Share_AppConfig_Sex";
	public final static String Share_AppConfig_TheLabel = "Map_Share_AppConfig_TheLabel";
	public final static String Share_AppConfig_TheIssue = "Map_Share_AppConfig_TheIssue";
	public final static String Share_AppConfig_City = "Map_Share_AppConfig_City";
	public final static String Share_AppConfig_HeadImage = "Map_Share_AppConfig_HeadImage";
	public final static String Share_AppConfig_IMState = "Map_Share_AppConfig_IMState";
	public final static String Share_AppConfig_IMPassword = "Map_Share_AppConfig_IMPassword";


	/**
	 * Built by initHandler inside onCreate; toRequestBootCache sends its results here, so it must
	 * not be called before onCreate has run.
	 */
	private HttpHandler BootCacheHandler = null;
	/**
	 * Set once in onCreate; getInstance returns null before that.
	 */
	private static BaseApplication mInstance;

	public static BaseApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Assigned first because initHandler's callback and toRequestBootCache look the database
		// up through mInstance.
		mInstance = this;
		
		// Collected once at startup and shared through the static field.
		phoneinfo=CommFunClass.getPhoneinfo(BaseApplication.this);

		// 初始化启动缓存的handler
		initHandler();

		// 文件保存
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			String packageName = getApplicationContext().getPackageName();
			// The external path is the storage root plus the package name, for example
			// "<root>/com.example.app".
			String tempPath = Environment.getExternalStorageDirectory().getPath()
					+ "/" + packageName;
			File file = new File(tempPath);
			if (!file.exists()) {
				// If mkdirs fails, SDcardCommDir is left unset and the IsEmpty check below falls
				// back to internal storage.
				if (file.mkdirs()) {
					SDcardCommDir = file.getAbsolutePath();
				}
			} else {
				SDcardCommDir = file.getAbsolutePath();
			}

			// This covers a failed directory creation while the card is mounted; with no card
			// mounted the else branch picks internal storage directly.
			if (CommFunClass.IsEmpty(SDcardCommDir)) {
				SDcardCommDir = getApplicationContext().getFilesDir()
						.getAbsolutePath();
			}

		} else {
			SDcardCommDir = getApplicationContext().getFilesDir()
					.getAbsolutePath();
		}

		// Read once at startup into the static MobileNetState field.
		MobileNetState=NetworkUtils.getCurrentNetInfo();	
		
	}
	

	/**
	 * 启动缓存请求结果处理
	 */
	private void  initHandler()
	{
		// Each queued upload result lands here as a result code plus the row's SysID, and both
		// callbacks restart toRequestBootCache while rows remain, so the queue drains one row per
		// round trip.
		BootCacheHandler = new HttpHandler(new HandlerCallback() {
			@Override
			public void mHandlerSuccess(Object object, int resultCode) {
				// Only Return_Succeed deletes the row; any other code just logs, so the row stays
				// in the table and can be fetched again.
				if (resultCode == BaseConstants.Return_Succeed) {
					String sysId = (String) object;
					BootAppCacheDBUtil.getInstance(mInstance).delete(sysId);
				} else {
					CommFunClass.LogE("NOSUCCESS");
				}

				// The next round is started from the handler, not the worker thread, which keeps
				// uploads strictly sequential.
				if (BootAppCacheDBUtil.getInstance(mInstance).getCount() > 0) {
					toRequestBootCache();
				}
			}

			@Override
			public void mHandlerFair(boolean isNetError) {
				// A failure carries no SysID, so no row is deleted here; the queue simply moves on
				// if rows remain.
				if (BootAppCacheDBUtil.getInstance(mInstance).getCount() > 0) {
					toRequestBootCache();
				}
			}
		});
	}

	/*********************************** 相关BaseAppConfig的方法 *******************************************/
	/**
	 * 发送请求相关的基类参数
	 */
	public BaseAppConfig GetBaseAppConfig() {
		BaseAppConfig baseconfig = new BaseAppConfig();
		try {
			// Set before the reads so the result still holds "0" (logged out) if reading the
			// preferences throws.
			baseconfig.setSysID("0");

			SharedPreferences multiprefs = BaseApplication.this
					.getSharedPreferences(Share_AppConfig_Tag, Share_Mode);

			baseconfig.setGuolv(multiprefs.getString(Share_AppConfig_Guolv,""));
			baseconfig.setWelcome(multiprefs.getString(Share_AppConfig_Welcome,""));
			baseconfig.setOpenGuide(multiprefs.getBoolean(Share_AppConfig_IfOpenGuide, false));

			baseconfig.setLoginID(multiprefs.getString(Share_AppConfig_LoginId, ""));
			baseconfig.setAppPingjia(multiprefs.getInt(Share_AppConfig_AppPingjia, 0));

			baseconfig.setSysID(multiprefs.getString(Share_AppConfig_SysID, "0"));
			baseconfig.setUserName(multiprefs.getString(Share_AppConfig_UserName, ""));
			baseconfig.setRealName(multiprefs.getString(Share_AppConfig_RealName, ""));
			baseconfig.setUserRank(multiprefs.getString(Share_AppConfig_UserRank, ""));
			baseconfig.setBirthday(multiprefs.getString(Share_AppConfig_Birthday, ""));
			baseconfig.setSex(multiprefs.getString(Share_AppConfig_Sex, ""));
			baseconfig.setTheLabel(multiprefs.getString(Share_AppConfig_TheLabel,""));
			// Defaults to "T"; SaveLoginInfo fills this key from the login reply's AppVer field.
			baseconfig.setTheIssue(multiprefs.getString(Share_AppConfig_TheIssue, "T"));
			baseconfig.setCityID(multiprefs.getString(Share_AppConfig_City, ""));
			baseconfig.setHeadImgUrl(multiprefs.getString(Share_AppConfig_HeadImage, ""));
			// Always "0" here; the IMState value that SaveLoginInfo stores is not read back.
			baseconfig.setIMState("0");

			baseconfig.setIMPassword(multiprefs.getString(Share_AppConfig_IMPassword, ""));
		} catch (Exception e) {
		}

		// On an exception the fields read so far are kept and the rest stay at BaseAppConfig's own
		// defaults.
		return baseconfig;
	}

	
	//保存登陆信息
	public void SaveLoginInfo(XmlGetRegAppLogin regXml, String logid) {
		try {
			SharedPreferences  multiprefs=BaseApplication.this.getSharedPreferences(Share_AppConfig_Tag, Share_Mode);
			
			// Each key is written and committed on its own, so if a later line throws (for example
			// on a null regXml), the keys already written stay saved and no broadcast is sent.
			multiprefs.edit().putString(Share_AppConfig_LoginId, logid).commit();
			multiprefs.edit().putString(Share_AppConfig_SysID, regXml.SysID).commit();
			multiprefs.edit().putString(Share_AppConfig_UserName, regXml.UserName).commit();
			multiprefs.edit().putString(Share_AppConfig_RealName, regXml.RealName).commit();
			multiprefs.edit().putString(Share_AppConfig_UserRank, regXml.UserRank).commit();
			multiprefs.edit().putString(Share_AppConfig_Birthday, regXml.Birthday).commit();
			multiprefs.edit().putString(Share_AppConfig_Sex, regXml.Sex).commit();
			multiprefs.edit().putString(Share_AppConfig_TheLabel, regXml.TheLabel).commit();
			multiprefs.edit().putString(Share_AppConfig_TheIssue, regXml.AppVer).commit();
			multiprefs.edit().putString(Share_AppConfig_City, regXml.CityID).commit();
			multiprefs.edit().putString(Share_AppConfig_HeadImage,regXml.HeadImgUrl).commit();
			multiprefs.edit().putString(Share_AppConfig_IMState, regXml.IMState).commit();
			multiprefs.edit().putString(Share_AppConfig_IMPassword, regXml.IMPassword).commit();
						
			// Sent only after every key has been written, so listeners see the complete new
			// profile.
			sendBroadcast(new Intent(BaseConstants.Broadcast_Updateuser));  //发送登陆广播			 		
			
		} catch (Exception e) {
		}
	}

	//清除登陆信息
	public void ClearLoginInfo()
	{		
		SharedPreferences  multiprefs=BaseApplication.this.getSharedPreferences(Share_AppConfig_Tag, Share_Mode);		
		// ifLogin treats "0" as logged out. The login id, head image, TheIssue, IM keys and rating
		// count are not reset here.
		multiprefs.edit().putString(Share_AppConfig_SysID, "0").commit();
		multiprefs.edit().putString(Share_AppConfig_UserName, "").commit();
		multiprefs.edit().putString(Share_AppConfig_RealName, "").commit();
		multiprefs.edit().putString(Share_AppConfig_UserRank, "").commit();
		multiprefs.edit().putString(Share_AppConfig_Birthday, "").commit();
		multiprefs.edit().putString(Share_AppConfig_Sex, "").commit();
		multiprefs.edit().putString(Share_AppConfig_TheLabel,"").commit();
		multiprefs.edit().putString(Share_AppConfig_City, "").commit();
		
		// The same action as on login; receivers must re-read the preferences to tell login from
		// logout.
		sendBroadcast(new Intent(BaseConstants.Broadcast_Updateuser));  //发送退出广播
	}

	
	//保存跳转引导
	public void SaveGuolv(String s) {
		SharedPreferences  multiprefs=BaseApplication.this.getSharedPreferences(Share_AppConfig_Tag, Share_Mode);
		// Read back through GetBaseAppConfig().getGuolv().
		multiprefs.edit().putString(Share_AppConfig_Guolv, s).commit();
	}
	
	//保存欢迎界面
	public void SaveWelcome(String s)
	{
		SharedPreferences  multiprefs=BaseApplication.this.getSharedPreferences(Share_AppConfig_Tag, Share_Mode);
		multiprefs.edit().putString(Share_AppConfig_Welcome, s).commit();
	}
	
	//保存是否引导
	public void SaveIfOpenGuide(boolean b)
	{
		SharedPreferences  multiprefs=BaseApplication.this.getSharedPreferences(Share_AppConfig_Tag, Share_Mode);
		// Read back through GetBaseAppConfig(); defaults to false when never saved.
		multiprefs.edit().putBoolean(Share_AppConfig_IfOpenGuide, b).commit();
	}
		

	//保存用户等级
	public void SaveUserRank(String s) {
		SharedPreferences  multiprefs=BaseApplication.this.getSharedPreferences(Share_AppConfig_Tag, Share_Mode);
		// Overwrites only the rank; the other profile fields are left as they are.
		multiprefs.edit().putString(Share_AppConfig_UserRank, s).commit();
	}

	
	//保存用户登陆评价次数
	public void SaveAppPingjia() {
		SharedPreferences  multiprefs=BaseApplication.this.getSharedPreferences(Share_AppConfig_Tag, Share_Mode);
		// Read, add one, write: a stored 4 becomes 5. Two calls at the same moment can both read 4
		// and store 5.
		multiprefs.edit().putInt(Share_AppConfig_AppPingjia, getAppPingjia() + 1).commit();
	}

	public int getAppPingjia() {
		try {
			SharedPreferences  multiprefs=BaseApplication.this.getSharedPreferences(Share_AppConfig_Tag, Share_Mode);
			return multiprefs.getInt(Share_AppConfig_AppPingjia, 0);
		} catch (Exception e) {
			return 0;
		}
	}

	public boolean ifAppPingjia() {
		try {
			int pingjiaCount = getAppPingjia();
			// True only at exactly 5. At 6 or later it is false again, so the prompt fires once as
			// the counter passes 5.
			if (pingjiaCount == 5) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	//用户登陆情况
	public boolean ifLogin()
	{	
		try {
			SharedPreferences multiprefs = BaseApplication.this.getSharedPreferences(Share_AppConfig_Tag, Share_Mode);
			// Both a missing key (empty default) and the "0" written by ClearLoginInfo count as
			// logged out.
			String id = multiprefs.getString(Share_AppConfig_SysID, "");
			
			if(TextUtils.isEmpty(id))
				return false;
			
			if (id.equals("0"))
			{
				return false;
			}
			else {
				return true;
			}

		} catch (Exception e) {
			return false;
		}
	}

	//跳转编辑
	public boolean OpenEditInfo()
	{
		try {
			
			boolean infoIncomplete=true;
			
			SharedPreferences  multiprefs=BaseApplication.this.getSharedPreferences(Share_AppConfig_Tag, Share_Mode);
		
			String uname=multiprefs.getString(Share_AppConfig_UserName, "");// 用户名
			String headimg=multiprefs.getString(Share_AppConfig_HeadImage,"");// 用户头像
							
			// Only the first missing item gets a toast: head image first, then nickname. The
			// placeholder name "请您修改名称" counts as unset.
			if(CommFunClass.IsEmpty(headimg)){
				CommFunClass.showLongToast("请设置你的头像");
			}
			else if(CommFunClass.IsEmpty(uname)||uname.equals("请您修改名称"))
			{
				CommFunClass.showLongToast("请设置你的昵称");
			}
			else
			{
				infoIncomplete=false;
			}
					
			if(infoIncomplete)
			{
				// Opens the editor with the application instance as the context whenever either
				// field is missing.
				FormHelper.OpenEditUserInfo(getInstance());
			}
			
			// True means the profile was incomplete and the editor was opened. An exception
			// returns false, as if nothing were missing.
			return infoIncomplete;
		} catch (Exception e) {
			return false;
		}		
	}
	
	//检查编辑资料
	public boolean IfEditInfo()
	{
		try {
			
			boolean infoIncomplete=true;  
			
			SharedPreferences  multiprefs=BaseApplication.this.getSharedPreferences(Share_AppConfig_Tag, Share_Mode);
			
			String sex=multiprefs.getString(Share_AppConfig_Sex, "");
			String birthday=multiprefs.getString(Share_AppConfig_Birthday, "");
			String city=multiprefs.getString(Share_AppConfig_City, "");
			
			// Checked in order sex, birthday, city, with one toast for the first gap; unlike
			// OpenEditInfo, this method never opens the editor.
			if(CommFunClass.IsEmpty(sex)){
				CommFunClass.showLongToast("请设置你的性别");
			}
			else if(CommFunClass.IsEmpty(birthday))
			{
				CommFunClass.showLongToast("请设置你的生日");
			}
			else if(CommFunClass.IsEmpty(city))
			{
				CommFunClass.showLongToast("请设置所属城市");
			}
			else
			{
				infoIncomplete=false;
			}
					
			// Returns true when a field is missing; any exception counts as complete.
			return infoIncomplete;
		} catch (Exception e) {
			return false;
		}
	}
	
	/*********************************** 退出应用程序 *******************************************/

	private List<Activity> ActivityList = new ArrayList<Activity>();

	public void addActivity(Activity activity) {
		try {
			// Each activity leaves the list again when it is destroyed (removeActivity).
			ActivityList.add(activity);
		} catch (Exception e) {
		}
	}

	public void removeActivity(Activity activity) {
		// Must be called when an activity goes away, otherwise exitApp would call finish on it
		// again.
		ActivityList.remove(activity);
	}

	public void exitApp(Context context) {
		try {
			// Finishes every tracked activity and skips null entries; the context argument plays
			// no part.
			for (Activity acti : ActivityList) {
				if (acti != null) {
					acti.finish();
				}
			}

			// Ends the process right after the finish calls, so nothing runs after this line.
			System.exit(0);

		} catch (Exception ex) {
		}
	}

	
	/*********************************** 网络状态 *******************************************/
	//手机网络变化
	public static int MobileNetState;
	
	
	/*********************************** 获取当前的定位 *******************************************/

	// 定位数据
	public SerializableLocation currentLocation = new SerializableLocation();

	/**
	 * Callback that copies a location fix into currentLocation, overwriting the previous values in
	 * place.
	 */
	public GetLocationInterface getLocationData = new GetLocationInterface() {
		@Override
		public void onGetBaiduLoc(double latitude, double longitude,
				String notes, String cityname,String Address) {

			// With no city name, the location resets to zero coordinates and placeholder city
			// values.
			if (CommFunClass.IsEmpty(cityname)) {

				// 位置信息
				currentLocation.setLatitude(0);
				currentLocation.setLongitude(0);
				currentLocation.setLongName("未知城市");
				currentLocation.setAddress("未知地址");
				// 所在城市相关信息
				currentLocation.setCityNo("100000");
				currentLocation.setShortName("未知");
				
			} else {

				// 位置信息
				currentLocation.setLatitude(latitude);
				currentLocation.setLongitude(longitude);
				currentLocation.setLongName(cityname);
				currentLocation.setAddress(Address);

				// The city number and short name come from the local city table, matched on the
				// full city name.
				Map<String, ?> cityItem = CitysDBUtil.getInstance(
						BaseApplication.this).getByCityName(cityname);
				// With no matching city, the coordinates and address are updated but the city
				// number and short name keep their earlier values.
				if (cityItem != null) {
					// 所在城市相关信息
					currentLocation.setCityNo(cityItem.get("ID").toString());
					currentLocation.setShortName(cityItem.get("SHORTNAME")
							.toString());
				}
				
			}

			// Stamped in both branches, so the time marks the last callback, not the last valid
			// fix.
			currentLocation.setLastupdatetime(new Date());
		}
	};

	
	
	
	
	/**
	 * 设置启动数据
	 */
	public void toRequestBootCache() {
		// Fetches a single queued row; null means the queue is empty and the chain of calls stops
		// here.
		final Map<String, ?> map = BootAppCacheDBUtil.getInstance(mInstance)
				.get();

		if (map != null) {
			// Network and OSS calls must stay off the main thread, so each round runs on a new
			// thread.
			new Thread() {
				@Override
				public void run() {
					final String SysID = (String) map.get("SysID");
					String RequestXml = (String) map.get("RequestXml");
					String RequestUrl = (String) map.get("RequestUrl");
					String FileUrl = (String) map.get("FileUrl");
					String OssFileUrl = (String) map.get("OssFileUrl");
					// Unboxed straight from the map, so the row must hold an Integer under
					// IsDelFile.
					int IsDelFile = (Integer) map.get("IsDelFile");
					String RelateType = (String) map.get("RelateType");

					// The row is marked through update before any network work starts.
					BootAppCacheDBUtil.getInstance(mInstance).update(SysID);
					
					try {
						// 上传OSS
						int errorCode = BaseConstants.Msg_Http_ReturnError;

						// Three cases: a file plus IsDelFile 1 deletes the OSS object, a file
						// alone uploads it, and no file sends only the request.
						if (FileUrl != null && !"".equals(FileUrl)) {
							OssHelper ossHelper = OssHelper.getOssHelper();
							OSSFile file = ossHelper.getOSSService().getOssFile(
									ossHelper.getBucket(),
									OssHelper.appRootDir + "/" + OssFileUrl);
							// 开始上传
							if (IsDelFile == 1) {
								// If the delete throws, the outer catch starts the next round
								// without sending a result for this row.
								file.delete();
								// Deletion counts as success unless the follow-up request fails
								// or answers with another code.
								errorCode = BaseConstants.Return_Succeed;
								if (RequestXml != null
										&& !"".equals(RequestXml)) {
									try {
										// The XML is appended to the URL itself, and the POST
										// carries no body.
										URL url = new URL(RequestUrl
												+ RequestXml);
										HttpURLConnection con = (HttpURLConnection) url
												.openConnection();
										con.setRequestMethod("POST");
										con.setRequestProperty("contentType",
												"utf-8");
										// The read timeout is 60000 ms, i.e. 60 seconds.
										con.setReadTimeout(60000);
										int resultCode = con.getResponseCode();
										if (resultCode == HttpURLConnection.HTTP_OK) {
											errorCode = BaseConstants.Return_Succeed;
										} else {
											errorCode = BaseConstants.Msg_Http_ReturnError;
										}
									} catch (Exception ex) {
										errorCode = BaseConstants.Msg_Http_ReturnError;
										ex.printStackTrace();
									}
								}
								// The result goes through the handler even when there was no
								// follow-up request, which is what lets the queue advance.
								Message msg = BootCacheHandler.obtainMessage();
								msg.what = errorCode;
								msg.obj = SysID;
								BootCacheHandler.sendMessage(msg);
							} else {
								String contentType = "file/*";
								if (RelateType.equals("Image")) {
									contentType = "image/*";
									BitmapUtil.zipUploadImage(FileUrl);
								}
								file.setUploadFilePath(FileUrl,contentType);
								// MD5 checking is switched on before the upload starts.
								file.enableUploadCheckMd5sum();
								// The upload runs in the background, so this worker thread ends
								// here and the result arrives later through the callbacks.
								file.uploadInBackground(new SaveCallback() {
									@Override
									public void onSuccess(String objectKey) {
										// A successful upload with no RequestXml counts as success
										// for the row.
										int errorCode = BaseConstants.Return_Succeed;
										if (RequestXml != null
												&& !"".equals(RequestXml)) {
											try {
												URL url = new URL(RequestUrl
														+ RequestXml);
												HttpURLConnection con = (HttpURLConnection) url
														.openConnection();
												con.setRequestMethod("POST");
												con.setRequestProperty(
														"contentType", "utf-8");
												con.setReadTimeout(60000);
												int resultCode = con
														.getResponseCode();
												if (resultCode == HttpURLConnection.HTTP_OK) {
													errorCode = BaseConstants.Return_Succeed;
												} else {
													errorCode = BaseConstants.Msg_Http_ReturnError;
												}
											} catch (Exception ex) {
												errorCode = BaseConstants.Msg_Http_ReturnError;
												ex.printStackTrace();
											}
										}
										Message msg = BootCacheHandler
												.obtainMessage();
										msg.what = errorCode;
										msg.obj = SysID;
										BootCacheHandler.sendMessage(msg);

									}

									@Override
									public void onProgress(String objectKey,
											int byteCount, int totalSize) {
									}

									// A failed upload keeps the row and goes on to the next one.
									@Override
									public void onFailure(String objectKey,
											OSSException ossException) {								
										BootCacheHandler.sendMessage(BootCacheHandler.obtainMessage(BaseConstants.Msg_Http_ReturnError, SysID));
									}
								});
							}
						} else {
							// Without a file, the request is the whole job; errorCode keeps
							// Msg_Http_ReturnError unless the server answers HTTP 200.
							URL url = new URL(RequestUrl + RequestXml);
							HttpURLConnection con = (HttpURLConnection) url.openConnection();
							con.setRequestMethod("POST");
							con.setRequestProperty("contentType", "utf-8");
							con.setReadTimeout(60000);
							int resultCode = con.getResponseCode();
							if (resultCode == HttpURLConnection.HTTP_OK) {
								errorCode = BaseConstants.Return_Succeed;
							}
							Message msg = BootCacheHandler.obtainMessage();
							msg.what = errorCode;
							msg.obj = SysID;
							BootCacheHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						// An exception skips the handler, so the next round is started here
						// directly, from this worker thread.
						if (BootAppCacheDBUtil.getInstance(mInstance).getCount() > 0) {
							toRequestBootCache();
						}
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

}
