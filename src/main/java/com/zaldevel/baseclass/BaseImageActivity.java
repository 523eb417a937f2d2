/*
 * Activity base for getting pictures. SelectPhoto offers camera or gallery, and CropPhotoNew
 * starts the system crop screen. onActivityResult routes each result by request-code range to
 * onTackPhotoSuccess, onPickPhotoSuccess or onCropPhotoSuccess, and reports errors through
 * onPhotoFair; all four are empty here for subclasses to override. State carried across the round
 * trip is arg (the caller's tag), saveUriPath (the crop target) and the camera path kept in
 * default SharedPreferences under "TackPath". Camera output paths are collected and deleted when
 * the activity is destroyed.
 */
package com.zaldevel.baseclass;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.SerializableList;
import com.zaldevel.imageloader.ImageLoaderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaseImageActivity extends BaseActivity implements DispImageInterface{
	/**
	 * Field initializers run at construction, so BaseApplication must exist first. The authority
	 * must match a FileProvider declared in the manifest, or getUriForFile throws.
	 */
	String strPackageName = BaseApplication.getInstance().getApplicationContext().getPackageName(); //包名
	String FILE_CONTENT_FILEPROVIDER=strPackageName+".fileprovider";
	String saveUriPath="";
	/**
	 * Only one tag is held: a second SelectPhoto before the first result returns overwrites it for
	 * both.
	 */
	int arg = 0;
	/**
	 * Holds camera output files only; onDestroy deletes them.
	 */
	List<String> ImagePathList = new  ArrayList<String>();
	//自定义从拍摄或者相册选照片

	public void SelectPhoto(final int MaxPhotoNum,int fArg)//MaxPhotoNum-可选照片的最大数量
	{
		arg = fArg;
		final String[] dialogItem={"拍照","从相册中选择"};
		new AlertDialog.Builder(BaseImageActivity.this)
         .setTitle("选择照片")
         .setItems(dialogItem, new DialogInterface.OnClickListener()
         {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// which is the index into dialogItem: 0 is the camera, 1 is the gallery.
				switch(which)
				{
				case 0:
					try
					{
						String TackPath = BitmapUtil.getImageBeginPath(BaseApplication.SDcardCommDir, "Tack");
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { //7.0后私有目录访问文件不能是file://路径访问			
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(TackPath)));
							intent.putExtra("return-data", false);
							startActivityForResult(intent, BaseConstants.Activity_Result_SelectPic_Tack); 
						}else
						{
							intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION); //相机通过 FileProvider 写入
							intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(BaseImageActivity.this,FILE_CONTENT_FILEPROVIDER,new File(TackPath)));
							startActivityForResult(intent, BaseConstants.Activity_Result_SelectPic_Tack);
						}
					
						// The path is kept in preferences, not only in a field, so
						// onActivityResult can still read it if this activity instance is
						// recreated while the camera app is in front.
						SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(BaseImageActivity.this);
				    	SharedPreferences.Editor editor=sharedPreferences.edit();
				    	editor.putString("TackPath", TackPath);
				    	editor.commit();
					}catch(Exception e)
					{
						CommFunClass.LogE(e.getMessage());
						// Camera launch failures reach onPhotoFair. Gallery failures below are
						// only logged.
						onPhotoFair(e.getMessage(), BaseConstants.Activity_Result_SelectPic_Tack);
					}
					break;
				case 1:
					try
					{
						Intent intent = new Intent();
						// ImageLoaderActivity receives the limit and is expected to return a
						// SerializableList under "urlList".
						intent.setClass(BaseApplication.getInstance(), ImageLoaderActivity.class);
						intent.putExtra("MaxPhotoNum", MaxPhotoNum);
						startActivityForResult(intent,BaseConstants.Activity_Result_SelectPic_Pick);
					} catch (Exception e) {
						CommFunClass.LogE(e.getMessage());						
					}
					break;
				}
				
				return;
			}
         }).show();
	}
		
	//裁剪成功返回结果
	@Override
	public void onCropPhotoSuccess(String PhotoPath,int RequestCode,int fArg)
	{
			
	}
	//添加照片成功返回结果
	@Override
	public void onTackPhotoSuccess(String PhotoPath,int RequestCode,int fArg)
	{
			
	}
	//获取照片成功返回结果
	@Override
	public void onPickPhotoSuccess(List<String> PhotoPathList,int RequestCode,int fArg)
	{
		
	}
	//获取照片失败
	@Override
	public void onPhotoFair(String ErrMsg,int RequestCode)
	{
		
	}	

	//裁剪照片   
	public void CropPhotoNew(String PhotoPath,int AspectX,int AspectY,int OutputX,int OutputY,String SavePath)
	{ //PhotoPath-原照的位置    AspectX/AspectY-裁剪窗口宽高比   OutputX/OutputY-输出图片宽高   SavePath-保存的路径 
		try
		{
			// Stored before launch because the crop result carries no path; onActivityResult hands
			// this value to onCropPhotoSuccess.
			saveUriPath = SavePath;
			Intent intent = new Intent("com.android.camera.action.CROP");
					
			Uri CropUri;
			Uri saveUri;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { //7.0后私有目录访问文件不能是file://路径访问
				CropUri=Uri.fromFile(new File(PhotoPath));
				saveUri=Uri.fromFile(new File(SavePath));
			}
			else{
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //7.0访问 FileProvider 必须设置
				CropUri = FileProvider.getUriForFile(BaseImageActivity.this,FILE_CONTENT_FILEPROVIDER,new File(PhotoPath));
				saveUri=Uri.fromFile(new File(SavePath));
			}
			intent.setDataAndType(CropUri,"image/*");
			intent.putExtra("crop",  "true");
			intent.putExtra("aspectX", AspectX); // 是裁剪窗口长宽之比  
			intent.putExtra("aspectY", AspectY); 
			intent.putExtra("outputX", OutputX); // 是设置输出之后  
			intent.putExtra("outputY", OutputY); // 多少像素  
			intent.putExtra("scale", true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true); // no face detection
			
			startActivityForResult(intent, BaseConstants.Activity_Result_SelectPic_Crop);
		}catch(Exception e)
		{
			CommFunClass.LogE(e.getMessage());
			onPhotoFair(e.getMessage(), BaseConstants.Activity_Result_SelectPic_Crop);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	//处理选择返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results produce no callback at all, not even onPhotoFair.
		if (resultCode == RESULT_OK)
    	{    		
			try{    		
	    		// Routing depends on the BaseConstants codes lying strictly inside 10000–20000
	    		// (camera), 20000–30000 (gallery) or 30000–40000 (crop). A code of exactly 20000,
	    		// or one outside all ranges, goes to super.
	    		if (requestCode>10000&&requestCode<20000) //拍照               
	            {	    			
    				SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(BaseImageActivity.this);
    				// Falls back to "" if no path was stored, and that empty path is still passed
    				// on and recorded.
    				String  PhotoPath =sharedPreferences.getString("TackPath", "");
    				ImagePathList.add(PhotoPath); //记录临时文件位置，在组件销毁时删除
    				onTackPhotoSuccess(PhotoPath,requestCode,arg);
	            }else if (requestCode>20000&&requestCode<30000) 
	            {//从图库中选择
	            	// A gallery result without data gives no callback.
	            	if (data!=null) {
	            		SerializableList PhotoList = (SerializableList) data.getSerializableExtra("urlList");
		                onPickPhotoSuccess(PhotoList.getList(),requestCode,arg);
					}
	            	
	            }else if (requestCode>30000&&requestCode<40000) 
	            {//裁剪成功                	               	                
	                // Cleared after the callback so a later crop result cannot reuse this path.
	                onCropPhotoSuccess(saveUriPath,requestCode,arg);
	                saveUriPath="";
	            }else{	               
	                super.onActivityResult(requestCode, resultCode, data);
	            } 	    		
	    	}catch(Exception e)
	    	{
	    		// Any exception here, including one thrown by a subclass callback or by the
	    		// SerializableList cast, is reported through onPhotoFair with the original request
	    		// code.
	    		onPhotoFair(e.getMessage(),requestCode);
	    	}
    		
    	}
		
	}
	@Override
	protected void onDestroy() { //删除过程临时文件
		// Only camera files are deleted; gallery picks and crop outputs are left in place.
		if(ImagePathList!=null)
		{
			for(int i=0;i<ImagePathList.size();i++)
			{
				File fileTemp = new File(ImagePathList.get(i));
				if(fileTemp.exists()) fileTemp.delete();
			}
			ImagePathList.clear();
		}
		
		super.onDestroy();
	}
	
}
