/*
 * Shows the essay index pages in an embedded WebView, with a back button and a search entry gated
 * by membership. onCreateView builds the first index URL (pid=1) with the user's system ID, wires
 * the back and search buttons, the progress bar, a download handler and a URL-loading client, then
 * loads the page. The intercepting client hides tvBack on any NewsIndex page and shows it
 * elsewhere. The back button returns from an article to its section index, or from anywhere else
 * to the first index. LoginReceiver rebuilds the index URL for the newly logged-in user and
 * reloads it until onDestroyView unregisters it.
 */
package ui.mainfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.calverio.BackKeyFragment;
import app.calverio.GlobalApp;

import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.zuowen.LoginActivity;
import com.zaldevel.zuowen.R;

import ui.zuowen.NewsSearchActivity;

/**
 * Essay tab fragment. wvContext, tvBack and mainUrl are shared by the click listeners, the WebView
 * client and the login receiver.
 */
public class FragmentZwen extends BackKeyFragment {

    private WebView wvContext;
    private TextView tvTitle, tvMenu, tvBack;
    /**
     * Always the pid=1 index for the current system ID; it is rebuilt on each login broadcast.
     */
    private String mainUrl;
    private String vername;
    private ProgressBar pgBar;
    LoginReceiver loginReceiver;

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.mainfragment_html, container, false);

        GlobalApp globalApp = GlobalApp.getGlobalApp();
        BaseAppConfig gbAppConfig = globalApp.GetBaseAppConfig();


        vername = CommFunClass.getAppVerName(getContext(), getContext().getPackageName());
        // The index URL carries the system ID as the userid query parameter, so its value depends
        // on the login state when the view is created.
        mainUrl = BaseConstants.App_HomePage + "indexrun.php?s=/AppSaas/Zuowen/NewsIndex&pid=1&userid=" + gbAppConfig.getSysID();

        // Sets the fragmenttype tag inherited from BackKeyFragment for the essay tab.
        fragmenttype = "zuowen";

        pgBar = view.findViewById(R.id.pgBar);

        tvBack = view.findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back target depends on the page now shown: a NewsItem page returns to its
                // section index, and any other page returns to mainUrl.
                String url = wvContext.getUrl();

                if (url.indexOf("NewsItem") > -1) {

                    Uri uri = Uri.parse(url);
                    // Both values come from the current article URL's query string.
                    String classID = uri.getQueryParameter("classid");
                    String userID = uri.getQueryParameter("userid");

                    // The section pid is the first character of classid. For example, classid
                    // "305" with userid "42" gives pid "3", which builds App_HomePage plus
                    // indexrun.php?s=/AppSaas/Zuowen/NewsIndex&pid=3&userid=42.
                    String pidString = classID.substring(0,1);
                    String urlfooter = "indexrun.php?s=/AppSaas/Zuowen/NewsIndex&pid=" + pidString + "&userid=" + userID;
                    String newsIndexUrl = BaseConstants.App_HomePage + urlfooter;

                    wvContext.loadUrl(newsIndexUrl);
                    // The back button stays visible after this load.
                    tvBack.setVisibility(View.VISIBLE);
                } else {
                    // Returning to the pid=1 index hides the back button, as interceptClient does
                    // for any NewsIndex page.
                    wvContext.loadUrl(mainUrl);
                    tvBack.setVisibility(View.GONE);
                }
            }
        });

        tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.main_title_article));

        tvMenu = view.findViewById(R.id.tvMenu);
        // The search icon comes from the com.zaldevel.mod resources, not this app's R.
        Drawable drawable = getResources().getDrawable(com.zaldevel.mod.R.drawable.nav_ic_search);
        // Places the search icon to the left of the menu text at its intrinsic size and makes the
        // button visible.
        tvMenu.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        tvMenu.setVisibility(View.VISIBLE);
        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Membership is checked on each tap. NoLogin opens login, NoMember shows a toast
                // that searching essays needs membership, and YesMember opens NewsSearchActivity.
                // Any other value does nothing.
                if (GlobalApp.getGlobalApp().ifMember().equals("NoLogin")) {
                    Intent newintent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(newintent);
                } else if (GlobalApp.getGlobalApp().ifMember().equals("NoMember")) {
                    CommFunClass.showLongToast("不是会员，不能搜索作文");
                } else if (GlobalApp.getGlobalApp().ifMember().equals("YesMember")) {
                    Intent newintent = new Intent(getActivity(), NewsSearchActivity.class);
                    startActivity(newintent);
                }
            }
        });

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
                // Only http and https downloads are handed to an external ACTION_VIEW activity.
                // Null or other schemes are ignored.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });

        wvContext.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress under 5 is shown as 4 so the bar is visible from the start of a load;
                // for example, 1 shows 4 and 75 shows 75.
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

        WebViewClient interceptClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null URL is left to the WebView's default handling.
                if (url == null) return false;

                try {
                    // These schemes are opened by other apps through ACTION_VIEW, and returning
                    // true keeps the WebView from loading them. They return before the back-button
                    // check, so tvBack keeps its current state.
                    if (url.startsWith("weixin://") //微信
                            || url.startsWith("aliplays://") //支付宝
                            || url.startsWith("tmast://")
                            || url.startsWith("mailto:") //邮件
                            || url.startsWith("tel:") //电话
                            || url.startsWith("tbopen://") //淘宝
                            || url.startsWith("taobao://") //淘宝
                            || url.startsWith("zhappurl://")
                            ) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    // If the dispatch throws, for example because no installed app handles the
                    // scheme, returning false lets the WebView handle the URL instead of crashing
                    // the fragment.
                    return false;
                }

                // Every NewsIndex page, whatever its pid, counts as a top level and hides the back
                // button; article and other pages show it.
                if (url.indexOf("NewsIndex") > -1) {
                    tvBack.setVisibility(View.GONE);
                } else {
                    tvBack.setVisibility(View.VISIBLE);
                }

                // Followed links load in this same WebView rather than an external browser.
                view.loadUrl(url);
                return true;
            }
        };

        wvContext.setWebViewClient(interceptClient);
        // The first page loads only after interceptClient is set, so every followed link goes
        // through its checks.
        wvContext.loadUrl(mainUrl);

        loginReceiver = new LoginReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BaseConstants.Broadcast_Applogin);
        // The receiver is registered on the application context; onDestroyView unregisters it
        // with the view it reloads.
        BaseApplication.getInstance().registerReceiver(loginReceiver, intentFilter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // depends on onCreateView having registered it for this view.
        BaseApplication.getInstance().unregisterReceiver(loginReceiver);
    }

    /**
     * After a login broadcast, rebuilds the pid=1 index URL for the current user and reloads it.
     */
    class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

                BaseAppConfig gbAppConfig = GlobalApp.getGlobalApp().GetBaseAppConfig();
                // getContext is called on the outer fragment, so this needs the fragment to still
                // be attached when the broadcast arrives.
                vername = CommFunClass.getAppVerName(getContext(), getContext().getPackageName());
                // The system ID is read again after login, so the reloaded index carries the new
                // user's userid.
                mainUrl = BaseConstants.App_HomePage + "indexrun.php?s=/AppSaas/Zuowen/NewsIndex&pid=1&userid=" + gbAppConfig.getSysID();
                wvContext.loadUrl(mainUrl);

        }
    }
}
