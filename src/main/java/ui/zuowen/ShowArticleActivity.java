/*
 * Shows one essay in a WebView and offers share, favourite and copy actions around it. getParam
 * takes the essay id and title from intent extras, or from the launching intent's data URI when
 * the pid extra is empty, and builds the page URL. onCreate then finds views, wires clicks and
 * starts the page load, creates the response handlers, and sets the initial data, in that order.
 * The favourite status check, favourite toggle, full-text fetch and points spending each run on a
 * new thread that sends an HTTP request and posts the outcome to its own handler field.
 * initHandler must fill those fields before initData or any click starts a request, and onCreate's
 * order ensures this. Non-members may confirm spending points, and the points reply then resumes
 * the chosen action.
 */
package ui.zuowen;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.GlobalApp;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HandlerargCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhandler.HttpargHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.mod.ShareUtil;
import com.zaldevel.views.ImageTextButton;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;
import com.zaldevel.zuowen.LoginActivity;
import com.zaldevel.zuowen.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 显示文章内容
 */
public class ShowArticleActivity extends BaseActivity {
    /**
     * Shared app configuration; its getSysID() value is sent as the user id in the page URL and in
     * the favourite and points requests.
     */
    private BaseAppConfig appcon= GlobalApp.getGlobalApp().GetBaseAppConfig();

    /**
     * Essay id, sent as RelateID for favourite requests and as SysID when fetching the full text.
     */
    private String pid;
    private String opentitle;
    /**
     * Page address built once in getParam; it is loaded into the WebView and is also the link
     * handed to the share dialog.
     */
    private String openurl;

    private ProgressBar pgBar;
    private TextView tvBack, tvMenu, tvTitle;
    private WebView wvContext;
    /**
     * BtnCollect's image reflects favourite state once the status query or a toggle reply arrives.
     */
    private ImageTextButton BtnCollect,BtnCopy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zuowen_shownews);
        getParam();
        initView();
        initClick();
        initHandler();
        initData();

    }

    /**
     * Back finishes the activity at once and consumes the key; every other key returns false
     * without calling super, so it is reported as unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ShowArticleActivity.this.finish();
            return true;
        }
        return false;
    }

    /**
     * Extras win; only when pid is empty does it read pid and ptitle from the data URI. For
     * example, an empty extra with the query pid=12&ptitle=Spring opens essay 12 titled Spring.
     */
    private void getParam() {
        pid = this.getIntent().getStringExtra("pid");
        opentitle=this.getIntent().getStringExtra("ptitle");

        if (CommFunClass.IsEmpty(pid)) {
            Uri rurl = getIntent().getData();
            pid = rurl.getQueryParameter("pid");
            opentitle=rurl.getQueryParameter("ptitle");
        }
        // Both pid and the user id are URL-encoded, so characters such as & or spaces in them
        // cannot split the query string.
        openurl= BaseConstants.App_HomePage+"indexrun.php?s=/Zhyun/Zwen/ArticleShow&pid="+Uri.encode(pid)+"&userid="+Uri.encode(appcon.getSysID());
    }

    private void initView() {
        pgBar= findViewById(R.id.pgBar);
        tvBack = findViewById(R.id.tvBack);
        tvMenu = findViewById(R.id.tvMenu);
        tvTitle = findViewById(R.id.tvTitle);
        wvContext = findViewById(R.id.wvContext);
        BtnCollect=findViewById(R.id.BtnCollect);
        BtnCopy=findViewById(R.id.BtnCopy);
    }

    private void initClick() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowArticleActivity.this.finish();
            }
        });

        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share title is the app name plus a fixed suffix, and the shared link is
                // openurl, which includes the current user's id.
                String shareTitle="",shareText="",shareImg="";
                try {
                    shareImg = AppConstants.App_ShareImageUrl;
                    shareText = ShowArticleActivity.this.getString(R.string.app_share);
                    shareTitle = ShowArticleActivity.this.getString(com.zaldevel.mod.R.string.app_name)+"【作文分享】";
                    ShareUtil.OKeyShare(ShowArticleActivity.this, shareTitle, shareText,openurl, shareImg);
                }catch (Exception e){
                    // Share failures are only logged to file and printed; the user sees no
                    // message.
                    CommFunClass.addFilelog(e.getMessage());
                    e.printStackTrace();
                }
            }
        });

        // JavaScript and pinch zoom are turned on for the article page.
        wvContext.getSettings().setJavaScriptEnabled(true);
        wvContext.getSettings().setSupportZoom(true);
        wvContext.getSettings().setBuiltInZoomControls(true);
        wvContext.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Downloads of http or https links are handed to another app through ACTION_VIEW; other
        // schemes and a null url are ignored.
        wvContext.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });

        wvContext.setWebChromeClient(new WebChromeClient(){
            public void onProgressChanged(WebView view, int progress){
                // Progress under 5 is raised to 4 so the bar is visible as soon as loading starts;
                // for example, 2 shows as 4 and 37 shows as 37.
                if (progress < 5) {
                    pgBar.setProgress(4);
                } else {
                    pgBar.setProgress(progress);
                }
                // Hidden at 100, the bar shows again when a later page loads.
                if (progress == 100) {
                    pgBar.setVisibility(View.GONE);
                } else {
                    pgBar.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, progress);
            }
        });

        // Clicked links pass through here: the listed app, mail and phone schemes open outside
        // through ACTION_VIEW, and every other link reloads inside this WebView with the home page
        // as Referer.
        WebViewClient wvc = new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,String url){
                // Returning false leaves a null url to the WebView's own handling.
                if (url==null) return false;

                try{
                    if ((url.startsWith("weixin://"))||(url.startsWith("aliplays://"))
                            ||(url.startsWith("tmast://"))||(url.startsWith("mailto:"))
                            ||(url.startsWith("tel:"))||(url.startsWith("taobao://"))
                                ||(url.startsWith("zhappurl://"))){
                        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                        ShowArticleActivity.this.startActivity(intent);
                        return true;
                    }
                }catch(Exception e){
                    // If no app can handle the scheme, startActivity throws, and returning false
                    // lets the WebView try the URL itself.
                    return false;
                }

                // The same Referer header goes on every in-page navigation, matching the initial
                // load below.
                Map<String,String> extraHeaders = new HashMap<String,String>();
                extraHeaders.put("Referer", BaseConstants.App_HomePage);
                view.loadUrl(url, extraHeaders);
                return true;
            }
        };

        wvContext.setWebViewClient(wvc);

        Map<String,String> extraHeaders = new HashMap<String,String>();
        extraHeaders.put("Referer", BaseConstants.App_HomePage);
        // The first load starts here, after the progress and link clients are attached, so both
        // apply from the first page.
        wvContext.loadUrl(openurl,extraHeaders);

        // Not logged in opens the login screen; non-members are asked to spend points, and
        // confirming calls expendIntegral(1); members toggle the favourite at once. Any other
        // ifMember value does nothing.
        BtnCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalApp.getGlobalApp().ifMember().equals("NoLogin")) {
                    Intent intent = new Intent(ShowArticleActivity.this, LoginActivity.class);
                    ShowArticleActivity.this.startActivity(intent);
                } else if (GlobalApp.getGlobalApp().ifMember().equals("NoMember")) {
                    new SweetAlertDialog(ShowArticleActivity.this, SweetAlertDialog.NORMAL_TYPE)
                            .setTitleText("提醒")
                            .setContentText("您不是会员，不能进行【收藏】操作。\n\r如果想【收藏】内容，需要消耗50积分？")
                            .setCancelText("取消")
                            .setConfirmText("消耗")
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
                                    expendIntegral(1);
                                    sDialog.dismiss();
                                }
                            })
                            .show();
                } else if(GlobalApp.getGlobalApp().ifMember().equals("YesMember")) {
                    setCollect();
                }
            }
        });

        // Copy follows the same membership rules as favourite, using expendIntegral(2) and
        // getNContext in place of setCollect.
        BtnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalApp.getGlobalApp().ifMember().equals("NoLogin")) {
                    Intent intent = new Intent(ShowArticleActivity.this, LoginActivity.class);
                    ShowArticleActivity.this.startActivity(intent);
                } else if (GlobalApp.getGlobalApp().ifMember().equals("NoMember")) {
                    new SweetAlertDialog(ShowArticleActivity.this, SweetAlertDialog.NORMAL_TYPE)
                            .setTitleText("提醒")
                            .setContentText("您不是会员，不能进行【拷贝】操作。\n\r如果想【拷贝】内容，需要消耗50积分？")
                            .setCancelText("取消")
                            .setConfirmText("消耗")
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
                                    expendIntegral(2);
                                    sDialog.dismiss();
                                }
                            })
                            .show();
                } else if(GlobalApp.getGlobalApp().ifMember().equals("YesMember")) {
                    getNContext();
                }
            }
        });

    }

    /**
     * Creates the four response handlers that the request threads post to; each callback runs only
     * for replies those handlers pass on as successful.
     */
    private void initHandler() {
        setCollecthandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerFair(boolean isNetError) {

            }
            @Override
            public void mHandlerSuccess(Object result, int reCode) {
                try {
                    String retXml=result.toString(),Return="false";
                    XmlGetReturn xgr = new XmlGetReturn();
                    // The reply string is turned into bytes in the platform default charset and
                    // parsed as XML into an XmlGetReturn, whose Return field decides the outcome.
                    InputStream xmlStream = new ByteArrayInputStream(retXml.getBytes());
                    XmlUtils.streamText2Model(xmlStream,xgr);
                    Return=xgr.Return;
                    // A Return of false means the toggle failed; add and del set the icon to the
                    // new state; any other value leaves the icon unchanged.
                    if (Return.equals("false")){
                        CommFunClass.showLongToast("收藏失败");
                    }else{
                        if (Return.equals("add")) BtnCollect.setShowImage(R.mipmap.icon_collect_true);
                        else  if (Return.equals("del")) BtnCollect.setShowImage(R.mipmap.icon_collect_false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //查看是否已收藏
        getCollecthandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerFair(boolean isNetError) {

            }
            @Override
            public void mHandlerSuccess(Object result, int reCode) {
                try {
                    String retXml=result.toString(),Return="false";
                    XmlGetReturn xgr = new XmlGetReturn();
                    InputStream xmlStream = new ByteArrayInputStream(retXml.getBytes());
                    XmlUtils.streamText2Model(xmlStream,xgr);
                    Return=xgr.Return;
                    // Only a literal false shows the essay as not a favourite; any other reply
                    // value shows it as a favourite.
                    if (Return.equals("false")){
                        BtnCollect.setShowImage(R.mipmap.icon_collect_false);
                    }else {
                        BtnCollect.setShowImage(R.mipmap.icon_collect_true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //将文章内容拷贝到剪切板
        getNContexthandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerFair(boolean isNetError) {

            }
            @Override
            public void mHandlerSuccess(Object result, int reCode) {
                try {
                    // The raw response text goes to the clipboard unchanged; unlike the other
                    // handlers, no XML parsing is done.
                    String articleText=result.toString();
                    ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(articleText);
                    CommFunClass.showShortToast("文章已经拷贝，粘贴就可以了");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        //消耗积分
        expendIntegralhandler=new HttpargHandler(new HandlerargCallback(){
            @Override
            public void mHandlerFair(boolean res){

            }

            // Only a Return of true resumes an action: oprType 1 resumes the favourite toggle and
            // any other value the copy. noIntegral and false show a toast, and other values are
            // ignored.
            @Override
            public void mHandlerSuccess(Object result, int reCode,int oprType,int arg2){
                try{
                    String retXml = result.toString(), Return = "false";
                    XmlGetReturn xgr = new XmlGetReturn();
                    InputStream xmlStream = new ByteArrayInputStream(retXml.getBytes());
                    XmlUtils.streamText2Model(xmlStream, xgr);
                    Return = xgr.Return;
                    if (Return.equals("true")) {
                        if (oprType==1) {
                            setCollect();
                        } else {
                            getNContext();
                        }
                    } else if (Return.equals("noIntegral")) {
                        CommFunClass.showLongToast("您的积分不够，不能操作！");
                    } else if (Return.equals("false")) {
                        CommFunClass.showLongToast("出现未知错误，不能操作！");
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Sets the title, and for members only asks the server whether this essay is already a
     * favourite so the icon starts in the right state.
     */
    private void initData(){
        tvTitle.setText(opentitle);

        if (GlobalApp.getGlobalApp().ifMember().equals("YesMember")) {
            getCollect();
        }
    }

    //收藏---查询
    private HttpHandler getCollecthandler=null;
    /**
     * On a new thread, and only when the cached network state is up, it serializes RelateID,
     * RelateType 2 and UserID with getHttpRequestXML, appends the result to the endpoint URL, and
     * sends a POST with no body and a 5 second read timeout. what becomes 1 with the response text
     * on HTTP 200, the BaseConstants return-error code on other statuses, the net-error code when
     * offline, and -3 on any exception; -2 is only the starting value.
     */
    private void getCollect(){
        new Thread() {
            public void run() {
                int msgState = -2;
                String resDoc=null;
                try {
                    String retXml = "";
                    if (NetworkUtils.getCacheNetState()) {
                        String reUrl = AppConstants.App_AppOprUrl + "Zuowen/getCollect/";
                        Map<String,String> dataMap=new HashMap<String,String>();
                        dataMap.put("RelateID",pid);
                        dataMap.put("RelateType","2");
                        dataMap.put("UserID",appcon.getSysID());
                        retXml = CommFunClass.getHttpRequestXML(dataMap);
                        URL url = new URL(reUrl+retXml);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        int restCode = conn.getResponseCode();
                        if (restCode == HttpURLConnection.HTTP_OK) {
                            resDoc = CommFunClass.getUTF8String(conn.getInputStream());
                            msgState=1;
                        }else{
                            msgState=BaseConstants.Msg_Http_ReturnError;
                        }
                    }else{
                        msgState=BaseConstants.Msg_Http_NetError;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msgState=-3;
                }
                // The message is sent on every path, including failures; obj stays null unless the
                // reply body was read.
                Message msg = getCollecthandler.obtainMessage();
                msg.what = msgState;
                msg.obj = resDoc;
                getCollecthandler.sendMessage(msg);
            }
        }.start();
    }

    //收藏---设置
    private HttpHandler setCollecthandler=null;
    /**
     * Same request shape and message codes as getCollect, against the setCollect endpoint; the add
     * or del reply tells the handler which way the favourite toggled.
     */
    private void setCollect(){
        new Thread() {
            public void run() {
                int msgState = -2;
                String resDoc=null;
                try {
                    String retXml = "";
                    if (NetworkUtils.getCacheNetState()) {
                        String reUrl = AppConstants.App_AppOprUrl + "Zuowen/setCollect/";
                        Map<String,String> dataMap=new HashMap<String,String>();
                        dataMap.put("RelateID",pid);
                        dataMap.put("RelateType","2");
                        dataMap.put("UserID",appcon.getSysID());
                        retXml = CommFunClass.getHttpRequestXML(dataMap);
                        URL url = new URL(reUrl+retXml);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        int restCode = conn.getResponseCode();
                        if (restCode == HttpURLConnection.HTTP_OK) {
                            resDoc = CommFunClass.getUTF8String(conn.getInputStream());
                            msgState=1;
                        }else{
                            msgState=BaseConstants.Msg_Http_ReturnError;
                        }
                    }else{
                        msgState=BaseConstants.Msg_Http_NetError;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msgState=-3;
                }
                Message msg = setCollecthandler.obtainMessage();
                msg.what = msgState;
                msg.obj = resDoc;
                setCollecthandler.sendMessage(msg);
            }
        }.start();
    }

    //获取作文详细内容，并拷贝到剪切板
    private HttpHandler getNContexthandler=null;
    /**
     * Fetches the essay's full text by SysID, with the same request pattern and message codes as
     * getCollect; its handler copies the reply to the clipboard.
     */
    private void getNContext(){
        new Thread() {
            public void run() {
                int msgState = -2;
                String resDoc=null;
                try {
                    String retXml = "";
                    if (NetworkUtils.getCacheNetState()) {
                        String reUrl = AppConstants.App_AppOprUrl + "Zuowen/getArticleDetail/";
                        Map<String,String> dataMap=new HashMap<String,String>();
                        dataMap.put("SysID",pid);
                        retXml = CommFunClass.getHttpRequestXML(dataMap);
                        URL url = new URL(reUrl+retXml);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        int restCode = conn.getResponseCode();
                        if (restCode == HttpURLConnection.HTTP_OK) {
                            resDoc = CommFunClass.getUTF8String(conn.getInputStream());
                            msgState=1;
                        }else{
                            msgState=BaseConstants.Msg_Http_ReturnError;
                        }
                    }else{
                        msgState=BaseConstants.Msg_Http_NetError;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msgState=-3;
                }
                Message msg = getNContexthandler.obtainMessage();
                msg.what = msgState;
                msg.obj = resDoc;
                getNContexthandler.sendMessage(msg);
            }
        }.start();
    }

    //消耗积分
    //oprType=1/收藏，2/拷贝
    private HttpargHandler expendIntegralhandler=null;
    /**
     * Asks the server to spend points for the user and labels the action by oprType: 1 sends the
     * favourite label, any other value the copy label. Codes here are literals: 1 on status 200,
     * -4 on other statuses, -1 when offline and -3 on exceptions.
     */
    private void expendIntegral(int oprType){
        new Thread() {
            public void run() {
                int msgState = -2;
                String resDoc=null;
                try {
                    String retXml = "";
                    if (NetworkUtils.getCacheNetState()) {
                        // Uses the common endpoint base rather than the essay base used by the
                        // other three requests.
                        String reUrl =  AppConstants.App_AppComUrl + "Main/ExpendIntegral/";
                        Map<String,String> dataMap=new HashMap<String,String>();
                        dataMap.put("UserID",appcon.getSysID());
                        if (oprType==1){
                            dataMap.put("OprType","收藏文章");
                        }else{
                            dataMap.put("OprType","拷贝文章");
                        }
                        retXml = CommFunClass.getHttpRequestXML(dataMap);
                        URL url = new URL(reUrl+retXml);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        int restCode = conn.getResponseCode();
                        if (restCode == 200) {
                            resDoc = CommFunClass.getUTF8String(conn.getInputStream());
                            msgState=1;
                        }else{
                            msgState=-4;
                        }
                    }else{
                        msgState=-1;
                    }
                } catch (Exception e) {
                    msgState=-3;
                    e.printStackTrace();
                }
                Message msg = expendIntegralhandler.obtainMessage();
                msg.what = msgState;
                msg.obj = resDoc;
                // arg1 carries oprType with the reply, so the reply can be matched to the action
                // that requested it.
                msg.arg1=oprType;
                expendIntegralhandler.sendMessage(msg);
            }
        }.start();
    }


}
