/*
 * Shows the course search web page in a WebView and offers a share button that sends an invitation
 * link. onCreate first sets the title and start URL in getParam, then binds views and wires the
 * back button, share button and WebView. initClick also loads the start URL, and initData writes
 * the title. getParam must therefore run before initClick, and initView before both initClick and
 * initData. In-page links go through a WebViewClient that sends listed non-web schemes to other
 * apps and reloads the rest with a Referer header. Downloads open outside the app.
 */
package ui.zuowen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.mod.ShareUtil;
import com.zaldevel.zuowen.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 课程搜索页面
 */
public class ArticleSearchActivity extends BaseActivity {

    private ProgressBar pgBar;
    private WebView wvContext;
    private TextView tvTitle,tvBack,tvMenu;

    /**
     * Both are set only in getParam: the title text and the first page to load.
     */
    private String opentitle,openurl;
    /**
     * Read when the activity object is constructed, so it is already available when getParam runs
     * inside onCreate.
     */
    private BaseAppConfig appcon= GlobalApp.getGlobalApp().GetBaseAppConfig(); //获取配置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zuowen_articlesearch);

        getParam();
        initView();
        // initClick loads openurl, so getParam has to fill it first. initData needs tvTitle, which
        // initView binds.
        initClick();
        initData();
    }

    /**
     * 重写页面KeyDown处理
     * @param keyCode 键值
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key closes the screen even if the WebView could go back. Other keys
        // return false without reaching super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                    this.finish();
                return true;
        }
        return false;
    }

    /**
     * 初始化页面参数
     */
    private void getParam(){
        opentitle = "课程搜索"; //默认标题
        // The system ID is appended as the userid query value by plain concatenation, without URL
        // encoding.
        openurl = BaseConstants.App_HomePage+"indexrun.php?s=/Zhyun/Zwen/ArticleSearch&userid="+appcon.getSysID(); //获取默认链接
    }

    /**
     * 初始化控件对象
     */
    private void initView(){
        pgBar = findViewById(R.id.pgBar);
        tvBack = findViewById(R.id.tvBack);
        tvMenu = findViewById(R.id.tvMenu);
        tvTitle = findViewById(R.id.tvTitle);
        wvContext = findViewById(R.id.wvContext);
    }

    /**
     * 初始化控件点击局
     */
    private void initClick(){
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArticleSearchActivity.this.finish(); //退出
            }
        });
        //点击【分享】按钮
        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Uses the default share image when the user's head image URL is empty, and
                    // the user's own image otherwise.
                    String sharelogo = CommFunClass.IsEmpty(appcon.getHeadImgUrl())?AppConstants.App_ShareImageUrl:appcon.getHeadImgUrl();
                    // The share link is the App_ShareUserUrl pattern with the system ID filled in.
                    String shareurl = String.format(AppConstants.App_ShareUserUrl,appcon.getSysID()); //分享地址
                    String shareText = getString(R.string.app_share);  //通过字符串形成导流语句。
                    // The share title is the library's app name followed by an invitation label.
                    ShareUtil.OKeyShare(ArticleSearchActivity.this ,
                            getString(com.zaldevel.mod.R.string.app_name)+"【邀请加入】",
                            shareText, shareurl,
                            sharelogo);
                }catch (Exception ex){
                    // Any failure while building or sending the share is only logged, and the
                    // screen stays open.
                    ex.printStackTrace();
                }
            }
        });

        //配置Web资讯
        wvContext.getSettings().setJavaScriptEnabled(true);
        wvContext.getSettings().setSupportZoom(true);
        wvContext.getSettings().setBuiltInZoomControls(true);
        wvContext.setWebViewClient(new WebViewClient() {  //覆写shouldOverrideUrlLoading实现内部显示网页
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        });
        wvContext.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                // Only http and https downloads are opened through an ACTION_VIEW intent. Other
                // schemes and a null URL are ignored.
                if ((url != null) && (url.startsWith("http://") || url.startsWith("https://"))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }
        });

        wvContext.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Values under 5 are shown as 4 so the bar is visible right away. For example,
                // progress 2 draws 4 and progress 60 draws 60.
                if (progress < 5) {
                    pgBar.setProgress(4);
                } else {
                    pgBar.setProgress(progress);
                }

                // The bar is hidden when loading reaches 100 and shown again while any later page
                // loads.
                if (progress == 100) {
                    pgBar.setVisibility( View.GONE);
                } else {
                    pgBar.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, progress);
            }
        });
        // Setting this client discards the earlier one, because a WebView holds a single
        // WebViewClient.
        WebViewClient wvClient =new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null URL returns false, leaving navigation to the WebView.
                if(url==null){return false;}
                try {
                    // Matching schemes are opened by whichever app the system picks, and the
                    // WebView does not navigate.
                    if(url.startsWith("weixin://") //微信
                            || url.startsWith("aliplays://") //支付宝
                            || url.startsWith("tmast://")
                            || url.startsWith("mailto:")
                            || url.startsWith("tel:")
                            || url.startsWith("taobao://")
                            || url.startsWith("zhappurl://")
                            ){//外部协议交给系统处理
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                }catch(Exception e){
                    // If the intent cannot be started, for example when no app accepts the scheme,
                    // false hands the URL back to the WebView.
                    return false;
                }
                //处理其余的url
                Map<String, String> extraHeaders = new HashMap<String, String>();
                // Any remaining URL is reloaded here with BaseConstants.App_HomePage as Referer.
                // Returning true keeps the WebView from loading it a second time without the
                // header.
                extraHeaders.put("Referer", BaseConstants.App_HomePage);
                view.loadUrl(url,extraHeaders); //加上refer
                return true;
            }
        };
        wvContext.setWebViewClient(wvClient);

        //加载网页
        Map<String, String> extraHeaders = new HashMap<String, String>();
        // The first page is requested with the same Referer as the in-page navigations.
        extraHeaders.put("Referer", BaseConstants.App_HomePage);
        wvContext.loadUrl(openurl,extraHeaders); //加上refer
    }

    /**
     * 初始化页面数据
     */
    private void initData(){
        tvTitle.setText(opentitle); //设置标题
    }

}
