/*
 * Shows the about screen with the installed version name and checks the server for a newer one
 * when the update row is tapped. getAppNewVer shows a progress dialog and starts a worker thread
 * that posts to the server, then hands the status and reply text to abouthandler as a Message. The
 * handler callback parses the reply into XmlGetAppver and compares its VerName with the installed
 * name. On a match it clears the new-version warning and turns the row into a toast; otherwise it
 * sets the warning, shows the badge and offers to open the app market.
 */
package com.zaldevel.zuowen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calverio.AppConstants;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.AppWarnHelper;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.xmlparser.XmlGetAppver;
import com.zaldevel.xmlparser.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AboutActivity extends BaseActivity {
    TextView tvBack, tvAppVerName;
    LinearLayout layout_check_update;
    ImageView img_check_update;
    TextView tv_check_update;
    /**
     * Built in onCreate before any tap can start the worker thread, which posts its result through
     * this handler.
     */
    HttpHandler abouthandler = null;
    private ImageView ivNew;
    /**
     * Compared by exact string equality with the server's VerName, so any difference, older or
     * newer, is treated as an update.
     */
    private String installedVerName;//开始检测的版本

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // 左上角后退按钮
        tvBack = findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 版本检测
        img_check_update = findViewById(R.id.img_check_update);
        layout_check_update = findViewById(R.id.layout_check_update);
        // First listener for the row; an up-to-date reply replaces it, so later taps show a toast
        // and send no request.
        layout_check_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAppNewVer();
            }
        });
        //是否有新版
        ivNew = findViewById(R.id.ivNew);
        installedVerName = CommFunClass.getAppVerName(this, getPackageName());
        // 应用版本号
        tvAppVerName = findViewById(R.id.tvAppVerName);
        tvAppVerName.setText(getString(R.string.ver_currentver) + installedVerName);
        // 版本更新UI
        tv_check_update = findViewById(R.id.tv_check_update);

        abouthandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object result, int ReturnCode) {
                try {
                    //解析返回的结果
                    XmlGetAppver app = new XmlGetAppver();
                    // getBytes uses the platform default charset, which is UTF-8 on Android,
                    // matching the UTF-8 decoding in the worker. A null result throws here and is
                    // caught below.
                    XmlUtils.streamText2Model(new ByteArrayInputStream(result.toString().getBytes()), app);
                    // A missing VerName also throws here and lands in the catch, so neither branch
                    // runs.
                    if (app.VerName.equals(installedVerName)) {
                        //应用仓库最新版本是否一样
                        AppWarnHelper.DeleteAppWarn(AppWarnHelper.AppWarnEnum.newver);
                        //是否有新版
                        ivNew.setVisibility(View.GONE);
                        //版本更新
                        layout_check_update.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommFunClass.showShortToast(AboutActivity.this,
                                        getString(R.string.ver_newappver));
                            }
                        });
                    } else {
                        //是否提示新版本
                        AppWarnHelper.InsetAppWarn(AppWarnHelper.AppWarnEnum.newver);
                        //是否有新版
                        ivNew.setVisibility(View.VISIBLE);
                        //是否去下载
                        tv_check_update.setText(getResources().getString(
                                R.string.ver_downupdte));
                        img_check_update
                                .setImageResource(R.drawable.download24);
                        // Shown on every mismatching reply, so each tap that finds a different
                        // version opens the dialog again.
                        new SweetAlertDialog(AboutActivity.this, SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText("下载")
                                .setContentText("你的程序版本比较低，去应用市场下载新版本？")
                                .setCancelText("取消")
                                .setConfirmText("下载")
                                .showCancelButton(true)
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();
                                    }
                                })
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // 打开应用市场的详情页
                                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        try {
                                            startActivity(it);
                                        } catch (ActivityNotFoundException e) {
                                            CommFunClass.showShortToast(AboutActivity.this, "没有可用的应用市场");
                                        }
                                        // Closes the dialog whether or not the store opened.
                                        sDialog.dismiss();
                                    }
                                })
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //对话框消失
                hiddenProgress();
            }

            @Override
            public void mHandlerFair(boolean hasMessages) {
                // The progress dialog is hidden only when hasMessages is true; otherwise it stays
                // on screen.
                if (hasMessages) {
                    hiddenProgress();
                }
            }
        });
    }

    //检查新版本
    private void getAppNewVer() {
        //显示对话框
        showProgress(getString(R.string.Network_loadstring));
        // The request runs off the main thread because Android rejects network calls on the UI
        // thread.
        new Thread() {
            @Override
            public void run() {
                String result = null;
                // Possible values: 1 for an OK reply, Msg_Http_ReturnError for other HTTP codes,
                // Msg_Http_NetError when no network is reported, and -3 for any thrown exception.
                int status;
                try {
                    //验证网络
                    if (NetworkUtils.getCacheNetState() == true) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("AppID", BaseConstants.ServerAppID);
                        // Parameters go into the URL path as XML text, and the POST carries no
                        // body.
                        String urlstring = AppConstants.App_AppComUrl
                                + "Main/GetAppVer/"
                                + CommFunClass.getHttpRequestXML(params);
                        URL url = new URL(urlstring);
                        HttpURLConnection conn = (HttpURLConnection) url
                                .openConnection();
                        conn.setRequestMethod("POST");
                        // A read slower than 5000 ms throws, so status becomes -3.
                        conn.setReadTimeout(5 * 1000);
                        // getResponseCode opens the connection and sends the request.
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream in = conn.getInputStream();
                            result = CommFunClass.getUTF8String(in);
                            status = 1;
                        } else {
                            status = BaseConstants.Msg_Http_ReturnError;
                        }
                    } else {
                        status = BaseConstants.Msg_Http_NetError;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    status = -3;
                }
                Message msg = abouthandler.obtainMessage();
                msg.what = status;
                // Left null on every path except an HTTP OK reply.
                msg.obj = result;
                abouthandler.sendMessage(msg);
            }
        }.start();
    }

}
