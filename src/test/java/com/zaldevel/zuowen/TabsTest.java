/*
 * Drives MainActivity's four tab pages through helpers that look up views inside the fragment
 * placed in each tab container. The tests check which page is visible for each tab button and
 * which URL each tab's WebView loads. They also check how each tab's WebViewClient treats links
 * (back button, section pages, custom schemes passed on as ACTION_VIEW), how the menu buttons
 * depend on login and membership, and what the myself rows open. The last test mounts the three
 * web tab fragments in a plain FragmentActivity and counts AppLogin receivers. Every helper needs
 * startMain to have set main first.
 */
package com.zaldevel.zuowen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import ui.mainfragment.FragmentForum;
import ui.mainfragment.FragmentHome;
import ui.mainfragment.FragmentZwen;

/** Jobs 5 and 6: the home, zuowen and forum tabs and the myself tab inside MainActivity. */
public class TabsTest extends AppTestCase {
	/**
	 * Every expected URL is this base followed by a route and &-joined parameters.
	 */
	private static final String PAGE = "http://app2.example/indexrun.php?s=/";
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	/**
	 * The empty loop drains the intents recorded during setup, one per pass, so later
	 * getNextStartedActivity calls see only what the test itself triggers.
	 */
	private void startMain() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the welcome screen and the permission request
		}
	}

	/**
	 * tab is the container id; findFragmentById returns the fragment placed in that container, and
	 * the lookup throws if it has none or its view is gone.
	 */
	private View view(int tab, int id) {
		return main.getSupportFragmentManager().findFragmentById(tab).getView().findViewById(id);
	}

	private WebView web(int tab) {
		return (WebView) view(tab, R.id.wvContext);
	}

	/**
	 * Returns the last URL the WebView was asked to load, as recorded by its shadow.
	 */
	private String loaded(int tab) {
		return shadowOf(web(tab)).getLastLoadedUrl();
	}

	/** Lets the tab's WebView client decide on a link, as a tap in the page does. */
	private boolean follow(int tab, String url) {
		// The client is called directly, so loaded() afterwards shows any URL the client loaded
		// itself.
		return shadowOf(web(tab)).getWebViewClient().shouldOverrideUrlLoading(web(tab), url);
	}

	/** Taps the view and returns the class name of the screen it opened, or null. */
	private String opens(View button) {
		button.performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/**
	 * Returns View.VISIBLE or View.GONE as set by the tab; the tests compare against those
	 * constants.
	 */
	private int backShown(int tab) {
		return view(tab, R.id.tvBack).getVisibility();
	}

	@Test
	public void eachTabButtonShowsItsOwnPageAlone() {
		startMain();
		int[] pages = {R.id.TabHome, R.id.TabZuowen, R.id.TabForum, R.id.TabMyself};
		int[] buttons = {R.id.rbTabHome, R.id.rbTabZuowen, R.id.rbTabForum, R.id.rbTabMyself};
		// -1 means no tap and checks the startup state, which Math.max maps to the home page; the
		// sequence ends by tapping home again.
		for (int shown : new int[] {-1, 1, 2, 3, 0}) {
			if (shown >= 0) {
				main.findViewById(buttons[shown]).performClick();
			}
			for (int i = 0; i < 4; i++) {
				assertEquals(i == Math.max(shown, 0) ? View.VISIBLE : View.GONE, main.findViewById(pages[i]).getVisibility());
			}
		}
	}

	@Test
	public void tabsLoadPagesGoBackAndHandOverSchemes() {
		startMain();
		// Logged out, the home URL carries userid 0 and thelabel 1.
		String home = PAGE + "AppSaas/Zuowen/LoadApp.html&userid=0&vername=1.0&thelabel=1&marketver=z-xiaomi-1.0";
		assertEquals(home, loaded(R.id.TabHome));
		assertEquals(PAGE + "AppSaas/Zuowen/NewsIndex&pid=1&userid=0", loaded(R.id.TabZuowen));
		assertEquals(PAGE + "AppSaas/Zuowen/ForumList.html", loaded(R.id.TabForum));

		// home: a course page goes back to the course list of its user, then to the main page
		String course = PAGE + "AppCom/Course/CourseRead.html&pid=7&userid=100100";
		// The client answers true and loads the course page itself. Back then goes to the course
		// list for userid 100100 from that URL, and a second back returns to the home page and
		// hides the button.
		assertTrue(follow(R.id.TabHome, course));
		assertEquals(course, loaded(R.id.TabHome));
		assertEquals(View.VISIBLE, backShown(R.id.TabHome));
		view(R.id.TabHome, R.id.tvBack).performClick();
		assertEquals(PAGE + "AppCom/Course/AppCourse.html&showtype=2&appname=zuowen&userid=100100&marketver=z-xiaomi-1.0",
				loaded(R.id.TabHome));
		assertEquals(View.VISIBLE, backShown(R.id.TabHome));
		view(R.id.TabHome, R.id.tvBack).performClick();
		assertEquals(home, loaded(R.id.TabHome));
		assertEquals(View.GONE, backShown(R.id.TabHome));

		// zuowen: an article goes back to the section its classid starts with
		follow(R.id.TabZuowen, PAGE + "AppSaas/Zuowen/NewsItem.html&pid=12&classid=35&userid=100100");
		assertEquals(View.VISIBLE, backShown(R.id.TabZuowen));
		view(R.id.TabZuowen, R.id.tvBack).performClick();
		assertEquals(PAGE + "AppSaas/Zuowen/NewsIndex&pid=3&userid=100100", loaded(R.id.TabZuowen));
		follow(R.id.TabZuowen, PAGE + "AppSaas/Zuowen/NewsIndex&pid=2&userid=100100");
		assertEquals(View.GONE, backShown(R.id.TabZuowen));

		// custom schemes go to the system, the page stays
		int[] tabs = {R.id.TabHome, R.id.TabZuowen, R.id.TabForum};
		String[] links = {"zhappurl://ShowForum?pid=3", "weixin://dl/business", "tel:10086"};
		// Each tab gets one custom link. The client must answer true, start ACTION_VIEW with the
		// link as data, and leave the loaded URL unchanged.
		for (int i = 0; i < 3; i++) {
			String before = loaded(tabs[i]);
			assertTrue(follow(tabs[i], links[i]));
			Intent view = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(links[i], view.getDataString());
			assertEquals(before, loaded(tabs[i]));
		}
	}

	@Test
	public void buttonsFollowMembershipAndLoginReloadsTabs() throws Exception {
		startMain();
		View[] buttons = {view(R.id.TabHome, R.id.tvMenu), view(R.id.TabZuowen, R.id.tvMenu),
				view(R.id.TabForum, R.id.ivForumAdd)};
		// Logged out, all three buttons open LoginActivity.
		for (View b : buttons) {
			assertEquals(LoginActivity.class.getName(), opens(b));
		}

		// The forum tab is moved off its list first, so the reload after login is shown to bring
		// it back to ForumList.
		follow(R.id.TabForum, PAGE + "AppSaas/Zuowen/ShowForum.html&pid=4");
		// The server's label "初二" becomes thelabel=2 in the reloaded home URL.
		server.setUserField("100100", "TheLabel", "初二");
		String sysId = login("demo", "demo123");
		// Idling lets the login broadcast reach the tabs so they reload before the URLs are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PAGE + "AppSaas/Zuowen/LoadApp.html&userid=100100&vername=1.0&thelabel=2&marketver=z-xiaomi-1.0",
				loaded(R.id.TabHome));
		assertEquals(PAGE + "AppSaas/Zuowen/NewsIndex&pid=1&userid=100100", loaded(R.id.TabZuowen));
		assertEquals(PAGE + "AppSaas/Zuowen/ForumList.html", loaded(R.id.TabForum));

		String[] refusals = {"不是会员，不能搜索课程", "不是会员，不能搜索作文", "不是会员，不能提交要批改的作文"};
		// Logged in at a non-member rank, each button opens nothing and shows its own refusal
		// toast.
		for (int i = 0; i < 3; i++) {
			assertNull(opens(buttons[i]));
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
		}

		app.SaveUserRank("2");
		server.setUserField(sysId, "UserRank", "2");
		// With rank "2" in place, each button opens its search or issue screen instead.
		assertEquals(ui.zuowen.ArticleSearchActivity.class.getName(), opens(buttons[0]));
		assertEquals(ui.zuowen.NewsSearchActivity.class.getName(), opens(buttons[1]));
		assertEquals(ui.forum.ForumIssueActivity.class.getName(), opens(buttons[2]));
	}

	@Test
	public void myselfRowsOpenTheirScreensAndUserRowFollowsLogin() throws Exception {
		startMain();
		main.findViewById(R.id.rbTabMyself).performClick();
		TextView user = (TextView) view(R.id.TabMyself, R.id.tvUserName);
		assertEquals("登录", user.getText().toString());
		assertEquals(LoginActivity.class.getName(), opens(view(R.id.TabMyself, R.id.layoutUser)));

		view(R.id.TabMyself, R.id.layoutBuyMember).performClick();
		Intent buy = shadowOf(main).getNextStartedActivity();
		assertEquals(BuyMemberActivity.class.getName(), buy.getComponent().getClassName());
		// Logged out, the buy-member screen is opened with LibraryId "0".
		assertEquals("0", buy.getStringExtra("LibraryId"));
		assertEquals(ui.zuowen.AppCourseActivity.class.getName(), opens(view(R.id.TabMyself, R.id.layoutCourse)));
		assertEquals(AboutActivity.class.getName(), opens(view(R.id.TabMyself, R.id.layoutAbout)));

		login("demo", "demo123");
		// The user row shows the logged-in name only after a pause and resume, so the cycle is
		// needed before the check.
		controller.pause().resume();
		assertEquals("作文小达人", user.getText().toString());
		assertEquals(EditUserActivity.class.getName(), opens(view(R.id.TabMyself, R.id.layoutUser)));
	}

	@Test
	public void tabFragmentsGoIntoAContainerAndKeepOneLoginReceiver() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FrameLayout box = new FrameLayout(host);
		box.setId(R.id.TabHome);
		host.setContentView(box);
		// Detaching and reattaching destroys and rebuilds each fragment's view while the fragment
		// itself stays added.
		for (Fragment tab : new Fragment[] {new FragmentHome(), new FragmentZwen(), new FragmentForum()}) {
			host.getSupportFragmentManager().beginTransaction().add(R.id.TabHome, tab).commitNow();
			assertSame(box, tab.getView().getParent());
			// the view is made again while the fragment lives on
			host.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
			host.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
		}
		int receivers = 0;
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			receivers += w.getIntentFilter().hasAction("android.intent.action.AppLogin") ? 1 : 0;
		}
		// Three fragments and three receivers: rebuilding a view does not add another AppLogin
		// receiver.
		assertEquals(3, receivers);
	}
}
