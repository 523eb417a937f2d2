/*
 * Shows the course center web page inside a WebView and lets its title-bar back button move
 * between course pages. onCreate binds the views, then builds mainurl from the app config's system
 * ID and market version, then wires the listeners and loads mainurl. Because initClick loads
 * mainurl, initData must run before it. Links in the page go through a WebViewClient that hands
 * listed non-web schemes to other apps and reloads every other URL with a Referer header.
 * Downloads open outside the app, and the hardware back key closes the screen.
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
import com.zaldevel.zuowen.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 课程中心
 */
public class AppCourseActivity extends BaseActivity {

    private ProgressBar pgBar;
    private WebView wvContext;
    private TextView tvTitle,tvBack;

    /**
     * Start page of the course center. It is null until initData fills it, and the back button
     * reuses it to leave a CourseRead page.
     */
    private String mainurl; //主地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zuowen_appcourse);

        // initView must come first because initData writes to tvTitle. initData must come before
        // initClick, which loads mainurl.
        initView();
        initData();
        initClick();
    }

    /**
     * 重写页面KeyDown处理
     * @param keyCode 键值
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key closes the activity even when the WebView has history to go back
        // to. Other keys return false without calling super, so they are reported as not handled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.finish();
                return true;
        }
        return false;
    }

    /**
     * 初始化控件对象
     */
    private void initView(){
        pgBar = findViewById(R.id.pgBar);
        tvBack = findViewById(R.id.tvBack);
        tvTitle = findViewById(R.id.tvTitle);
        wvContext = findViewById(R.id.wvContext);
    }

    /**
     * 初始化控件点击局
     */
    private void initClick(){
        //退出
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String cururl = wvContext.getUrl();
                // URLs containing CourseRead go back to the course list by reloading mainurl,
                // CourseBuy pages step back in history, and any other page closes the activity,
                // as does a tap before the first page has loaded (no URL yet).
                if(cururl==null) cururl="";
                if(cururl.indexOf("CourseRead")>-1)
                {
                    wvContext.loadUrl(mainurl);
                }
                else if(cururl.indexOf("CourseBuy")>-1)
                {
                    wvContext.goBack();
                    tvBack.setVisibility(View.VISIBLE); //让退出按钮显示
                }else{
                    AppCourseActivity.this.finish();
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
                // Only http and https download links are handed to another app as an ACTION_VIEW
                // intent. A null URL or any other scheme is dropped without notice.
                if ((url != null) && (url.startsWith("http://") || url.startsWith("https://"))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }
        });

        wvContext.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {

                // Progress below 5 is drawn as 4, so a sliver of the bar shows as soon as loading
                // starts. For example, 0 shows as 4 and 37 shows as 37.
                if (progress < 5) {
                    pgBar.setProgress(4);
                } else {
                    pgBar.setProgress(progress);
                }

                // The bar is hidden at 100 and shown for any lower value, so it reappears when the
                // next page starts loading.
                if (progress == 100) {
                    pgBar.setVisibility( View.GONE);
                } else {
                    pgBar.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, progress);
            }
        });
        // This client replaces the one set above, since a WebView keeps only a single
        // WebViewClient.
        WebViewClient wvClient =new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false for a null URL leaves the navigation to the WebView's default
                // handling.
                if(url==null){return false;}
                try {
                    // URLs with these schemes open in whatever app handles them, and the current
                    // page stays where it is.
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
                    // If starting the external app throws, for example when no app handles the
                    // scheme, false lets the WebView try the URL itself.
                    return false;
                }
                //处理其余的url
                Map<String, String> extraHeaders = new HashMap<String, String>();
                // Every other URL is loaded here with the app home page as Referer. Returning true
                // stops the WebView from loading it again without the header.
                extraHeaders.put("Referer", AppConstants.App_HomePage);
                view.loadUrl(url,extraHeaders); //加上refer
                return true;
            }
        };
        wvContext.setWebViewClient(wvClient);

        //加载网页
        Map<String, String> extraHeaders = new HashMap<String, String>();
        // The first page gets the same Referer that later in-page navigations receive.
        extraHeaders.put("Referer", AppConstants.App_HomePage);
        wvContext.loadUrl(mainurl,extraHeaders); //加上refer
    }

    /**
     * 初始化页面数据
     */
    private void initData(){
        BaseAppConfig appcon = GlobalApp.getGlobalApp().GetBaseAppConfig();
        // The format string takes the system ID first and the market version second, both read
        // from the global app object.
        mainurl = String.format(AppConstants.App_JiaochenUrl,appcon.getSysID(),GlobalApp.getGlobalApp().getMarketver());
        tvTitle.setText("课程"); //设置标题
    }

}
