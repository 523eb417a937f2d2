/*
 * Shows a login form and sends the account and password to the server. The button checks both
 * fields, stores the account in loginId, shows progress and starts a thread that posts the
 * request. That thread sends its status code and response text to loginhandler, whose callbacks
 * take the success or failure path. On success the response XML is parsed into XmlGetRegAppLogin;
 * a non-empty SysID saves the login through GlobalApp, broadcasts Broadcast_Applogin and closes
 * the screen.
 */
package com.zaldevel.zuowen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.GlobalApp;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.xmlparser.XmlGetRegAppLogin;
import com.zaldevel.xmlparser.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 账号登录：新账号由服务端注册，已有账号核对密码
 */
public class LoginActivity extends BaseActivity {

    TextView tvBack, tvTitle;
    EditText edtLoginID, edtPassWord;
    Button btnLogin;

    /**
     * Created in onCreate, before any click can reach regAppLogin, whose worker thread posts to
     * it.
     */
    HttpHandler loginhandler = null;
    /**
     * Set before the request so the success callback can save which account logged in.
     */
    String loginId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initClick();
        initHandler();
    }

    private void initView() {
        tvBack = findViewById(R.id.tvBack);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("登录");
        edtLoginID = findViewById(R.id.edtLoginID);
        edtPassWord = findViewById(R.id.edtPassWord);
        btnLogin = findViewById(R.id.btnLogin);
    }

    private void initClick() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is trimmed but the password is not, so spaces in a password are
                // kept.
                String id = edtLoginID.getText().toString().trim();
                String pwd = edtPassWord.getText().toString();
                if (CommFunClass.IsEmpty(id)) {
                    CommFunClass.showShortToast("请输入账号");
                    return;
                }
                if (CommFunClass.IsEmpty(pwd)) {
                    CommFunClass.showShortToast("请输入密码");
                    return;
                }
                regAppLogin(id, pwd);
            }
        });
    }

    private void initHandler() {
        loginhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object results, int resultcode) {
                // Both callbacks first hide the progress that regAppLogin showed.
                hiddenProgress();
                try {
                    XmlGetRegAppLogin reg = new XmlGetRegAppLogin();
                    // streamText2Model reads a stream, so the text is turned back into UTF-8
                    // bytes. Any parse error lands in the catch and shows the generic failure
                    // toast.
                    XmlUtils.streamText2Model(new ByteArrayInputStream(results.toString().getBytes("UTF-8")), reg);
                    // A non-empty SysID is the only sign of success checked here.
                    if (!CommFunClass.IsEmpty(reg.SysID)) {
                        GlobalApp.getGlobalApp().SaveLoginInfo(reg, loginId);
                        sendBroadcast(new Intent(BaseConstants.Broadcast_Applogin));
                        finish();
                    } else {
                        // 密码错误时服务端返回 Return false，没有 SysID
                        CommFunClass.showShortToast("账号或密码错误");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    CommFunClass.showShortToast("登录失败");
                }
            }

            @Override
            public void mHandlerFair(boolean isNetError) {
                hiddenProgress();
                // Only the network case gets its own message; every other failure shows the
                // generic one.
                if (isNetError) {
                    CommFunClass.showShortToast("网络不可用");
                } else {
                    CommFunClass.showShortToast("登录失败");
                }
            }
        });
    }

    /**
     * 注册或登录
     */
    private void regAppLogin(final String id, final String pwd) {
        loginId = id;
        // Progress shows before the thread starts. Every exit path of the thread sends exactly one
        // message, whose callback hides it.
        showProgress(getString(R.string.Network_loadstring));
        new Thread() {
            public void run() {
                int status;
                String strreturn = null;
                try {
                    //判断手机是否有网络
                    if (NetworkUtils.getCacheNetState()) {
                        Map<String, String> vmap = new HashMap<String, String>();
                        vmap.put("LoginID", id);
                        vmap.put("PassWord", pwd);
                        // The fields go into the URL path as built by getHttpRequestXML; nothing
                        // is written to the request body.
                        String url = AppConstants.App_AppComUrl + "Main/RegAppLogin/"
                                + CommFunClass.getHttpRequestXML(vmap);
                        URL urlcon = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) urlcon.openConnection();
                        conn.setRequestMethod("POST");
                        // Only the read timeout is set, at 5000 ms; connecting uses the platform
                        // default.
                        conn.setReadTimeout(5000);
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            // Status 1 is sent together with the body text; any other HTTP code
                            // sends Msg_Http_ReturnError with no text.
                            status = 1;
                            InputStream read = conn.getInputStream();
                            strreturn = CommFunClass.getUTF8String(read);
                        } else {
                            status = BaseConstants.Msg_Http_ReturnError;
                        }
                    } else {
                        status = BaseConstants.Msg_Http_NetError;
                    }
                } catch (Exception e) {
                    // Any exception, a timeout included, sends -3 with a null body.
                    status = -3;
                    e.printStackTrace();
                }

                // obtainMessage takes a pooled Message bound to loginhandler, and sendMessage
                // hands it to the handler's looper thread, so the callbacks do not run on this
                // worker thread.
                Message msg = loginhandler.obtainMessage();
                msg.what = status;
                msg.obj = strreturn;
                loginhandler.sendMessage(msg);
            }
        }.start();
    }
}
