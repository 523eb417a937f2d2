// Stand-in for ShareSDK's WeChat handler activity (WeChat sign-in and share service, not served by any
// registry): turns its starting intent (extras "title", "description", "extInfo") into a WXMediaMessage,
// calls onShowMessageFromWXReq when it carries extInfo, else onGetMessageFromWXReq, then finishes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = it.getStringExtra("title");
        msg.description = it.getStringExtra("description");
        String extInfo = it.getStringExtra("extInfo");
        if (extInfo != null) {
            WXAppExtendObject obj = new WXAppExtendObject();
            obj.extInfo = extInfo;
            msg.mediaObject = obj;
            onShowMessageFromWXReq(msg);
        } else {
            onGetMessageFromWXReq(msg);
        }
        finish();
    }

    // 微信请求打开应用
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    // 微信请求显示消息
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
