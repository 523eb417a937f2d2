/*
 * Fragment version of the picture flow in BaseImageActivity. SelectPhoto and CropPhoto start the
 * camera, gallery or crop screens, and onActivityResult routes results by request-code range to
 * the overridable callbacks. Those callbacks are empty here. The fields arg, saveUriPath and the
 * "TackPath" preference carry state across each round trip. Camera files are deleted in onDestroy.
 * Unlike the activity version, camera and crop launch failures are only logged, so onPhotoFair is
 * reached only from onActivityResult.
 */
package com.zaldevel.baseclass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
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

public class BaseImageFragment extends BaseFragment  implements DispImageInterface {
	/**
	 * Evaluated when the fragment object is built, so BaseApplication must exist first. The
	 * authority must match a FileProvider declared in the manifest.
	 */
	String strPackageName = BaseApplication.getInstance().getApplicationContext().getPackageName(); //包名
	String FILE_CONTENT_FILEPROVIDER=strPackageName+".fileprovider";
	String saveUriPath="";
	/**
	 * A single tag shared by all pending requests; a newer SelectPhoto call replaces it.
	 */
	int arg = 0;
	List<String> ImagePathList = new  ArrayList<String>();
	//自定义从拍摄或者相册选照片

	public void SelectPhoto(final int MaxPhotoNum,int fArg)//MaxPhotoNum-可选照片的最大数量
	{
		arg = fArg;
		final String[] dialogItem={"拍照","从相册中选择"};
		// getActivity() must be non-null here, so this has to be called while the fragment is
		// attached.
		new AlertDialog.Builder(getActivity())
         .setTitle("选择照片")
         .setItems(dialogItem, new DialogInterface.OnClickListener()
         {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// Index 0 of dialogItem opens the camera, index 1 the gallery.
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
							// Started through the fragment so the result returns to this
							// fragment's onActivityResult. Support-library fragments accept only
							// request codes that fit in 16 bits, which codes below 40000 do.
							startActivityForResult(intent, BaseConstants.Activity_Result_SelectPic_Tack);
						}else
						{
							intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION); //相机通过 FileProvider 写入
							intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(),FILE_CONTENT_FILEPROVIDER,new File(TackPath)));
							startActivityForResult(intent, BaseConstants.Activity_Result_SelectPic_Tack);
						}
					
						// Uses the application context, so the same preferences file is read back
						// in onActivityResult even if the activity was recreated.
						SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
				    	SharedPreferences.Editor editor=sharedPreferences.edit();
				    	editor.putString("TackPath", TackPath);
				    	editor.commit();
					}catch(Exception e)
					{
						// Unlike BaseImageActivity, this failure is not passed to onPhotoFair.
						CommFunClass.LogE(e.getMessage());
						
					}
					break;
				case 1:
					try
					{
						Intent intent = new Intent();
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
	public void CropPhoto(String PhotoPath,int AspectX,int AspectY,int OutputX,int OutputY,String SavePath)
	{ //PhotoPath-原照的位置    AspectX/AspectY-裁剪窗口宽高比   OutputX/OutputY-输出图片宽高   SavePath-保存的路径
		try
		{
			// Saved before launch; onActivityResult passes it to onCropPhotoSuccess because the
			// crop result does not include it.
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
				CropUri = FileProvider.getUriForFile(getActivity(),FILE_CONTENT_FILEPROVIDER,new File(PhotoPath));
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
			// Crop launch errors are only logged, so subclasses get no onPhotoFair call for them.
			CommFunClass.LogE(e.getMessage());

		}
	}

	//处理选择返回结果
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results, such as the user backing out, are dropped without any callback.
		if (resultCode == Activity.RESULT_OK)
    	{    		
			try{    		
	    		// Ranges are exclusive at both ends, e.g. request code 15000 is treated as camera
	    		// while 20000 falls through to super.
	    		if (requestCode>10000&&requestCode<20000) //拍照               
	            {	    			
    				SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
    				// "" when nothing was stored; the empty path is still recorded and passed to
    				// the callback.
    				String  PhotoPath =sharedPreferences.getString("TackPath", "");
    				ImagePathList.add(PhotoPath); //记录临时文件位置，在组件销毁时删除
    				onTackPhotoSuccess(PhotoPath,requestCode,arg);
	            }else if (requestCode>20000&&requestCode<30000) 
	            {//从图库中选择
	            	// Without data the gallery result is silently ignored.
	            	if (data!=null) {
	            		SerializableList PhotoList = (SerializableList) data.getSerializableExtra("urlList");
		                onPickPhotoSuccess(PhotoList.getList(),requestCode,arg);
					}
	            	
	            }else if (requestCode>30000&&requestCode<40000) 
	            {//裁剪成功
	                onCropPhotoSuccess(saveUriPath,requestCode,arg);
	                // Reset so a stale crop path is not delivered again.
	                saveUriPath="";
	            }else{	               
	                super.onActivityResult(requestCode, resultCode, data);
	            } 	    		
	    	}catch(Exception e)
	    	{
	    		// Also catches exceptions thrown inside subclass callbacks and the
	    		// SerializableList cast.
	    		onPhotoFair(e.getMessage(),requestCode);
	    	}
    		
    	}
		
	}

	//删除过程临时文件
	@Override
	public void onDestroy() {
		// Deletes camera captures only; picked and cropped files are not tracked in this list.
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
