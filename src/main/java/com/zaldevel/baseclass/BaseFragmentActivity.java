/*
 * Activity base that adds itself to the BaseApplication activity list on create and removes itself
 * on destroy. It also offers the same lazily built progress dialog as BaseFragment. The OnUi
 * variants route show and hide through runOnUiThread, so worker threads can drive the dialog.
 */
package com.zaldevel.baseclass;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class BaseFragmentActivity extends FragmentActivity {
	protected SweetAlertDialog progress;
	private String message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);				
		// Registered after super.onCreate, so the application list holds each live instance of any
		// subclass.
		BaseApplication.getInstance().addActivity(this);		
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy, so the list never holds an activity whose teardown has
		// begun.
		BaseApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
	//显示进度框并设置进度显示文字
	public void showProgress(String fMessage) {		
		message = fMessage;		
		// Built once per activity. As in BaseFragment, a later message or cancel flag does not
		// change the existing dialog.
		if (progress == null) {
			progress = new SweetAlertDialog(this,
					SweetAlertDialog.PROGRESS_TYPE); //进度框类型
			progress.setTitleText(message);
			progress.setCanceledOnTouchOutside(false);
			progress.setCancelable(true);
		}
		progress.show();
	}
	
	//显示进度框并设置进度显示文字
	public void showProgress(String fMessage,boolean isCancel) {		
		message = fMessage;		
		if (progress == null) {
			progress = new SweetAlertDialog(this,
					SweetAlertDialog.PROGRESS_TYPE); //进度框类型
			progress.setTitleText(message);
			progress.setCanceledOnTouchOutside(false);
			progress.setCancelable(isCancel);
		}
		progress.show();
	}
	
	//隐藏进度框
	public void hiddenProgress() {		
		if (progress != null && progress.isShowing()) 
		{
			progress.dismiss();
		}			
	}
	
	//显示进度框并设置进度显示文字
	public void showProgressOnUi(final String fMessage) {		
		// runOnUiThread runs the task at once when already on the UI thread and posts it
		// otherwise.
		this.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				showProgress(fMessage);				
			}
		});
	}
	
	//隐藏进度框
	public void hiddenProgressOnUi() {		
		this.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				hiddenProgress();				
			}
		});
		
	}
}
