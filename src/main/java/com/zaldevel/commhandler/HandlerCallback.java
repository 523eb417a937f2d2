package com.zaldevel.commhandler;

/**
 * HttpHandler的回调
 */
public interface HandlerCallback {
	//请求成功，obj为返回内容，what为结果码
	public void mHandlerSuccess(Object obj, int what);

	//请求失败，isNetError为true表示没有网络
	public void mHandlerFair(boolean isNetError);
}
