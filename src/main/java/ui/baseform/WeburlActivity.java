/*
 * Opens a URL in an in-app WebView with a back bar labelled by the title and a loading bar.
 * openUrl passes the address and title as extras. onCreate sets up the WebView, a download
 * handler, a progress handler and a link handler, then loads the page with a Referer header. Taps
 * on certain app and contact schemes go to other apps, while other links stay in the WebView with
 * the same header. The back key closes the screen.
 */
package ui.baseform;

import android.app.Activity;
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

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.baseform.R;

import java.util.HashMap;
import java.util.Map;

public class WeburlActivity extends BaseActivity {

    private TextView tvBack;
    private WebView  wvContext;
    private ProgressBar  pgBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baseform_weburl);
        pgBar       = findViewById(R.id.pgBar);

        String openurl   = getIntent().getStringExtra("openurl");
        String opentitle = getIntent().getStringExtra("opentitle");
        tvBack    = findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                return;
            }
        });
        // The title extra doubles as the back button's label.
        tvBack.setText(opentitle);
        wvContext = findViewById(R.id.wvContext);
        wvContext.getSettings().setJavaScriptEnabled(true);//设置支持js
        wvContext.getSettings().setSupportZoom(true);//设置支持缩放操作
        wvContext.getSettings().setBuiltInZoomControls(true);//设置显示缩放按钮
        wvContext.setWebViewClient(new WebViewClient() {//设置WebView持，使得打开网页时不会打开系统浏览器
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return true;
            }
        });

        wvContext.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Only http and https downloads are passed to an external viewer; any other scheme
                // is dropped.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url)));
                }
            }
        });

        wvContext.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Clamps low values so the bar always shows a sliver. For example, progress 0 or 2
                // is drawn as 4, while 5 and up are drawn as given.
                if (newProgress < 5) {
                    pgBar.setProgress(4);
                } else {
                    pgBar.setProgress(newProgress);
                }
                // Hidden at 100, the bar shows again for later pages.
                if(newProgress == 100){
                    pgBar.setVisibility(View.GONE);
                } else {
                    pgBar.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }});

        WebViewClient webClient = new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the address itself.
                if (url == null) {
                    return false;
                }
                try {
                    // URLs with these schemes are handed to whichever installed app handles them
                    // through ACTION_VIEW.
                    if (url.startsWith("weixin://") //微信，支付宝等支付URL
                            || url.startsWith("aliplays://")
                            || url.startsWith("tmast://")
                            || url.startsWith("mailto:")
                            || url.startsWith("tel:") || url.startsWith("taobao://") || url.startsWith("zhappurl://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    // If startActivity throws, for example when no app handles the scheme,
                    // returning false lets the WebView try the address itself.
                    return false;
                }
                // 否则自己处理，在webview里打开
                Map<String, String> extraHeaders = new HashMap<String, String>();
                // Links followed here carry the same Referer as the first load.
                extraHeaders.put("Referer", BaseConstants.App_HomePage);
                view.loadUrl(url, extraHeaders);
                return true;//返回true，说明你自己处理网页，不做其他响应。返回false，系统处理
            }
        };
        wvContext.setWebViewClient(webClient);
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Referer", BaseConstants.App_HomePage);
        wvContext.loadUrl(openurl, extraHeaders);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity directly instead of stepping back through the WebView's page
        // history. Other keys return false without the base class's key handling.
        if( keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            return true;
        }
        return false;
    }

    public static void openUrl(Activity activity, String openurl, String opentitle) {
        // Started without a result request, so nothing is returned to the caller.
        Intent intent=new Intent(activity, WeburlActivity.class);
        intent.putExtra("openurl", openurl);
        intent.putExtra("opentitle", opentitle);
        activity.startActivity(intent);
    }
}
