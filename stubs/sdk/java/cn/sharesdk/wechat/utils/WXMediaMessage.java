// Stand-in for ShareSDK's WeChat message (not served by any registry): what WechatHandlerActivity hands
// to its callbacks.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

    public String title;
    public String description;
    public Object mediaObject;
}
