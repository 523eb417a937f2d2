package com.zaldevel.baseclass;

import java.util.List;

/**
 * 拍照、相册选图、裁剪的结果回调，BaseImageActivity / BaseImageFragment 实现，子类重写
 */
public interface DispImageInterface {
	//裁剪成功返回结果
	public void onCropPhotoSuccess(String PhotoPath, int RequestCode, int fArg);

	//拍照成功返回结果
	public void onTackPhotoSuccess(String PhotoPath, int RequestCode, int fArg);

	//相册选图成功返回结果
	public void onPickPhotoSuccess(List<String> PhotoPathList, int RequestCode, int fArg);

	//获取照片失败
	public void onPhotoFair(String ErrMsg, int RequestCode);
}
