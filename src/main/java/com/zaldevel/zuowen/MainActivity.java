/*
 * Hosts the app's four-tab main screen and coordinates startup work. onCreate requests
 * permissions, prepares the local database, builds the tabs, then opens WelcomeActivity for a
 * result. When that returns OK, a device report is posted in the background, and 6000 ms after
 * onCreate a background version check runs. The version check stores a new-version flag that
 * initMainWarn reads to choose the My tab icon on create and on each resume. openFragment is set
 * by the tab click listeners and tells onBackPressed which registered fragment gets the back press
 * first.
 */
package com.zaldevel.zuowen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;

import app.calverio.AppConstants;
import app.calverio.BackKeyFragment;
import app.calverio.BackKeyInterface;
import app.calverio.GlobalApp;
import app.calverio.PermissionUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.AppWarnHelper;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.xmlparser.XmlGetAppver;
import com.zaldevel.xmlparser.XmlUtils;

import data.database.InitDBUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends FragmentActivity implements BackKeyInterface,
		ActivityCompat.OnRequestPermissionsResultCallback {

	private RadioButton rbTabHome,rbTabZuowen,rbTabForum,rbTabMyself;
	private TabHost tabHost;
	
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 means the first press
	 * shows it.
	 */
	long firstTime = 0;	
	/**
	 * Selected tab code set by initClick: 1 home, 2 zuowen, 3 forum, 0 myself; it starts at 1
	 * because initView opens the home tab.
	 */
	int openFragment=1;	
	/**
	 * Filled by setSelectedFragment; each stays null until the matching fragment registers itself.
	 */
	private BackKeyFragment mHomeFragment,mZwenFragment,mForumFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Permissions and the database are handled before super.onCreate; the permission outcome
		// arrives later through onRequestPermissionsResult.
		initPermission();	 		
		initDataBase();
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_main);			
		initView();
		initClick();		

		// Opens the splash screen for a result; onActivityResult continues with the device report
		// once it returns RESULT_OK.
		initMain();
		
		// Posts runAppNewVer to the main looper 6000 ms later, and that runnable then starts the
		// background version request.
		new Handler().postDelayed(runAppNewVer, 6000);
		
		initMainWarn();
		
	}
	
	/**
	 * Fragments register themselves here by ID. An ID other than home, zuowen or forum is ignored,
	 * and a null ID throws because equals is called on it.
	 */
	@Override
	public void setSelectedFragment(BackKeyFragment selectedFragment,String fragmentID) {
		if(fragmentID.equals("home")){
			mHomeFragment=selectedFragment;
		}else if(fragmentID.equals("zuowen")){
			mZwenFragment=selectedFragment;
		}else if(fragmentID.equals("forum")){
			mForumFragment=selectedFragment;
		}
	}
	
	
	/**
	 * The selected tab's fragment gets the press first. If it is absent or does not consume it,
	 * the activity's own back handling runs when the fragment back stack is empty; otherwise the
	 * fragment is asked again. The My tab (code 0) has no fragment, so only the exit check below
	 * applies to it.
	 */
	@Override
	public void onBackPressed() {

		if (openFragment == 1) {
			if (mHomeFragment == null || !mHomeFragment.onBackPressed()) {
				if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
					super.onBackPressed();
				} else {
					mHomeFragment.onBackPressed();
				}
			} 
		} else if (openFragment == 2) {
			if (mZwenFragment == null || !mZwenFragment.onBackPressed()) {
				if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
					super.onBackPressed();
				} else {
					mZwenFragment.onBackPressed();
				}
			} 
		} else if (openFragment == 3) {
			if (mForumFragment == null || !mForumFragment.onBackPressed()) {
				if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
					super.onBackPressed();
				} else {
					mForumFragment.onBackPressed();
				}
			} 
		}
				
		// Every press reaches this check, whatever the fragment did. A press more than 2000 ms
		// after the recorded time shows a toast and records the new time; a closer press finishes.
		// Example: presses at 10000 and 11500 ms give a toast (10000 - 0 > 2000) and then finish
		// (1500 ≤ 2000); a second press at 12500 would toast again.
		long secondTime = System.currentTimeMillis();  
        if (secondTime - firstTime > 2000) {               
        	CommFunClass.showShortToast(this,"再按一次退出程序");
            firstTime = secondTime;        
        } else {                             
        	finish();
        }
        
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		// Refreshes the My tab icon, so a new-version flag stored by the version check shows up on
		// return.
		initMainWarn();	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		
		// Only an OK result for the welcome request code, which WelcomeActivity sets when its
		// countdown ends, schedules the device report 200 ms later; any other result sends
		// nothing.
		if(resultCode==RESULT_OK){		
			switch(requestCode){
				case BaseConstants.WELCOME_RESULT:
					new Handler().postDelayed(updateUserStat , 200);
				break;
				default:
					break;
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Hands the grant results to PermissionUtils together with mPermissionGrant, the same
		// callback passed at request time.
		PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults,mPermissionGrant);
	}
	
	/**
	 * Any exception from database setup is swallowed, so startup continues even if it fails.
	 */
	public void initDataBase(){
		try{
			InitDBUtil.getInstance(getBaseContext()).initDB();
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Builds the four tabs. Their tags are the same strings initClick switches to and
	 * setSelectedFragment compares against.
	 */
	public void initView(){
		
		rbTabHome=findViewById(R.id.rbTabHome);	
		rbTabZuowen=findViewById(R.id.rbTabZuowen);	
		rbTabForum=findViewById(R.id.rbTabForum);	
		rbTabMyself=findViewById(R.id.rbTabMyself);
		
		Resources resource=getResources();
		tabHost = findViewById(android.R.id.tabhost); 
		
		// setup must run before addTab because this TabHost comes from the layout rather than from
		// a TabActivity.
		tabHost.setup();
		
		tabHost.addTab(tabHost.newTabSpec("home")
				.setIndicator(resource.getText(R.string.main_button_home), resource.getDrawable(R.drawable.main_button_home))
				.setContent(R.id.TabHome));
		
		tabHost.addTab(tabHost.newTabSpec("zuowen")
				.setIndicator(resource.getText(R.string.main_button_zuowen), resource.getDrawable(R.drawable.main_button_zuowen))				
				.setContent(R.id.TabZuowen));
		
		tabHost.addTab(tabHost.newTabSpec("forum")
				.setIndicator(resource.getText(R.string.main_button_forum), resource.getDrawable(R.drawable.main_button_forum))				
				.setContent(R.id.TabForum));
		
		tabHost.addTab(tabHost.newTabSpec("myself")
				.setIndicator(resource.getText(R.string.main_button_myself), resource.getDrawable(R.drawable.main_button_myself))				
				.setContent(R.id.TabMyself));
		
		tabHost.setCurrentTabByTag("home");
	}
	
	/**
	 * The radio buttons act as the visible tab bar. Each listener switches the TabHost, checks
	 * itself, unchecks the other three by hand, and sets the openFragment code that onBackPressed
	 * relies on.
	 */
	public void initClick(){
		rbTabHome.setOnClickListener(new View.OnClickListener(){
		   @Override
		   public void onClick(View view) {			  
			   tabHost.setCurrentTabByTag("home");
			   rbTabHome.setChecked(true);
			   rbTabZuowen.setChecked(false);
			   rbTabForum.setChecked(false);
			   rbTabMyself.setChecked(false);
			   openFragment=1;		       
		   }
		});
		
		rbTabZuowen.setOnClickListener(new View.OnClickListener(){
			   @Override
			   public void onClick(View view) {			   
				   tabHost.setCurrentTabByTag("zuowen");
				   rbTabHome.setChecked(false);
				   rbTabZuowen.setChecked(true);
				   rbTabForum.setChecked(false);
				   rbTabMyself.setChecked(false); 
				   openFragment=2;
			   }
		});
		
		rbTabForum.setOnClickListener(new View.OnClickListener(){
			   @Override
			   public void onClick(View view) {			   
				   tabHost.setCurrentTabByTag("forum");
				   rbTabHome.setChecked(false);
				   rbTabZuowen.setChecked(false);
				   rbTabForum.setChecked(true);
				   rbTabMyself.setChecked(false); 
				   openFragment=3;
			   }
		});
		
	   rbTabMyself.setOnClickListener(new View.OnClickListener(){
		   @Override
		   public void onClick(View view) {			   
			   tabHost.setCurrentTabByTag("myself");
			   rbTabHome.setChecked(false);
			   rbTabZuowen.setChecked(false);
			   rbTabForum.setChecked(false);
			   rbTabMyself.setChecked(true); 	
			   openFragment=0;
		   }
		});
	}
	
	public void initMain(){	
		
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, WelcomeActivity.class);
		startActivityForResult(intent,BaseConstants.WELCOME_RESULT);	
	}
	
	/**
	 * Acts only for a logged-in user, swapping the My tab icon between the plain and the
	 * new-version drawable according to the stored newver flag. Logged out, the icon is left as
	 * is, and any error is swallowed.
	 */
	public void initMainWarn(){
		try{

			if(BaseApplication.getInstance().ifLogin()){
				if(!AppWarnHelper.getAppWarn(AppWarnHelper.AppWarnEnum.newver)){
					Drawable drawable=getResources().getDrawable(R.drawable.main_button_myself);
					// setCompoundDrawables draws using the drawable's bounds, so they are set to
					// its minimum size first.
					drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());   
					rbTabMyself.setCompoundDrawables(null,drawable, null, null);	
				}else{
					Drawable drawable=getResources().getDrawable(R.drawable.main_button_myself_new);
					drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());   
					rbTabMyself.setCompoundDrawables(null,drawable, null, null);	
				}
			}
		}catch(Exception e){
		}
	}

	
	/**
	 * A background thread posts the AppID to the GetAppVer endpoint and sends appVerHandler one
	 * message. Its what is 1 for an HTTP 200 body, the network or return error constant otherwise,
	 * or -3 on an exception; its obj holds the body or null.
	 */
	private void initAppNewVer(){
		//获取服务器版本号
		HttpHandler appVerHandler=new HttpHandler(new HandlerCallback(){
			@Override
		    public void mHandlerSuccess(Object result, int what) {				
				// Parses the XML body and compares the server version name with the installed one.
				// Equal names clear the newver flag; different names set it, and update type 1
				// also shows the upgrade dialog.
				try{				
					XmlGetAppver appVer=new XmlGetAppver();
					XmlUtils.streamText2Model(new ByteArrayInputStream(result.toString().getBytes()), appVer);

					String installedVerName = CommFunClass.getAppVerName(MainActivity.this, MainActivity.this.getPackageName());					
					if(appVer.VerName.equals(installedVerName)){						
						AppWarnHelper.DeleteAppWarn(AppWarnHelper.AppWarnEnum.newver);	
					}else{
						AppWarnHelper.InsetAppWarn(AppWarnHelper.AppWarnEnum.newver);
						if(appVer.UpdateType.equals("1")){
							SweetAlertDialog sweetNewver = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.NORMAL_TYPE);

							sweetNewver.setTitleText("升级");
							sweetNewver.setContentText("你的程序版本比较低，需要去应用市场下载最新版本，才可以使用？");
							sweetNewver.setCancelText("取消");
							sweetNewver.setConfirmText("升级");
							sweetNewver.showCancelButton(true);
							sweetNewver.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog dialog) {
									// Cancelling quits the whole app through BaseApplication
									// rather than only closing the dialog.
									BaseApplication.getInstance().exitApp(getBaseContext());
									dialog.dismiss();
								}
							});
							sweetNewver.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {				
								@Override
								public void onClick(SweetAlertDialog dialog) {					
									Uri uri = Uri.parse("market://details?id=" + MainActivity.this.getPackageName());
								    Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
								    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								    // If no app handles market links a toast appears instead; the
								    // activity finishes either way.
								    try {
								        MainActivity.this.startActivity(myIntent);
								    } catch (ActivityNotFoundException e) {
								        CommFunClass.showShortToast(MainActivity.this, "没有可用的应用市场");
								    }
								    MainActivity.this.finish();
								    dialog.dismiss();
								}
							});
							sweetNewver.show();
						}									
					}

				}catch(Exception e){
					e.printStackTrace();					
				}
		    }
			@Override
		    public void mHandlerFair(boolean isError) {	
			}
		 });
		
		Thread thread=new Thread(){	
	        public void run() {
        	String sResult =null;
        	int state;
        	try { 	
        	        if(!NetworkUtils.getCacheNetState()){
        		    	state=BaseConstants.Msg_Http_NetError; 
        		    }else{
	        		    Map<String,String> params = new HashMap<String,String>();
	        		    params.put("AppID", BaseConstants.ServerAppID);   	
	        		    
	        		    String url = AppConstants.App_AppComUrl + "Main/GetAppVer/"+CommFunClass.getHttpRequestXML(params);		
	        			
	        			URL httpURL = new URL(url);	//实例化URL对象					
	        			HttpURLConnection conn = (HttpURLConnection)httpURL.openConnection();	//获取HttpURLConnection的实例化对象
	        			conn.setRequestMethod("POST");
	        			conn.setReadTimeout(5000);  
	        			int status= conn.getResponseCode(); 
	        			if(status==HttpURLConnection.HTTP_OK){	
	        				InputStream inStream= conn.getInputStream();
	        			    sResult=CommFunClass.getUTF8String(inStream);	        			      
	        			    state=1;
	        			}else{
	        				state=BaseConstants.Msg_Http_ReturnError;
	        			}
        		    }
			    }catch (Exception e) {
			    	e.printStackTrace();
			    	state=-3;
			    }
	        	Message msg=appVerHandler.obtainMessage();
	        	msg.what=state;
	        	msg.obj=sResult;
	    		appVerHandler.sendMessage(msg);
	        } 
	    };
	    thread.start();
	}
	
	Runnable runAppNewVer=new Runnable(){
		public void run(){		
			initAppNewVer();     
	    };
	};
	
	/**
	 * Sends a one-way device report only when the cached network state is up. getResponseCode is
	 * called just to make HttpURLConnection send the request; the response and any errors are
	 * ignored.
	 */
	private void getPostUserStat(){
		
	    Thread thread=new Thread(){
	
	        public void run() {
	        	
	        	try{ 
	        		if(NetworkUtils.getCacheNetState()){    	
	        			CommFunClass.PhoneInfo phoneInfo=BaseApplication.phoneinfo;
	        			
	        			GlobalApp ga=GlobalApp.getGlobalApp();  
	        			
		        	    Map<String,String> params = new HashMap<String,String>();    		    
		        	    params.put("LoginType","安卓作文");
		        	    params.put("IMEI", phoneInfo.IMEI);        	    
		        	    params.put("IMSI", phoneInfo.IMSI);  
		        	    params.put("MAC", phoneInfo.MAC);
		        	    
		        	    params.put("SDK", phoneInfo.SDK);
		        	    params.put("Model", phoneInfo.Model);
		        	    params.put("Release", phoneInfo.Release);		         	    		 
		        	    params.put("CreateID", ga.GetBaseAppConfig().getSysID()); 
		        	    
		        	    
		        	    params.put("AppVer",CommFunClass.getAppVerName(MainActivity.this, MainActivity.this.getPackageName()));			
		        	    params.put("Remark","作文登陆");	
		        	    
		        	    String url = AppConstants.App_AppComUrl + "Main/UserStat/"+CommFunClass.getHttpRequestXML(params);
		    			
		    			URL httpURL = new URL(url);		//实例化URL对象	
		    			HttpURLConnection conn = (HttpURLConnection)httpURL.openConnection();	//获取HttpURLConnection的实例化对象
		    			conn.setRequestMethod("POST");
		    			// With a 1000 ms read timeout, a slow server ends the thread through the
		    			// caught exception.
		    			conn.setReadTimeout(1000);    		    
	        		    conn.getResponseCode();
	        		}

			    }catch (Exception e) {
			    	e.printStackTrace();
			    }       		    
	        	        	
	        } 
	    };
	    thread.start();
	}
	/**
	 * Posted from onActivityResult; starts the report thread from the main thread.
	 */
	Runnable updateUserStat=new Runnable(){

		@Override
		public void run() {
			getPostUserStat();	
		}		
	};
	
	/**
	 * Shared by initPermission and onRequestPermissionsResult. Each request code from 0 to 8 shows
	 * a long toast naming the granted permission; other codes do nothing.
	 */
	private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
		@Override
		public void onPermissionGranted(int requestCode) {
			switch (requestCode) {
			case 0:
				CommFunClass
						.showLongToast("Result Permission Grant CODE_RECORD_AUDIO");
				break;
			case 1:
				CommFunClass
						.showLongToast("Result Permission Grant CODE_GET_ACCOUNTS");
				break;
			case 2:
				CommFunClass
						.showLongToast("Result Permission Grant CODE_READ_PHONE_STATE");
				break;
			case 3:
				CommFunClass.showLongToast("Result Permission Grant CODE_CALL_PHONE");
				break;
			case 4:
				CommFunClass.showLongToast("Result Permission Grant CODE_CAMERA");
				break;
			case 5:
				CommFunClass
						.showLongToast("Result Permission Grant CODE_ACCESS_FINE_LOCATION");
				break;
			case 6:
				CommFunClass
						.showLongToast("Result Permission Grant CODE_ACCESS_COARSE_LOCATION");
				break;
			case 7:
				CommFunClass
						.showLongToast("Result Permission Grant CODE_READ_EXTERNAL_STORAGE");
				break;
			case 8:
				CommFunClass
						.showLongToast("Result Permission Grant CODE_WRITE_EXTERNAL_STORAGE");
				break;
			default:
				break;
			}
		}
	};

	private void initPermission() {
		PermissionUtils.requestMultiPermissions(this, mPermissionGrant);
	}
	
}
