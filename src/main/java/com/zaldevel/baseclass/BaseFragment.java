/*
 * Fragment base that keeps one SweetAlert progress dialog per fragment, built on the first
 * showProgress call and reused afterwards. hiddenProgress dismisses it only while it is showing.
 */
package com.zaldevel.baseclass;

import android.support.v4.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class BaseFragment extends Fragment {
	protected SweetAlertDialog progress;
	private String message;
	
	//显示进度框并设置进度显示文字
	public void showProgress(String fMessage) {		
		message = fMessage;		
		// The title and cancelable flag are applied only when the dialog is built, so later calls
		// with another message or flag keep the first values. getActivity() must be non-null at
		// that first call.
		if (progress == null) {
			progress = new SweetAlertDialog(getActivity(),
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
			progress = new SweetAlertDialog(getActivity(),
					SweetAlertDialog.PROGRESS_TYPE); //进度框类型
			progress.setTitleText(message);
			progress.setCanceledOnTouchOutside(false);
			progress.setCancelable(isCancel);
		}
		progress.show();
	}
	
	//隐藏进度框
	public void hiddenProgress() {		
		// Does nothing if showProgress was never called or the dialog is already hidden.
		if (progress != null && progress.isShowing()) 
		{
			progress.dismiss();
		}			
	}
	
}
