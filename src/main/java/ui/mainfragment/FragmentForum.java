/*
 * Shows the forum list page in an embedded WebView and gates the add button on the user's
 * membership state. onCreateView builds the forum URL and wires the add button, a progress bar, a
 * download handler and a URL-loading client. It then loads the page and registers a login
 * broadcast receiver on the application instance. LoginReceiver reloads the page whenever that
 * broadcast arrives, and onDestroyView unregisters it, so each created view registers once and
 * unregisters once.
 */
package ui.mainfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.calverio.BackKeyFragment;
import app.calverio.GlobalApp;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.zuowen.LoginActivity;
import com.zaldevel.zuowen.R;

import ui.forum.ForumIssueActivity;

/**
 * Forum tab: one WebView with a title, an add button and a progress bar. mainUrl is written in
 * onCreateView and again by LoginReceiver.
 */
public class FragmentForum extends BackKeyFragment {

    private WebView wvContext;
    private TextView tvTitle;
    private ImageView ivForumAdd;
    private String mainUrl;
    private ProgressBar pgBar;
    /**
     * A new instance is created in each onCreateView call, so onDestroyView unregisters the same
     * object that this view registered.
     */
    LoginReceiver loginReceiver;

    @Override
    public boolean onBackPressed() {
        // Returns true on every call and never looks at the WebView's page history.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.mainfragment_forum, container, false);

        // Built only from App_HomePage and a fixed path, so it does not depend on who is logged
        // in; LoginReceiver rebuilds the identical string.
        mainUrl = BaseConstants.App_HomePage + "indexrun.php?s=/AppSaas/Zuowen/ForumList.html";

        // Sets the fragmenttype tag inherited from BackKeyFragment for the forum tab.
        fragmenttype = "forum";

        pgBar = view.findViewById(R.id.pgBar);

        ivForumAdd = view.findViewById(R.id.ivForumAdd);
        ivForumAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ifMember is queried again on each click. NoLogin opens the login screen,
                // NoMember shows a toast, and YesMember opens ForumIssueActivity. Any other
                // returned value makes the click do nothing.
                if (GlobalApp.getGlobalApp().ifMember().equals("NoLogin")) {
                    Intent newintent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(newintent);
                } else if (GlobalApp.getGlobalApp().ifMember().equals("NoMember")) {
                    CommFunClass.showLongToast("不是会员，不能提交要批改的作文");
                } else if (GlobalApp.getGlobalApp().ifMember().equals("YesMember")) {
                    Intent newintent = new Intent(getActivity(), ForumIssueActivity.class);
                    startActivity(newintent);
                }
            }
        });

        tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.main_title_forum));

        wvContext = view.findViewById(R.id.wvContext);

        // Turns on JavaScript for the loaded pages; zoom support together with the built-in
        // controls enables pinch zoom.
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
        wvContext.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Only http and https download links are handed to an external ACTION_VIEW
                // activity. A null URL or any other scheme is ignored, and nothing is downloaded
                // inside the WebView.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });

        wvContext.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress below 5 is clamped to 4 so a thin bar stays visible at the start of a
                // load; for example, 0 shows 4 and 30 shows 30.
                if (newProgress < 5) {
                    pgBar.setProgress(4);
                } else {
                    pgBar.setProgress(newProgress);
                }
                // The bar is hidden once a load reaches 100 and shown again by the next load.
                if (newProgress == 100) {
                    pgBar.setVisibility(View.GONE);
                } else {
                    pgBar.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        WebViewClient interceptClient = new WebViewClient(){
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                // Returning false for a null URL leaves the navigation to the WebView's default
                // handling.
                if (url == null) return false;

                try{
                    // Links with these app or intent schemes cannot be rendered by the WebView, so
                    // they are passed to the system as ACTION_VIEW intents. Returning true stops
                    // the WebView from trying to load them itself.
                    if(url.startsWith("weixin://") //微信
                            || url.startsWith("aliplays://") //支付宝
                            || url.startsWith("tmast://")
                            || url.startsWith("mailto:") //邮件
                            || url.startsWith("tel:") //电话
                            || url.startsWith("tbopen://") //淘宝
                            || url.startsWith("taobao://") //淘宝
                            || url.startsWith("zhappurl://")
                            ){
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                }catch (Exception e){
                    // If startActivity throws, for example because no installed app handles the
                    // scheme, returning false hands the URL back to the WebView instead of
                    // crashing.
                    return false;
                }

                // Every other link is loaded in this same WebView, so forum navigation stays
                // inside the tab.
                view.loadUrl(url);
                return true;
            }
        };

        wvContext.setWebViewClient(interceptClient);
        // The first load happens after interceptClient is installed, so links followed from the
        // first page already go through its scheme checks.
        wvContext.loadUrl(mainUrl);

        loginReceiver = new LoginReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BaseConstants.Broadcast_Applogin);
        // Registration is on the application instance rather than the fragment's context, and it
        // must stay paired with the unregister call in onDestroyView.
        BaseApplication.getInstance().registerReceiver(loginReceiver, intentFilter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // relies on onCreateView having run for this view.
        BaseApplication.getInstance().unregisterReceiver(loginReceiver);
    }

    class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

                // The rebuilt URL is the same fixed forum address, so the reload mainly shows the
                // page again with the session that exists after login.
                mainUrl = BaseConstants.App_HomePage + "indexrun.php?s=/AppSaas/Zuowen/ForumList.html";
                wvContext.loadUrl(mainUrl);

        }
    }
}
