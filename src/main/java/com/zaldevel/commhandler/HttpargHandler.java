/*
 * Same routing as HttpHandler on the main looper, but success also passes the message's arg1 and
 * arg2.
 */
package com.zaldevel.commhandler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaldevel.baseclass.BaseConstants;

/**
 * 主线程Handler，成功时把消息的arg1、arg2一并交给回调
 */
public class HttpargHandler extends Handler {

	private HandlerargCallback mCallback;

	public HttpargHandler(HandlerargCallback callback) {
		super(Looper.getMainLooper());
		mCallback = callback;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what < 0) {
			// The failure path drops obj, arg1 and arg2; only Msg_Http_NetError counts as a
			// network error.
			mCallback.mHandlerFair(msg.what == BaseConstants.Msg_Http_NetError);
		} else {
			mCallback.mHandlerSuccess(msg.obj, msg.what, msg.arg1, msg.arg2);
		}
	}
}
