/*
 * Handles requests that arrive from WeChat through the ShareSDK handler base. A plain request
 * relaunches this app through its own launcher intent. A show request that carries an app-extend
 * object displays that object's extra info as a toast.
 */
package com.zaldevel.zuowen.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {

    @Override
    //收到微信的请求时，启动本应用
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        if (msg != null) {
            // The package manager's launch intent for this app's own package opens its main entry
            // screen.
            Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(iLaunchMyself);
        }
    }

    @Override
    //微信发送请求到app,处理分享内容回调
    public void onShowMessageFromWXReq(WXMediaMessage msg) {

        // Any other media type, or a missing object, is ignored.
        if (msg != null && msg.mediaObject != null && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            //显示分享的文本信息
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }
    }
}
