/*
 * Runs on the main looper and routes each message to HandlerCallback: a negative what means
 * failure, anything else means success with obj.
 */
package com.zaldevel.commhandler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaldevel.baseclass.BaseConstants;

/**
 * 主线程Handler：负的结果码（BaseConstants.Msg_Http_*）为失败，其余为成功
 */
public class HttpHandler extends Handler {

	private HandlerCallback mCallback;

	public HttpHandler(HandlerCallback callback) {
		super(Looper.getMainLooper());
		mCallback = callback;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what < 0) {
			// Only Msg_Http_NetError sets isNetError; other negative codes report false.
			mCallback.mHandlerFair(msg.what == BaseConstants.Msg_Http_NetError);
		} else {
			mCallback.mHandlerSuccess(msg.obj, msg.what);
		}
	}
}
