/*
 * Shows one composition article in a WebView and lets the user share it, add it to their
 * collection or copy its text. onCreate runs getParam, initView, initClick, initHandler and
 * initData in that order. getParam builds openurl, initClick wires the buttons and loads the page,
 * and initData may start the collect-state request. Each network action runs on its own thread and
 * posts a Message with a result code and the UTF-8 reply body to its paired handler, whose
 * callback updates the collect icon, the clipboard or a toast. The collect and copy actions branch
 * on the membership string from GlobalApp: open the login screen, offer to spend points, or act at
 * once.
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

public class ShowNewsActivity extends BaseActivity{

    //基本变量
    private BaseAppConfig appcon = GlobalApp.getGlobalApp().GetBaseAppConfig();

    //控件变量
    private ProgressBar pgBar = null;
    private TextView tvBack = null;
    private TextView tvMenu = null;
    private TextView tvTitle = null;

    /**
     * initClick sets its clients and loads openurl into it.
     */
    private WebView wvContext = null;
    /**
     * Its icon shows the collect state; getCollecthandler and setCollecthandler change it from
     * server replies.
     */
    private ImageTextButton BtnCollect;//收藏
    private ImageTextButton BtnCopy;//拷贝

    //Hanlder变量
    private HttpHandler setCollecthandler = null;
    /**
     * Each handler here, and setCollecthandler above, pairs with one worker method and must be
     * created before that worker's thread posts to it.
     */
    private HttpHandler getCollecthandler = null;
    private HttpHandler getNContexthandler = null;
    /**
     * This one also receives arg1, the operation type passed to expendIntegral, so its callback
     * knows which action to run once points are spent.
     */
    private HttpargHandler expendIntegralhandler = null;

    //传过来的参数
    private String pid;
    /**
     * Built by getParam; it is both the page loaded into the WebView and the link sent by the
     * share menu.
     */
    private String openurl;
    private String opentitle;

    /**
     * The call order matters: getParam must fill openurl before initClick loads it, and
     * initHandler must create the handlers before initData can start getCollect, whose thread
     * posts to getCollecthandler.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.zuowen_shownews);

        //基本方法执行
        getParam();
        initView();
        initClick();
        initHandler();
        initData();
    }//end onCreate

    /**
     * Back closes the activity straight away rather than stepping back through the WebView's
     * history; every other key returns false and is left unhandled here.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }//end onKeyDown

    /**
     * 获取参数
     */
    private void getParam() {
        pid = getIntent().getStringExtra("pid");
        opentitle = getIntent().getStringExtra("ptitle");

        // Intent extras are read first; when pid is empty both values come from the query of the
        // launching Intent's data URI, so the screen can also be opened from a link.
        if(CommFunClass.IsEmpty(pid)) {
            Uri uri = getIntent().getData();
            pid = uri.getQueryParameter("pid");
            opentitle = uri.getQueryParameter("ptitle");
        }
        // Both values are URL-encoded. For example, pid "12" and user id "u 1" give App_HomePage +
        // "indexrun.php?s=/Zhyun/Zwen/NewsShow&pid=12&userid=u%201".
        openurl = BaseConstants.App_HomePage + "indexrun.php?s=/Zhyun/Zwen/NewsShow&pid=" + Uri.encode(pid) + "&userid=" + Uri.encode(appcon.getSysID());
    }//end getParam

    /**
     * 创建 控件引用
     */
    private void initView() {
        // These lookups need setContentView to have run first, which onCreate does before calling
        // initView.
        pgBar = findViewById(R.id.pgBar);
        tvBack = findViewById(R.id.tvBack);
        tvMenu = findViewById(R.id.tvMenu);
        tvTitle = findViewById(R.id.tvTitle);
        wvContext = findViewById(R.id.wvContext);
        BtnCollect = findViewById(R.id.BtnCollect);
        BtnCopy = findViewById(R.id.BtnCopy);
    }//end initView

    /**
     * 创建 控件事件
     */
    private void initClick() {

        //返回
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        //菜单
        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                try {
                    // The share title is the mod library's app name with a fixed tag appended, and
                    // the shared link is openurl. Any exception is only written to the file log
                    // and printed.
                    String shareimg = AppConstants.App_ShareImageUrl;//图片地址
                    String sharemsg = getString(R.string.app_share);//分享文字
                    ShareUtil.OKeyShare(ShowNewsActivity.this,getString(com.zaldevel.mod.R.string.app_name)+"【作文分享】",sharemsg,openurl,shareimg);
                } catch (Exception e) {
                    CommFunClass.addFilelog(e.getMessage());
                    e.printStackTrace();
                }
            }
        });

        //wvContext
        wvContext.getSettings().setJavaScriptEnabled(true);
        wvContext.getSettings().setSupportZoom(true);
        wvContext.getSettings().setBuiltInZoomControls(true);

        //1优先级事件
        wvContext.setWebViewClient(new WebViewClient() {
            // Loads each clicked link in this same view. The later setWebViewClient call replaces
            // this client before the first page load, so pages are handled by the second client.
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        //2优先级事件
        wvContext.setDownloadListener(new DownloadListener() {
            @Override public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                                  String mimetype, long contentLength) {
                //-----处理下载
                if(url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }
        });

        //3优先级事件
        wvContext.setWebChromeClient(new WebChromeClient() {
            @Override public void onProgressChanged(WebView view, int newProgress) {
                // Progress below 5 is shown as 4 so the bar stays visible as a sliver at the
                // start. At 100 it is set GONE; the next navigation shows it again.
                if(newProgress<5) {
                    pgBar.setProgress(4);
                } else {
                    pgBar.setProgress(newProgress);
                }
                if(newProgress==100) {
                    pgBar.setVisibility(View.GONE);
                } else {
                    pgBar.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });//end WebChromeClient 结束

        //4优先级事件
        WebViewClient webViewClient = new WebViewClient() {
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false for a null URL leaves it to the WebView's default handling.
                if(url==null) {
                    return false;
                }
                //处理点击外部地址
                //处理电话号码
                try {
                    // These schemes are passed to another app with ACTION_VIEW. If no app can take
                    // the URL, startActivity throws, the catch returns false, and the WebView then
                    // tries the URL itself.
                    if(url.startsWith("weixin://") //微信
                            || url.startsWith("aliplays://") || url.startsWith("tmast://") //支付宝
                            || url.startsWith("mailto:") || url.startsWith("tel:")//邮件电话
                            || url.startsWith("taobao://")//淘宝
                            || url.startsWith("zhappurl://")//自定义协议
                            ) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch(Exception e) {
                    return false;
                }
                // Every other URL is loaded in this view with the home page as Referer, the same
                // header the first load sends. Returning true stops the WebView from also loading
                // it without the header.
                Map extraHeaders = new HashMap();
                extraHeaders.put("Referer", BaseConstants.App_HomePage);
                view.loadUrl(url, extraHeaders);
                return true;
            }
        };//end WebViewClient 结束

        //放在WebChromeClient 之后
        wvContext.setWebViewClient(webViewClient);

        Map extraHeaders = new HashMap();
        extraHeaders.put("Referer", BaseConstants.App_HomePage);
        // The first load comes after the chrome client and the second WebViewClient are set, so
        // the progress bar and link handling apply from the very first page.
        wvContext.loadUrl(openurl, extraHeaders);

        //收藏
        BtnCollect.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // ifMember() is compared to three strings: NoLogin opens LoginActivity, NoMember
                // asks whether to spend points, and YesMember collects at once. Any other value
                // does nothing.
                if(GlobalApp.getGlobalApp().ifMember().equals("NoLogin")) {
                    Intent intent = new Intent(ShowNewsActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else if(GlobalApp.getGlobalApp().ifMember().equals("NoMember")) {
                    new SweetAlertDialog(ShowNewsActivity.this, SweetAlertDialog.NORMAL_TYPE)
                            .setTitleText("提醒")
                            .setContentText("您不是会员，不能进行【收藏】操作。\n\r如果想【收藏】内容，需要消耗50积分？")
                            .setCancelText("取消")
                            .setConfirmText("消耗")
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // Type 1 makes expendIntegral send the collect label.
                                    // setCollect runs only after the server answers "true".
                                    expendIntegral(1);
                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .show();
                } else if(GlobalApp.getGlobalApp().ifMember().equals("YesMember")) {
                    setCollect();
                }
            }
        });

        //拷贝文章
        BtnCopy.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Same three-way branch as collect; on the member path getNContext fetches the
                // article text for the clipboard.
                if(GlobalApp.getGlobalApp().ifMember().equals("NoLogin")) {
                    Intent intent = new Intent(ShowNewsActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else if(GlobalApp.getGlobalApp().ifMember().equals("NoMember")) {
                    new SweetAlertDialog(ShowNewsActivity.this, SweetAlertDialog.NORMAL_TYPE)
                            .setTitleText("提醒")
                            .setContentText("您不是会员，不能进行【拷贝】操作。\n\r如果想【拷贝】内容，需要消耗50积分？")
                            .setCancelText("取消")
                            .setConfirmText("消耗")
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // Type 2, like any value other than 1, leads to getNContext
                                    // once the points request succeeds.
                                    expendIntegral(2);
                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .show();
                } else if(GlobalApp.getGlobalApp().ifMember().equals("YesMember")) {
                    getNContext();
                }
            }//end 方法 onClick
        });//end 方法 setOnClickListener

    }//end initClick

    /**
     * 消息管理
     */
    private void initHandler() {

        setCollecthandler = new HttpHandler(new HandlerCallback() {
            @Override public void mHandlerSuccess(Object hresult, int what) {
                try {
                    // The XML reply is parsed into xgr.Return. "false" shows a failure toast,
                    // "add" sets the filled icon and "del" the empty one; any other value leaves
                    // the icon alone. A parse error ends in the catch and changes nothing.
                    XmlGetReturn xgr = new XmlGetReturn();
                    InputStream in = new ByteArrayInputStream(hresult.toString().getBytes());
                    XmlUtils.streamText2Model(in, xgr);

                    if(xgr.Return.equals("false")) {
                        CommFunClass.showLongToast("收藏失败");
                    } else if(xgr.Return.equals("add")) {
                        BtnCollect.setShowImage(R.mipmap.icon_collect_true);
                    } else if(xgr.Return.equals("del")) {
                        BtnCollect.setShowImage(R.mipmap.icon_collect_false);
                    }

                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            @Override public void mHandlerFair(boolean isNetError) {

            }//end 方法 mHandlerFair
        });//end setCollecthandler

        getCollecthandler = new HttpHandler(new HandlerCallback() {
            @Override public void mHandlerSuccess(Object hresult, int what) {
                try {
                    XmlGetReturn xgr = new XmlGetReturn();
                    InputStream in = new ByteArrayInputStream(hresult.toString().getBytes());
                    XmlUtils.streamText2Model(in, xgr);

                    // Only the exact reply "false" shows the empty icon; any other parsed value
                    // marks the article as collected.
                    if(xgr.Return.equals("false")) {
                        BtnCollect.setShowImage(R.mipmap.icon_collect_false);
                    } else {
                        BtnCollect.setShowImage(R.mipmap.icon_collect_true);
                    }

                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            @Override public void mHandlerFair(boolean isNetError) {

            }//end 方法 mHandlerFair
        });//end getCollecthandler

        getNContexthandler = new HttpHandler(new HandlerCallback() {
            @Override public void mHandlerSuccess(Object hresult, int what) {
                try {
                    // The whole reply body goes to the clipboard as it is, without XML parsing, so
                    // the user pastes exactly what getZuowenDetail returned.
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(hresult.toString());
                    CommFunClass.showShortToast("文章已经拷贝，粘贴就可以了");
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            @Override public void mHandlerFair(boolean isNetError) {

            }//end 方法 mHandlerFair
        });//end getNContexthandler

        expendIntegralhandler = new HttpargHandler(new HandlerargCallback() {
            @Override public void mHandlerSuccess(Object hresult, int what, int arg1, int arg2) {
                try {
                    XmlGetReturn xgr = new XmlGetReturn();
                    InputStream in = new ByteArrayInputStream(hresult.toString().getBytes());
                    XmlUtils.streamText2Model(in, xgr);

                    // arg1 holds the oprType given to expendIntegral: 1 runs setCollect and any
                    // other value runs getNContext, so the action starts only after the server
                    // answers "true". "noIntegral" and "false" show toasts, and other replies do
                    // nothing.
                    if(xgr.Return.equals("true")) {
                        if(arg1==1) {
                            setCollect();
                        } else {
                            getNContext();
                        }
                    } else if(xgr.Return.equals("noIntegral")) {
                        CommFunClass.showLongToast("您的积分不够，不能操作！");
                    } else if(xgr.Return.equals("false")) {
                        CommFunClass.showLongToast("出现未知错误，不能操作！");
                    }

                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            @Override public void mHandlerFair(boolean ex) {

            }//end 方法 mHandlerFair
        });//end expendIntegralhandler

    }//end initHandler

    /**
     * 填充数据
     */
    private void initData() {

        // The title comes from the extras or URI query read in getParam; if neither held ptitle it
        // is null and the view shows no text.
        tvTitle.setText(opentitle);

        // Only members ask for the collect state, so for everyone else the icon stays as the
        // layout sets it.
        if(GlobalApp.getGlobalApp().ifMember().equals("YesMember")) {
            getCollect();
        }
    }//end initData

    /**
     * 收藏
     */
    private void setCollect() {

        // Runs off the UI thread. If the cached network state is false, no request is made.
        // Otherwise the method POSTs with RelateID, RelateType "1" and UserID built into the URL
        // path by getHttpRequestXML. A 200 reply body is read as UTF-8.
        new Thread() {
            @Override public void run() {
                int hWhat;
                String hContext = null;

                try {
                    if(!NetworkUtils.getCacheNetState()) {
                        hWhat = BaseConstants.Msg_Http_NetError;
                    } else {
                        Map<String, String> nRequmap = new HashMap<String, String>();
                        nRequmap.put("RelateID", pid);
                        nRequmap.put("RelateType", "1");
                        nRequmap.put("UserID", appcon.getSysID());

                        String urlStr = AppConstants.App_AppOprUrl + "Zuowen/setCollect/" + CommFunClass.getHttpRequestXML(nRequmap);

                        URL url = new URL(urlStr);

                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                        //设置连接方式POST
                        connection.setRequestMethod("POST");

                        //设置超时时间
                        connection.setReadTimeout(5000);
                        // getResponseCode sends the request, and the body is read only when the
                        // status is 200; on any other status hContext stays null.
                        if(connection.getResponseCode()==HttpURLConnection.HTTP_OK) {
                            //请求资源获取的返回体
                            InputStream inputStream = connection.getInputStream();
                            hContext = CommFunClass.getUTF8String(inputStream);
                            hWhat = 1;
                        } else {
                            hWhat = BaseConstants.Msg_Http_ReturnError;
                        }
                    }

                } catch(Exception e) {
                    e.printStackTrace();
                    hWhat = -3;
                }

                // The message is sent in every case. what is 1 with a body, -3 after an exception,
                // and one of the BaseConstants codes otherwise.
                Message m = setCollecthandler.obtainMessage();
                m.what = hWhat;
                m.obj = hContext;
                setCollecthandler.sendMessage(m);

            }
        }.start();

    }//end setCollect

    /**
     * 获取收藏状态
     */
    private void getCollect() {

        // Sends the same parameters as setCollect to the getCollect path; getCollecthandler turns
        // the reply into the icon state.
        new Thread() {
            @Override public void run() {
                int hWhat;
                String hContext = null;

                try {
                    if(!NetworkUtils.getCacheNetState()) {
                        hWhat = BaseConstants.Msg_Http_NetError;
                    } else {
                        Map<String, String> nRequmap = new HashMap<String, String>();
                        // RelateType "1" is sent the same way in both collect requests, together
                        // with the article id and the user id.
                        nRequmap.put("RelateID", pid);
                        nRequmap.put("RelateType", "1");
                        nRequmap.put("UserID", appcon.getSysID());

                        String urlStr = AppConstants.App_AppOprUrl + "Zuowen/getCollect/" + CommFunClass.getHttpRequestXML(nRequmap);

                        URL url = new URL(urlStr);

                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                        //设置连接方式POST
                        connection.setRequestMethod("POST");

                        //设置超时时间
                        connection.setReadTimeout(5000);
                        if(connection.getResponseCode()==HttpURLConnection.HTTP_OK) {
                            //请求资源获取的返回体
                            InputStream inputStream = connection.getInputStream();
                            hContext = CommFunClass.getUTF8String(inputStream);
                            hWhat = 1;
                        } else {
                            hWhat = BaseConstants.Msg_Http_ReturnError;
                        }
                    }

                } catch(Exception e) {
                    e.printStackTrace();
                    hWhat = -3;
                }

                // On a network error, a bad status or an exception, obj is null.
                Message m = getCollecthandler.obtainMessage();
                m.what = hWhat;
                m.obj = hContext;
                getCollecthandler.sendMessage(m);

            }
        }.start();

    }//end getCollect

    /**
     * 拷贝
     */
    private void getNContext() {

        // Asks getZuowenDetail for the article, sending pid as SysID. The result goes to
        // getNContexthandler, which copies it to the clipboard.
        new Thread() {
            @Override public void run() {
                int hWhat;
                String hContext = null;

                try {
                    if(!NetworkUtils.getCacheNetState()) {
                        hWhat = BaseConstants.Msg_Http_NetError;
                    } else {
                        Map<String, String> nRequmap = new HashMap<String, String>();
                        // Only the article id is sent; this request carries no user id.
                        nRequmap.put("SysID", pid);

                        String urlStr = AppConstants.App_AppOprUrl + "Zuowen/getZuowenDetail/" + CommFunClass.getHttpRequestXML(nRequmap);

                        URL url = new URL(urlStr);

                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                        //设置连接方式POST
                        connection.setRequestMethod("POST");

                        //设置超时时间
                        connection.setReadTimeout(5000);
                        if(connection.getResponseCode()==HttpURLConnection.HTTP_OK) {
                            //请求资源获取的返回体
                            InputStream inputStream = connection.getInputStream();
                            hContext = CommFunClass.getUTF8String(inputStream);
                            hWhat = 1;
                        } else {
                            hWhat = BaseConstants.Msg_Http_ReturnError;
                        }
                    }

                } catch(Exception e) {
                    e.printStackTrace();
                    hWhat = -3;
                }

                Message m = getNContexthandler.obtainMessage();
                m.what = hWhat;
                m.obj = hContext;
                getNContexthandler.sendMessage(m);

            }
        }.start();

    }//end getNContext

    /**
     * 消耗积分
     */
    private void expendIntegral(final int oprType) {

        // Spends points for one operation. oprType 1 sends the collect label as OprType, and any
        // other value sends the copy label. The request goes to App_AppComUrl, not App_AppOprUrl.
        // Here the result codes are literals: -1 with no network, -4 for a non-200 status, -3 on
        // an exception, and 1 with a body.
        new Thread() {
            @Override public void run() {
                int hWhat;
                String hContext = null;

                try {
                    if(!NetworkUtils.getCacheNetState()) {
                        hWhat = -1;
                    } else {
                        Map<String, String> nRequmap = new HashMap<String, String>();
                        nRequmap.put("UserID", appcon.getSysID());

                        if(oprType==1) {
                            nRequmap.put("OprType", "收藏作文");
                        } else {
                            nRequmap.put("OprType", "拷贝作文");
                        }

                        String urlStr = AppConstants.App_AppComUrl + "Main/ExpendIntegral/" + CommFunClass.getHttpRequestXML(nRequmap);

                        URL url = new URL(urlStr);

                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                        //设置连接方式POST
                        connection.setRequestMethod("POST");

                        //设置超时时间
                        connection.setReadTimeout(5000);
                        // 200 is the same value as HttpURLConnection.HTTP_OK, which the other
                        // workers test.
                        if(connection.getResponseCode()==200) {
                            //请求资源获取的返回体
                            InputStream inputStream = connection.getInputStream();
                            hContext = CommFunClass.getUTF8String(inputStream);
                            hWhat = 1;
                        } else {
                            hWhat = -4;
                        }
                    }

                } catch(Exception e) {
                    hWhat = -3;
                    e.printStackTrace();
                }

                Message m = expendIntegralhandler.obtainMessage();
                m.what = hWhat;
                m.obj = hContext;
                // oprType is sent in arg1 so the callback can start the matching action. For
                // example, expendIntegral(2) followed by a "true" reply runs getNContext.
                m.arg1 = oprType;
                expendIntegralhandler.sendMessage(m);

            }
        }.start();

    }//end expendIntegral


}//end ClassName
