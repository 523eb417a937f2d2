/*
 * Shows one course page in a WebView with a title bar and a back button. getParam reads the course
 * id and title from intent extras, falling back to the launching URI's query when the pid extra is
 * empty, and builds the page URL from the id and the current user id. onCreate then finds views,
 * configures the WebView and starts the load, and finally sets the title. Link routing, download
 * handling and the progress bar behave as in the article screen, without its share, favourite or
 * copy actions.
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

import app.calverio.GlobalApp;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.zuowen.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 显示课程内容
 */
public class ShowCourseActivity extends BaseActivity {
    private BaseAppConfig appcon= GlobalApp.getGlobalApp().GetBaseAppConfig();

    private String pid;
    private String opentitle;
    private String openurl;

    private ProgressBar pgBar;
    private TextView tvBack, tvTitle;
    private WebView wvContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zuowen_showcourse);
        getParam();
        initView();
        initClick();
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity at once and consumes the key; other keys return false without
        // reaching super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ShowCourseActivity.this.finish();
            return true;
        }
        return false;
    }

    /**
     * Extras are used first; for example, an empty pid extra with the data query
     * pid=7&ptitle=Intro gives pid 7 and the title Intro.
     */
    private void getParam() {
        pid = this.getIntent().getStringExtra("pid");
        opentitle=this.getIntent().getStringExtra("ptitle");

        if (CommFunClass.IsEmpty(pid)) {
            Uri rurl = getIntent().getData();
            pid = rurl.getQueryParameter("pid");
            opentitle=rurl.getQueryParameter("ptitle");
        }
        // Same site as the article page but the CourseShow route; pid and the user id are
        // URL-encoded so they cannot break the query.
        openurl= BaseConstants.App_HomePage+"indexrun.php?s=/Zhyun/Zwen/CourseShow&pid="+Uri.encode(pid)+"&userid="+Uri.encode(appcon.getSysID());
    }

    private void initView() {
        pgBar= findViewById(R.id.pgBar);
        tvBack = findViewById(R.id.tvBack);
        tvTitle = findViewById(R.id.tvTitle);
        wvContext = findViewById(R.id.wvContext);
    }

    private void initClick() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowCourseActivity.this.finish();
            }
        });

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
        // Only http and https downloads are passed to another app through ACTION_VIEW; anything
        // else is dropped.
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
                // Progress below 5 is shown as 4, so a starting load is visible. Hidden at 100,
                // the bar shows again for the next load.
                if (progress < 5) {
                    pgBar.setProgress(4);
                } else {
                    pgBar.setProgress(progress);
                }
                if (progress == 100) {
                    pgBar.setVisibility(View.GONE);
                } else {
                    pgBar.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, progress);
            }
        });

        // Listed app, mail and phone schemes go to other apps through ACTION_VIEW, and a failure
        // to start one returns false so the WebView handles the URL itself. Every other link
        // reloads here with the home page as Referer.
        WebViewClient wvc = new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,String url){
                if (url==null) return false;

                try{
                    if ((url.startsWith("weixin://"))||(url.startsWith("aliplays://"))
                            ||(url.startsWith("tmast://"))||(url.startsWith("mailto:"))
                            ||(url.startsWith("tel:"))||(url.startsWith("taobao://"))
                            ||(url.startsWith("zhappurl://"))){
                        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                        ShowCourseActivity.this.startActivity(intent);
                        return true;
                    }
                }catch(Exception e){
                    return false;
                }

                Map<String,String> extraHeaders = new HashMap<String,String>();
                extraHeaders.put("Referer", BaseConstants.App_HomePage);
                view.loadUrl(url, extraHeaders);
                return true;
            }
        };

        wvContext.setWebViewClient(wvc);

        Map<String,String> extraHeaders = new HashMap<String,String>();
        extraHeaders.put("Referer", BaseConstants.App_HomePage);
        // Loading starts here, after the clients are attached, so progress display and link
        // routing cover the first page.
        wvContext.loadUrl(openurl,extraHeaders);

    }

    private void initData(){
        tvTitle.setText(opentitle);
    }



}
