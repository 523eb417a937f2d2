// Stand-in for ShareSDK's WeChat app-extend object (not served by any registry): the extra info a
// shared message carries back to the app.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {

    public String extInfo;
    public String filePath;
}
