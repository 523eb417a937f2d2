/*
 * Shows the user's uploaded essays in a WebView. It loads a server page built from the app home
 * page and the user's system ID, sending a Referer header. onCreate calls getParam first so that
 * openurl is set before initClick loads it. The menu button shares an invite link, and a progress
 * bar follows page loading.
 */
package ui.forum;

import android.annotation.SuppressLint;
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
 * 已上传作文列表页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class ForumListActivity extends BaseActivity {
	/**
	 * The config is read when the instance is created and supplies the user ID, head image and
	 * share link.
	 */
	private BaseAppConfig appcon = GlobalApp.getGlobalApp()
			.GetBaseAppConfig();

	private TextView tvBack;
	private TextView tvMenu;
	private TextView tvTitle;
	private ProgressBar pgBar;
	private WebView wvContext;

	private String opentitle;
	private String openurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_forumlist);

		getParam();
		initView();
		initClick();
		initData();
	}
	
	/**
	 * 点击返回按钮触发
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen. Other keys return false without calling the base method.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return false;
	}
	
	
	private void getParam(){
		opentitle="你上传的作文";
		openurl=BaseConstants.App_HomePage+ "indexrun.php?s=/Zhyun/Zwen/ForumIssue&userid="+appcon.getSysID();
	}
	
	private void initView() {
		pgBar = findViewById(R.id.pgBar);
		tvBack = findViewById(R.id.tvBack);
		tvMenu = findViewById(R.id.tvMenu);
		tvTitle = findViewById(R.id.tvTitle);
		wvContext = findViewById(R.id.wvContext);
	}

	private void initClick() {
		// 返回
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 分享
		tvMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Falls back to the app's share image when the user has no head image URL.
					String imageUrl= CommFunClass.IsEmpty(appcon.getHeadImgUrl())?AppConstants.App_ShareImageUrl:appcon.getHeadImgUrl();
					String shareUrl=String.format(AppConstants.App_ShareUserUrl,appcon.getSysID());
					String shareText=getString(R.string.app_share);
					//一键分享
					ShareUtil.OKeyShare(ForumListActivity.this, getString(com.zaldevel.mod.R.string.app_name)+"【邀请加入】", shareText, shareUrl, imageUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		wvContext.getSettings().setJavaScriptEnabled(true);
		wvContext.getSettings().setSupportZoom(true);
		wvContext.getSettings().setBuiltInZoomControls(true);
		// This client is replaced further down by webViewClient, so only the later routing takes
		// effect.
		wvContext.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// Only http and https downloads are handed to the system through a view intent; other
		// schemes are ignored.
		wvContext.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}
		});
		wvContext.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Progress below 5 is shown as 4, so the bar is visible from the start. At 100
				// it is hidden; the next load shows it again.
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
		
		//处理网页跳转连接
		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url == null)
					return false;
				try {
					// The listed app, mail and phone schemes open in an external app through
					// ACTION_VIEW. If no app handles one, startActivity throws, and returning
					// false leaves it to the WebView.
					if (url.startsWith("weixin://") // weixin
										|| url.startsWith("alipays://") // alipays
										|| url.startsWith("tmast://") // tmast
										|| url.startsWith("mailto:") // email
										|| url.startsWith("tel:") // tel
										|| url.startsWith("taobao://") //taobao
										||  url.startsWith("zhappurl://") //zhappurl 
					){
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
						return true;
					}
				} catch (Exception e) {//防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
					return false;
				}
				//其余url在本页面中打开
				Map<String, String> extraHeaders = new HashMap<String, String>();
				// Links inside the page reuse the same Referer as the first load. Returning true
				// stops the WebView from loading the URL a second time.
				extraHeaders.put("Referer", BaseConstants.App_HomePage);
				view.loadUrl(url, extraHeaders);
				return true;
			}
		};
		wvContext.setWebViewClient(webViewClient);
		
		// The first load happens after all clients are set, so progress tracking and link routing
		// apply from the start.
		Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("Referer", BaseConstants.App_HomePage);
		wvContext.loadUrl(openurl, extraHeaders);
	}
	
	private void initData() {
		// The title comes from getParam, which runs before this method in onCreate.
		tvTitle.setText(opentitle);
	}
}
