/*
 * Shows one forum post in a WebView and lets the user share it, toggle a praise on it and submit a
 * comment. The post id comes from an intent extra or from the query of a shared link; getParam
 * builds the page address and starts the praise-status request. initView binds the widgets, and
 * initClick wires the listeners, configures the WebView and loads the page with a Referer header.
 * Both praise requests run on plain threads and post their result to one of two HttpHandler
 * fields, whose callbacks set the praise icon. A comment is not sent at once: it is queued in the
 * boot cache database and a cache upload is then requested.
 */
package ui.forum;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.GlobalApp;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.database.BootAppCacheDBUtil;
import com.zaldevel.mod.ShareUtil;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;
import com.zaldevel.zuowen.LoginActivity;
import com.zaldevel.zuowen.R;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ShowForumActivity extends BaseActivity {

    private EditText edtContext;
    private Button btnSave;
    private ProgressBar pgBar;
    private WebView wvContext;
    private TextView tvBack;
    private TextView tvMenu;
    /**
     * Page address built in getParam; used both for the initial WebView load and as the link in
     * the share dialog.
     */
    private String openurl;
    /**
     * Post id, sent as ForumID by the praise-status, praise-toggle and comment requests.
     */
    private String pid;

    private LinearLayout llPraise;
    private ImageView ivPraise;
    /**
     * Created in initHandler; the request threads call obtainMessage and sendMessage on these, so
     * they must exist before either thread starts.
     */
    HttpHandler setPraisehandler = null;
    HttpHandler getPraisehandler = null;
    /**
     * Read once when the activity is constructed; supplies the user name and SysID sent with
     * praise and comment requests.
     */
    BaseAppConfig appcon = GlobalApp.getGlobalApp().GetBaseAppConfig();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_showforum);
        // initHandler comes first: getParam starts the praise-status request, whose reply is
        // delivered through getPraisehandler.
        initHandler();
        getParam();
        initView();
        initClick();
    }


    /**
     * 按back键时关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the page and consumes the event; other keys return false, so this method
        // does not consume them.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {//Back key pressed
            finish();
            return true;
        }
        return false;
    }

    /**
     * 获取参数
     */
    private void getParam() {
        pid = getIntent().getStringExtra("pid");
        //如果是通过分享链接进入的
        if (CommFunClass.IsEmpty(pid)) {
            // No extra means the activity was opened from a shared link, so the id is taken from
            // the pid query parameter of the intent's data URI.
            pid = getIntent().getData().getQueryParameter("pid");
        }

        // Uri.encode escapes the id so reserved characters cannot break the query, e.g. "a b&c"
        // becomes "a%20b%26c".
        openurl = BaseConstants.App_HomePage + "indexrun.php?s=/Zhyun/Zwen/ForumShow&pid=" + Uri.encode(pid);
        getForumPraise();
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        pgBar = findViewById(R.id.pgBar);
        tvBack = findViewById(R.id.tvBack);
        tvMenu = findViewById(R.id.tvMenu);
        wvContext = findViewById(R.id.wvContext);

        llPraise = findViewById(R.id.llPraise);
        ivPraise = findViewById(R.id.ivPraise);
        edtContext = findViewById(R.id.edtContext);
        btnSave = findViewById(R.id.btnSave);

    }

    /**
     * 单机事件
     */
    private void initClick() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Share title is the app name plus a fixed tag, the body is the app_share
                    // string and the link is openurl; any failure is written to the file log
                    // instead of crashing.
                    String shareimgurl = AppConstants.App_ShareImageUrl;

                    String appshare = getString(R.string.app_share);
                    ShareUtil.OKeyShare(ShowForumActivity.this, getString(com.zaldevel.mod.R.string.app_name) + "【批改作文】", appshare, openurl, shareimgurl);
                } catch (Exception ex) {
                    CommFunClass.addFilelog(ex.getMessage());
                    ex.printStackTrace();
                }
            }
        });

        llPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Praise needs a logged-in user; otherwise the login screen opens and the praise
                // is not retried afterwards.
                if (BaseApplication.getInstance().ifLogin()) {
                    setForumPraise();
                } else {
                    Intent itmall = new Intent(ShowForumActivity.this, LoginActivity.class);
                    startActivity(itmall);
                }
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input only shows a toast; nothing is queued.
                if (CommFunClass.IsEmpty(edtContext.getText().toString())) {
                    CommFunClass.showLongToast("请填写评论内容");
                } else {
                    try {
                        // The comment is stored with its target action URL in the boot cache
                        // database rather than posted here, so it survives being offline until the
                        // cache is uploaded.
                        BootAppCacheDBUtil dbhandler = BootAppCacheDBUtil.getInstance(ShowForumActivity.this.getBaseContext());
                        Map<String, String> paraMap = new HashMap<String, String>();
                        paraMap.put("ForumID", pid);
                        paraMap.put("MContext", edtContext.getText().toString());
                        paraMap.put("Creater", appcon.getUserName());
                        paraMap.put("CreateID", appcon.getSysID());
                        paraMap.put("CreateTime", CommFunClass.getDateFarmat(new Date(), "yyyy-MM-dd HH:mm:ss"));
                        String actionurl = AppConstants.App_AppOprUrl + "Zuowen/AddComment/";
                        dbhandler.insertXmlData(CommFunClass.getHttpRequestXML(paraMap), actionurl, null, null, false);

                        // Asks the app to send queued cache entries; the field is cleared and the
                        // keyboard hidden only after the insert succeeded, so on an exception the
                        // typed text is kept for a retry.
                        GlobalApp.getGlobalApp().toRequestBootCache();
                        hideKeyboard();
                        edtContext.setText("");
                        CommFunClass.showLongToast("评论已经上传，等待审核通过后，就会显示。");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        CommFunClass.showLongToast("评论保存失败，请重试。");
                    }
                }
            }
        });


        // 默认支持js
        wvContext.getSettings().setJavaScriptEnabled(true);
        wvContext.getSettings().setSupportZoom(true);
        wvContext.getSettings().setBuiltInZoomControls(true);
        wvContext.setWebViewClient(new WebViewClient() { // 这行代码，保证了webview在本界面跳转而不是打开系统浏览器
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        //下载的实现
        wvContext.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only http and https downloads are handed to an external viewer through
                // ACTION_VIEW; any other scheme is ignored.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://")))
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });

        wvContext.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Values below 5 are raised to 4 so a thin bar is visible at the start of a load,
                // e.g. 0 shows as 4 while 37 shows as 37.
                if (newProgress < 5)
                    pgBar.setProgress(4);
                else
                    pgBar.setProgress(newProgress);
                // At 100 the bar is hidden; the next load shows it again.
                if (newProgress == 100) {
                    pgBar.setVisibility(View.GONE);
                } else {
                    pgBar.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView handle a null URL itself.
                if (url == null) return false;

                try {
                    // These app and system schemes open in an external app; if no app can handle
                    // one, startActivity throws, the catch returns false and the WebView is left
                    // to handle the URL.
                    if (url.startsWith("weixin://") //微信
                            || url.startsWith("aliplays://") //支付宝
                            || url.startsWith("tmast://")
                            || url.startsWith("mailto:") //邮件
                            || url.startsWith("tel:")//电话
                            || url.startsWith("taobao://")//淘宝
                            || url.startsWith("zhappurl://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
                // Every other URL loads inside this WebView with the home page as Referer, and
                // true tells the WebView the load was handled here.
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", BaseConstants.App_HomePage);
                view.loadUrl(url, extraHeaders);
                return true;
            }
        };
        wvContext.setWebViewClient(webViewClient);

        // The first load sends the same Referer as in-page navigation.
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Referer", BaseConstants.App_HomePage);

        wvContext.loadUrl(openurl, extraHeaders);
    }

    // 收起键盘
    private void hideKeyboard() {

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the soft keyboard attached to the window of the currently focused view.
        imm.hideSoftInputFromWindow(ShowForumActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 初始化handler
     */
    private void initHandler() {
        // Reply to getForumPraise: the XML is parsed into XmlGetReturn, where "false" means not
        // yet praised and shows the plain icon, and any other value shows the highlighted icon.
        // The failure callback is empty, so a failed request leaves the icon as it is.
        getPraisehandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object obj, int what) {
                try {
                    XmlGetReturn returnmd = new XmlGetReturn();
                    XmlUtils.streamText2Model(new ByteArrayInputStream(obj.toString().getBytes()), returnmd);
                    if (returnmd.Return.equals("false"))
                        ivPraise.setImageResource(R.mipmap.btn_praise);
                    else
                        ivPraise.setImageResource(R.mipmap.btn_praise_new);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean isNetError) {

            }
        });

        // Reply to setForumPraise: the server decides the toggle, "add" highlights the icon, "del"
        // restores the plain one, "false" shows a failure toast, and any other value changes
        // nothing.
        setPraisehandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object obj, int what) {
                try {
                    XmlGetReturn returnmd = new XmlGetReturn();
                    XmlUtils.streamText2Model(new ByteArrayInputStream(obj.toString().getBytes()), returnmd);
                    if (returnmd.Return.equals("false"))
                        CommFunClass.showLongToast("赞操作失败");
                    else if (returnmd.Return.equals("add"))
                        ivPraise.setImageResource(R.mipmap.btn_praise_new);
                    else if (returnmd.Return.equals("del"))
                        ivPraise.setImageResource(R.mipmap.btn_praise);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean isNetError) {
            }
        });
    }

    /**
     * 获取文章赞信息
     */
    private void getForumPraise() {
        // Runs on its own thread because Android rejects network calls on the main thread.
        new Thread() {
            @Override
            public void run() {
                String revstr = null;
                int what;
                try {
                    // Without a network state reported by getCacheNetState no request is made and
                    // the handler gets Msg_Http_NetError.
                    if (NetworkUtils.getCacheNetState()) {
                        Map<String, String> paraMap = new HashMap<String, String>();
                        paraMap.put("ForumID", pid);
                        paraMap.put("UserID", appcon.getSysID());
                        // Parameters are serialised to XML and appended to the URL path; the POST
                        // itself carries no body.
                        String actionurl = AppConstants.App_AppOprUrl + "Zuowen/getForumPraise/" + CommFunClass.getHttpRequestXML(paraMap);

                        URL url = new URL(actionurl);//将接口地址赋值给URL类
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();//打开连接
                        conn.setRequestMethod("POST");//设置连接方式为POST
                        conn.setReadTimeout(5000);//设置读取超时时间
                        // A non-200 status gives Msg_Http_ReturnError with a null payload; only a
                        // 200 reads the reply as UTF-8 and uses what = 1.
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {//访问成功
                            revstr = CommFunClass.getUTF8String(conn.getInputStream());//得到服务器返回的数据
                            what = 1;
                        } else
                            what = BaseConstants.Msg_Http_ReturnError;
                    } else
                        what = BaseConstants.Msg_Http_NetError;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any exception, including a read timeout after 5 seconds, is reported as -3.
                    what = -3;
                }
                // A message is sent on every path, carrying the status code and the reply text,
                // which is null unless the status was 200.
                Message message = getPraisehandler.obtainMessage();
                message.what = what;
                message.obj = revstr;
                getPraisehandler.sendMessage(message);
            }
        }.start();

    }

    /**
     * 点赞
     */
    private void setForumPraise() {
        // Same request flow as getForumPraise but against the setForumPraise endpoint; the server
        // toggles the praise and reports which way it went.
        new Thread() {
            @Override
            public void run() {
                String revstr = null;
                int what;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        Map<String, String> paraMap = new HashMap<String, String>();
                        paraMap.put("ForumID", pid);
                        paraMap.put("UserID", appcon.getSysID());

                        String actionurl = AppConstants.App_AppOprUrl + "Zuowen/setForumPraise/" + CommFunClass.getHttpRequestXML(paraMap);

                        URL url = new URL(actionurl);//将接口地址赋值给URL类
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();//打开连接
                        conn.setRequestMethod("POST");//设置连接方式为POST
                        conn.setReadTimeout(5000);//设置读取超时时间
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {//访问成功
                            revstr = CommFunClass.getUTF8String(conn.getInputStream());//得到服务器返回的数据
                            what = 1;
                        } else {
                            what = BaseConstants.Msg_Http_ReturnError;
                        }
                    } else
                        what = BaseConstants.Msg_Http_NetError;
                } catch (Exception ex) {
                    // Any exception, including a read timeout, is reported as -3.
                    ex.printStackTrace();
                    what = -3;
                }
                // The result goes to setPraisehandler on every path, so the toggle callback is the
                // one that sees it.
                Message message = setPraisehandler.obtainMessage();
                message.what = what;
                message.obj = revstr;
                setPraisehandler.sendMessage(message);
            }
        }.start();
    }
}
