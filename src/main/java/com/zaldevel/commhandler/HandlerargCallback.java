package com.zaldevel.commhandler;

/**
 * HttpargHandler的回调，多带消息的arg1、arg2
 */
public interface HandlerargCallback {
	//请求成功，obj为返回内容，what为结果码
	public void mHandlerSuccess(Object obj, int what, int arg1, int arg2);

	//请求失败，isNetError为true表示没有网络
	public void mHandlerFair(boolean isNetError);
}
