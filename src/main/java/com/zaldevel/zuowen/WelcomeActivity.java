/*
 * Shows the startup splash screen and closes itself after a countdown, reporting RESULT_OK to the
 * caller. initWelcome reads the welcome config, shows the cached image or downloads it, starts a
 * one-second timer, and launches two background requests whose results are saved through
 * BaseApplication. The background work reaches views only through two handlers: the timer posts
 * remaining seconds to runTimerHandler, and the download posts its bitmap to getimagehandler. Both
 * handlers are created in onCreate before initWelcome starts anything that uses them.
 */
package com.zaldevel.zuowen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calverio.AppConstants;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BaseActivity {

	LinearLayout layoutAd;
	ImageView ivWelcome;	
	TextView tvWelcometime;
	String imageUrl,imageDir,imagePath;
	/**
	 * Elapsed ticks and total display seconds. CloseTime defaults to 5 and is replaced by the
	 * config's third field when that parses.
	 */
	int runCloseTime=0;
	int CloseTime=5;
	/**
	 * Base request key; the two server fetches send 881 and 882.
	 */
	int KeyID=880;

	Timer runTimer = new Timer();
	
	Handler closehandler = null,getimagehandler = null;
	Handler runTimerHandler = null;

    /**
     * Runs on the Timer thread once per second. Example with CloseTime 5: ticks at 1, 1001, 2001
     * and 3001 ms after scheduling post 4, 3, 2 and 1. The tick at 4001 ms sets RESULT_OK and
     * finishes, so the screen stays about four seconds.
     */
    private TimerTask runTimerTask = new TimerTask(){
    	
	    public void run() {    	    
			runCloseTime++;
			
			if(runCloseTime>=CloseTime){
				setResult(RESULT_OK);
				finish();	
			}else{
				int diff=CloseTime-runCloseTime;
	        	runTimerHandler.sendEmptyMessage(diff);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_welcome);
		
		layoutAd=findViewById(R.id.layoutAd);
		ivWelcome=findViewById(R.id.ivWelcome);
		tvWelcometime=findViewById(R.id.tvWelcometime);
		
		
		closehandler=new Handler();
		// Created on the main thread so the countdown text is updated there; msg.what carries the
		// remaining seconds.
		runTimerHandler = new Handler(){
	        public void handleMessage(Message msg) {
	        	tvWelcometime.setText(msg.what+"秒");	        	
	        }
		};
		

		//获取欢迎图片
		getimagehandler=new Handler(){
			// Only a successful download (what 1) is shown and written to imagePath, so the next
			// launch decodes it from the file; what 0 is ignored.
			public void handleMessage(Message msg) {
				if(msg.what==1){
					
	    			Bitmap bitmap=(Bitmap)msg.obj;
	    			ivWelcome.setImageBitmap(bitmap); 
	    			BitmapUtil.saveBitmap(bitmap, imagePath);    			
	    		}
			}
		};
		
		initWelcome();		
	}
	
	private void initWelcome(){
		try{
			
			// The config value has the form "imageUrl,fileName,seconds". Fewer than three fields,
			// or a non-numeric seconds field, throws; the inner catch then skips the image, and the
			// timer and both fetches below still run.
			String welcomeConfig=BaseApplication.getInstance().GetBaseAppConfig().getWelcome();
			try{
				if(!CommFunClass.IsEmpty(welcomeConfig)){
					// image URL, file name, display seconds
					String[] welcomeFields=welcomeConfig.split(",");
					CloseTime=Integer.parseInt(welcomeFields[2]);
					imageUrl=welcomeFields[0];
					imageDir=BitmapUtil.getFileDir(BaseApplication.SDcardCommDir, "ImageHead");
					imagePath=imageDir+welcomeFields[1];				
				
					// If the configured file name resolves outside the image directory, no image
					// is loaded or downloaded.
					if(isInsideDir(imageDir, imagePath)){
						if(!new File(imagePath).exists()){
							getWelcomeImage();
						}else{	
						
							BitmapFactory.Options options = new BitmapFactory.Options();  		    
					        // inSampleSize 2 decodes at half width and half height; for example, a
					        // 1080x1920 file becomes 540x960.
					        options.inSampleSize=2;    		           
			                Bitmap bitmap=BitmapFactory.decodeFile(imagePath, options);
							ivWelcome.setImageBitmap(bitmap);
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// The first tick comes 1 ms after scheduling, then one every 1000 ms.
			runTimer.schedule(runTimerTask, 1,1000);  		
			
			getAppGuolv();
			getAppWelcome();
		}catch(Exception e){
			e.printStackTrace();
		}		
	}
	

	
	/**
	 * Resolves both paths to canonical form, so .. segments and links are followed before
	 * comparing. The separator is appended so that /x/ImageHead2/a does not count as inside
	 * /x/ImageHead, and the length check rejects the directory itself. Example:
	 * /x/ImageHead/../a.png resolves to /x/a.png and returns false.
	 */
	private static boolean isInsideDir(String dir, String path) throws IOException {
		String base = new File(dir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix) && target.length() > prefix.length();
	}
	
	@Override	
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from calling setResult and finish after the activity is
		// destroyed, and ends the timer's thread.
		runTimerTask.cancel();
		runTimer.cancel();
	}
	
	/**
	 * Posts key 881 to getGuolv and saves the parsed Return value. Without network, on a non-200
	 * status or on any exception, nothing is saved.
	 */
	private void getAppGuolv(){
		
	    Thread thread=new Thread(){
	

	        public void run() {
	        	
	        	try{ 
	        		if(NetworkUtils.getCacheNetState()){
        	    	
	        	    	Map<String,String> params = new HashMap<String,String>();
	        		    params.put("KeyID", ""+(KeyID+1));	        		    
	    		    	
	    		    	String url = AppConstants.App_AppComUrl + "Main/getGuolv" + "/"+CommFunClass.getHttpRequestXML(params);
	
	        			URL httpURL = new URL(url);	//实例化URL对象	        			
	        			HttpURLConnection conn = (HttpURLConnection)httpURL.openConnection();//获取HttpURLConnection的实例化对象	        			
	        			conn.setRequestMethod("POST");	        			      		    		    		
	        			conn.setReadTimeout(5000);    		    
	        		    int status=conn.getResponseCode(); 
	        		    if(status==HttpURLConnection.HTTP_OK){   		    	
	        		    	InputStream inStream= conn.getInputStream();	        		    	
	        		    	String response=CommFunClass.getUTF8String(inStream);  
	        		    	
	        				XmlGetReturn xmlReturn=new XmlGetReturn();
	        				XmlUtils.streamText2Model(new ByteArrayInputStream(response.getBytes()), xmlReturn);  	
	        			    BaseApplication.getInstance().SaveGuolv(xmlReturn.Return);
	        		    }  
	        		}

			    }catch (Exception e) {
			    	e.printStackTrace();		    	
			    }
	        	        	
	        } 
	    };
	    thread.start();
	}
	
	/**
	 * Same pattern as getAppGuolv, with key 882 and the getWelcome endpoint. This launch has
	 * already read its welcome config in initWelcome before the fetch starts.
	 */
	private void getAppWelcome(){
		
	    Thread thread=new Thread(){
	
	        public void run() {
	        	
	        	try{ 
	        		if(NetworkUtils.getCacheNetState()){
	        			
        	    	
	        	    	Map<String,String> params = new HashMap<String,String>();
	        		    params.put("KeyID", ""+(KeyID+2));	        		    
	    		    	
	    		    	String url = AppConstants.App_AppComUrl + "Main/getWelcome" + "/"+CommFunClass.getHttpRequestXML(params);
	
	        			URL httpURL = new URL(url);	//实例化URL对象	        			
	        			HttpURLConnection conn = (HttpURLConnection)httpURL.openConnection();//获取HttpURLConnection的实例化对象	        			
	        			conn.setRequestMethod("POST");	        			      		    		    		
	        			conn.setReadTimeout(5000);    		    
	        		    int status=conn.getResponseCode(); 
	        		    if(status==HttpURLConnection.HTTP_OK){	        				
	        		    	InputStream inStream= conn.getInputStream();
	        		    	String response=CommFunClass.getUTF8String(inStream);  
	        		    	
	        				XmlGetReturn xmlReturn=new XmlGetReturn();
	        				XmlUtils.streamText2Model(new ByteArrayInputStream(response.getBytes()), xmlReturn);  	
	        			    BaseApplication.getInstance().SaveWelcome(xmlReturn.Return);
	        		    }  
	        		}

			    }catch (Exception e) {
			    	e.printStackTrace();		    	
			    }
	        	        	
	        } 
	    };
	    thread.start();
	}
	
	/**
	 * Downloads imageUrl with a 5000 ms connect timeout. run_state stays 0 unless a 200 response
	 * was decoded, and the message is sent in every case so the handler decides what to show.
	 */
	private void getWelcomeImage(){	
		
		Thread thread=new Thread(){
		
	        public void run() {
	        	
	        	Bitmap bitmap = null;			
	        	int run_state=0;		
		
	        	try{ 
	        		if(NetworkUtils.getCacheNetState()){
		
		                URL httpURL = new URL(imageUrl);
		                HttpURLConnection conn = (HttpURLConnection) httpURL.openConnection();
		                conn.setConnectTimeout(5000);
		                conn.setRequestMethod("GET");
		
		                int responseCode = conn.getResponseCode();
		                
		                if (responseCode == HttpURLConnection.HTTP_OK) {
		                	InputStream inStream = conn.getInputStream();
		                	bitmap = BitmapFactory.decodeStream(inStream);
		                	run_state=1;
		                }
	        		}
	            } catch(Exception e) {
	                e.printStackTrace();
	            }	
	        	
	        	Message msg = getimagehandler.obtainMessage();
	        	msg.what=run_state;
	        	msg.obj=bitmap;
	        	getimagehandler.sendMessage(msg);
	        } 
	    };
	    
	    thread.start();
		
	}

	/**
	 * Consumes every key-up without calling super, so the Activity's default key-up handling does
	 * not run during the countdown.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return true;
	}

}
