/*
 * Robolectric tests for the article, composition and course web pages and the two search pages.
 * Each test opens an activity with extras or a zhappurl link, then checks the title and the last
 * URL loaded into its WebView, which ends with the logged-in SysID as userid. Other tests drive
 * the WebViewClient and download listener to check that mail links and downloads go to outside
 * activities. The last test taps collect and copy as a guest, a points-paying user and a member,
 * against the stub server.
 */
package com.zaldevel.zuowen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevel.views.ImageTextButton;
import com.zaldevel.xmlparser.XmlGetRegAppLogin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import ui.baseform.WeburlActivity;
import ui.zuowen.AppCourseActivity;
import ui.zuowen.ArticleSearchActivity;
import ui.zuowen.NewsSearchActivity;
import ui.zuowen.ShowArticleActivity;
import ui.zuowen.ShowCourseActivity;
import ui.zuowen.ShowNewsActivity;

/** Job 14: article, composition and course pages, the search pages, and the collect and copy rules. */
public class ArticleTest extends AppTestCase {
	/**
	 * Prefix of the page URLs checked here; the s value carries the page path that is appended to
	 * it.
	 */
	private static final String HOME = "http://app2.example/indexrun.php?s=";

	@Test
	public void pagesOpenByPidOrLink() throws Exception {
		// login returns the account's SysID, so user is the suffix each page URL has to end with.
		String user = "&userid=" + login("reader", "pw1");
		Activity article = open(ShowArticleActivity.class, new Intent().putExtra("pid", "1").putExtra("ptitle", "开头"));
		// Title and URL are joined into one string so a single assert shows both on failure.
		assertEquals("开头|" + HOME + "/Zhyun/Zwen/ArticleShow&pid=1" + user, title(article) + "|" + loaded(article));
		// A zhappurl link carries pid and ptitle as query values; ptitle is encoded here and the
		// page title shows it decoded.
		Activity news = open(ShowNewsActivity.class, link("zhappurl://shownews?pid=2&ptitle=" + Uri.encode("秋天")));
		assertEquals("秋天|" + HOME + "/Zhyun/Zwen/NewsShow&pid=2" + user, title(news) + "|" + loaded(news));
		assertEquals(HOME + "/Zhyun/Zwen/CourseShow&pid=7" + user, loaded(open(ShowCourseActivity.class, link("zhappurl://showcourse?pid=7"))));
		Activity search = open(ArticleSearchActivity.class, new Intent());
		assertEquals("课程搜索|" + HOME + "/Zhyun/Zwen/ArticleSearch" + user, title(search) + "|" + loaded(search));
		search = open(NewsSearchActivity.class, new Intent());
		assertEquals("作文搜索|" + HOME + "/Zhyun/Zwen/NewsSearch&type=0" + user, title(search) + "|" + loaded(search));

		// 课程列表：阅读页回到列表，购买页后退一步，列表页关闭
		Activity course = open(AppCourseActivity.class, new Intent());
		// The course list adds showtype, appname and marketver around the userid suffix.
		String list = HOME + "/AppCom/Course/AppCourse.html&showtype=2&appname=zuowen" + user + "&marketver=z-xiaomi-1.0";
		assertEquals(list, loaded(course));
		WebView wv = (WebView) course.findViewById(R.id.wvContext);
		WebViewClient client = shadowOf(wv).getWebViewClient();
		// Moving to a read page inside the list; Back on a read page loads the list URL again
		// instead of leaving the activity.
		client.shouldOverrideUrlLoading(wv, HOME + "/AppCom/Course/CourseRead.html&pid=3");
		course.findViewById(R.id.tvBack).performClick();
		assertEquals(list, wv.getUrl());
		String buy = HOME + "/AppCom/Course/CourseBuy.html&pid=3";
		shadowOf(wv).pushEntryToHistory(list); // 网页自己的历史：列表，再到购买页
		shadowOf(wv).pushEntryToHistory(buy);
		// On the buy page, Back steps back in the WebView's own history, which lands on the list.
		// The activity stays open, and only the following Back on the list finishes it.
		client.shouldOverrideUrlLoading(wv, buy);
		course.findViewById(R.id.tvBack).performClick();
		assertEquals(list, wv.getUrl());
		assertFalse(course.isFinishing());
		course.findViewById(R.id.tvBack).performClick();
		assertTrue(course.isFinishing());
	}

	@Test
	public void mailLinksAndSecureDownloadsGoToOtherApps() {
		// Four WebView screens are checked the same way in the loop below.
		Activity[] pages = {open(ShowCourseActivity.class, link("zhappurl://showcourse?pid=7")), open(AppCourseActivity.class, new Intent()),
				open(ArticleSearchActivity.class, new Intent()),
				open(WeburlActivity.class, new Intent().putExtra("openurl", HOME + "/AppCom/Index/Integral.html"))};
		for (Activity page : pages) {
			WebView wv = (WebView) page.findViewById(R.id.wvContext);
			String before = loaded(page);
			// true means the WebView does not load the mailto link itself. The page URL stays as
			// it was, and an outside activity is started with the link as its data.
			assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "mailto:help@example.com"));
			assertEquals("mailto:help@example.com", shadowOf(page).getNextStartedActivity().getDataString());
			assertEquals(before, loaded(page));
			// A download start hands its https URL to an outside activity as well.
			shadowOf(wv).getDownloadListener().onDownloadStart("https://app2.example/a.doc", "", "", "application/msword", 1);
			assertEquals("https://app2.example/a.doc", shadowOf(page).getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void collectAndCopyFollowMembership() throws Exception {
		// 未登录：两个按钮都去登录
		Activity guest = open(ShowArticleActivity.class, new Intent().putExtra("pid", "1"));
		// As a guest, both buttons start LoginActivity instead of acting.
		for (int button : new int[] {R.id.BtnCollect, R.id.BtnCopy}) {
			guest.findViewById(button).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		}

		// 非会员：先花积分；积分不够时拒绝
		String sysId = login("reader", "pw1");
		Activity article = open(ShowArticleActivity.class, new Intent().putExtra("pid", "1"));
		article.findViewById(R.id.BtnCollect).performClick();
		spendPoints(1, "您的积分不够，不能操作！");
		assertFalse(server.collected(sysId, "1"));
		// With 100 points, the copy and the collect below go through, and together they use all
		// 100, as the Integral check of "0" shows.
		server.setUserField(sysId, "Integral", "100");
		article.findViewById(R.id.BtnCopy).performClick();
		spendPoints(2, null);
		waitUntil("the copied article", clipboardIs("怎样写好开头：开头要简洁，一下子抓住读者，可以开门见山，也可以设置悬念。"));
		article.findViewById(R.id.BtnCollect).performClick();
		spendPoints(3, null);
		waitUntil("the collect", () -> icon(article) == R.mipmap.icon_collect_true);
		assertTrue(server.collected(sysId, "1"));
		assertEquals("0", server.user(sysId).get("Integral"));
		// Index 1 is the second spend request, the copy made after the failed collect.
		assertEquals("拷贝文章", server.calls("ExpendIntegral").get(1).get("OprType"));

		// 服务端不认识的账号：扣分失败
		XmlGetRegAppLogin ghost = new XmlGetRegAppLogin();
		ghost.SysID = "999999";
		ghost.UserRank = "1";
		app.SaveLoginInfo(ghost, "ghost");
		open(ShowNewsActivity.class, new Intent().putExtra("pid", "2")).findViewById(R.id.BtnCopy).performClick();
		spendPoints(4, "出现未知错误，不能操作！");
		assertEquals(0, server.calls("getZuowenDetail").size());

		// 会员：复制直接取正文，收藏来回切换，不花积分
		login("reader", "pw1");
		app.SaveUserRank("2");
		server.setUserField(sysId, "UserRank", "2");
		Activity news = open(ShowNewsActivity.class, new Intent().putExtra("pid", "2"));
		// Opening the composition as a member asks once for its collect state, with RelateType
		// "1".
		waitUntil("the collect state", () -> server.calls("getCollect").size() == 1);
		assertEquals("1", server.calls("getCollect").get(0).get("RelateType"));
		news.findViewById(R.id.BtnCopy).performClick();
		waitUntil("the copied composition", clipboardIs("秋天的校园：秋天来了，校园里的银杏叶变黄了，像一把把小扇子。"));
		news.findViewById(R.id.BtnCollect).performClick();
		waitUntil("the collect", () -> server.collected(sysId, "2") && icon(news) == R.mipmap.icon_collect_true);
		news.findViewById(R.id.BtnCollect).performClick();
		waitUntil("the uncollect", () -> !server.collected(sysId, "2") && icon(news) == R.mipmap.icon_collect_false);
		// Still four spend requests: the member's copy and the two collect taps added none.
		assertEquals(4, server.calls("ExpendIntegral").size());
	}

	private Activity open(Class<? extends Activity> type, Intent intent) {
		// setup runs create, start and resume, so the page has already loaded its URL when this
		// returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Intent link(String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.tvTitle)).getText().toString();
	}

	private static String loaded(Activity a) {
		// Read from the WebView shadow, so the URL is recorded without any page actually loading.
		return shadowOf((WebView) a.findViewById(R.id.wvContext)).getLastLoadedUrl();
	}

	// 在提醒框里点“消耗”，等第 n 次扣分请求的结果
	private void spendPoints(final int n, final String toast) throws Exception {
		// Confirms the latest dialog, then waits until exactly n spend requests exist and, if a
		// message is given, it is the latest toast. n counts requests across the whole test, not
		// just this call.
		ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		waitUntil("ExpendIntegral " + n, () -> server.calls("ExpendIntegral").size() == n
				&& (toast == null || toast.equals(ShadowToast.getTextOfLatestToast())));
	}

	private Callable<Boolean> clipboardIs(final String text) {
		// Polled through waitUntil because the text reaches the clipboard only after a background
		// request.
		return () -> {
			CharSequence clip = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText();
			return clip != null && text.equals(clip.toString());
		};
	}

	private static int icon(Activity a) {
		// The collect button's first child is its icon; the shadow reports which drawable resource
		// it was created from.
		ImageView image = (ImageView) ((ImageTextButton) a.findViewById(R.id.BtnCollect)).getChildAt(0);
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}
}
