package com.zaldevel.mod;

import android.app.Activity;
import android.content.Intent;

/**
 * 分享：调用系统分享面板
 */
public class ShareUtil {

    /**
     * @param activity 当前界面
     * @param title    标题（作为主题和面板标题）
     * @param text     内容
     * @param url      链接，附在内容后
     * @param imageUrl 图片地址（系统文本分享不带图片）
     */
    public static void OKeyShare(Activity activity, String title, String text, String url, String imageUrl) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
