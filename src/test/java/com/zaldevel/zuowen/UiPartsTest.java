/*
 * Checks shared UI pieces inside the activities that use them. The share button builds a chooser
 * around an ACTION_SEND text intent; the login and pay popups post one handler message per choice
 * and dismiss; the single-choice and two-level lists report choices and mark the checked row.
 * Custom views read their attributes and react to size, touch and downloads, and progress dialogs
 * are built once and reused. The helpers at the end measure views at fixed sizes, find the checked
 * row, build key items and attribute sets, and read which resource made a drawable.
 */
package com.zaldevel.zuowen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseFragment;
import com.zaldevel.baseclass.BasePopupWindow;
import com.zaldevel.baseclass.BasePopupWindowMenuView;
import com.zaldevel.baseclass.BasePopupWindowRegionView;
import com.zaldevel.views.ImageTextButton;
import com.zaldevel.views.MyGridView;
import com.zaldevel.views.PlayGifView;
import com.zaldevel.views.RadioTabButton;
import com.zaldevel.views.RangeSeekBar;
import com.zaldevel.views.ResizeLayout;
import com.zaldevel.views.RoundImageView;
import com.zaldevel.xmlparser.XmlKeyList;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import data.adapter.ImportThelabelAdapter;
import ui.dialog.Dialog_OpenLogin;
import ui.dialog.Dialog_ShopPay;
import ui.forum.ForumListActivity;
import ui.zuowen.ShowNewsActivity;

/** Jobs 18, 19, 20 and 24: the share sheet, the popups, the custom views and the progress dialogs. */
public class UiPartsTest extends AppTestCase {

	@Test
	public void shareButtonsOpenTheSystemShareSheet() throws Exception {
		// The SysID returned by login ends both shared links.
		String sysId = login("sharer", "pw1");
		Activity[] screens = {Robolectric.buildActivity(ShowNewsActivity.class, new Intent().putExtra("pid", "2")).setup().get(),
				Robolectric.buildActivity(ForumListActivity.class).setup().get()};
		String[] titles = {"作文批改【作文分享】", "作文批改【邀请加入】"};
		String[] links = {"s=/Zhyun/Zwen/NewsShow&pid=2&userid=", "s=/AppCom/Index/ShareAppUrl.html&appname=zuowen&pid="};
		for (int i = 0; i < 2; i++) {
			screens[i].findViewById(R.id.tvMenu).performClick();
			Intent chooser = shadowOf(screens[i]).getNextStartedActivity();
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			// Title, action, type and subject are joined so one assertion checks all four; the
			// title and the subject are the same text.
			assertEquals(titles[i] + "|" + Intent.ACTION_SEND + "|text/plain|" + titles[i], chooser.getStringExtra(Intent.EXTRA_TITLE)
					+ "|" + send.getAction() + "|" + send.getType() + "|" + send.getStringExtra(Intent.EXTRA_SUBJECT));
			// The shared text is the app_share string, a newline, then the page link ending with
			// the user's SysID.
			assertEquals(app.getString(R.string.app_share) + "\nhttp://app2.example/indexrun.php?" + links[i] + sysId,
					send.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	@Test
	public void popupsReportTheChoiceAndDismiss() throws Exception {
		Activity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View anchor = host.findViewById(R.id.btnLogin);
		List<Integer> whats = new ArrayList<>();
		// Records each message's what in delivery order; messages arrive only when the looper is
		// idled below.
		Handler handler = new Handler(Looper.getMainLooper(), msg -> whats.add(msg.what));
		for (int id : new int[] {R.id.layoutQQlogin, R.id.layoutWXlogin, R.id.layoutWBlogin, R.id.layoutApplogin,
				R.id.layoutZfb, R.id.layoutWx, R.id.layoutCancel}) {
			// A fresh popup is built for each tap; the three pay ids need Dialog_ShopPay, the rest
			// Dialog_OpenLogin.
			BasePopupWindow popup = id == R.id.layoutZfb || id == R.id.layoutWx || id == R.id.layoutCancel
					? Dialog_ShopPay.getObject(host, handler) : Dialog_OpenLogin.getObject(host, handler);
			popup.showMenuBottom(anchor);
			popup.mMenuView.findViewById(id).performClick();
			assertFalse(popup.isShowing());
		}
		shadowOf(Looper.getMainLooper()).idle();
		// QQ, WeChat, Weibo and app login post 1 to 4, Zfb and Wx post 2 and 3, and Cancel posts
		// nothing: six messages from seven taps.
		assertEquals(Arrays.asList(1, 2, 3, 4, 2, 3), whats);

		// 面板上方松手才关闭
		BasePopupWindow pay = Dialog_ShopPay.getObject(host, handler);
		pay.showMenuBottom(anchor);
		// Idling after showing lets the popup lay out, so getTop below gives the panel's placed
		// position.
		shadowOf(Looper.getMainLooper()).idle();
		int top = pay.mMenuView.findViewById(R.id.pop_layout).getTop();
		// A release 5 px inside the panel keeps the popup open; one 5 px above its top dismisses
		// it.
		pay.mMenuView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, top + 5, 0));
		assertTrue(pay.isShowing());
		pay.mMenuView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, top - 5, 0));
		assertFalse(pay.isShowing());

		// 单选列表
		String[] chosen = new String[3];
		// The selected value "2" marks the second row (index 1) as checked.
		BasePopupWindowMenuView menu = new BasePopupWindowMenuView(host, new String[] {"一年级", "二年级", "三年级"},
				new String[] {"1", "2", "3"}, "2");
		menu.setOnSelectListener((value, text) -> {
			chosen[0] = value;
			chosen[1] = text;
		});
		ListView rows = menu.findViewById(com.zaldevel.utils.R.id.listView);
		assertEquals(1, checkedRow(menu, rows));
		// Clicking row 2 reports value "3" and text "三年级" and leaves the third slot null; the
		// check mark moves to that row.
		rows.getChildAt(2).performClick();
		assertArrayEquals(new String[] {"3", "三年级", null}, chosen);
		assertEquals(2, checkedRow(menu, rows));

		// 两级选择
		BasePopupWindowRegionView region = new BasePopupWindowRegionView(host, new ArrayList<>(Arrays.asList("北京", "上海")),
				Arrays.asList(Arrays.asList(key("东城", "110101"), key("西城", "110102")), Arrays.asList(key("黄浦", "310101"))));
		region.setOnSelectListener((group, code, name) -> {
			chosen[0] = group + "";
			chosen[1] = code;
			chosen[2] = name;
		});
		ListView subs = region.findViewById(com.zaldevel.utils.R.id.sublistView);
		layout(region);
		// Before any group click, the sub list shows the first group's two areas.
		assertEquals(2, subs.getChildCount());
		((ListView) region.findViewById(com.zaldevel.utils.R.id.listView)).getChildAt(1).performClick();
		layout(region);
		subs.getChildAt(0).performClick();
		// Group index 1 (上海) is reported as "1", with the code and name of its only area.
		assertArrayEquals(new String[] {"1", "310101", "黄浦"}, chosen);
		layout(region);
		// An unknown area name still switches the sub list to the 北京 group, whose first row is 东城.
		region.updateShowText("北京", "没有这个区");
		layout(region);
		assertEquals("东城", ((TextView) subs.getChildAt(0).findViewById(com.zaldevel.utils.R.id.tvItem)).getText().toString());
		region.updateShowText("北京", "西城");
		// A known area name marks its row: 西城 is row 1.
		assertEquals(1, checkedRow(region, subs));
		subs.getChildAt(1).performClick();
		assertArrayEquals(new String[] {"0", "110102", "西城"}, chosen);
	}

	@Test
	public void viewsDoWhatTheirAttributesSay() throws Exception {
		Activity host = Robolectric.buildActivity(LoginActivity.class).setup().get();

		// 作文页的收藏按钮
		ImageTextButton collect = host.getLayoutInflater().inflate(R.layout.zuowen_shownews, null).findViewById(R.id.BtnCollect);
		// Child 0 is the image and child 1 the label, both set from the layout's attributes.
		assertEquals("收藏", ((TextView) collect.getChildAt(1)).getText().toString());
		assertEquals(R.mipmap.icon_collect_false, resId(((ImageView) collect.getChildAt(0)).getDrawable()));

		// 资料页的圆形头像：取短边，画成圆
		RoundImageView head = host.getLayoutInflater().inflate(R.layout.activity_edituser, null).findViewById(R.id.rivHeadIcon);
		// Measured at exactly 144 by 100, the view keeps the shorter side, so width 100 gives a
		// circle of radius 50.
		head.measure(exactly(144), exactly(100));
		head.layout(0, 0, head.getMeasuredWidth(), head.getMeasuredHeight());
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		head.draw(canvas);
		assertEquals(100, head.getMeasuredWidth());
		assertEquals(50f, ((ShadowLegacyCanvas) shadowOf(canvas)).getDrawnCircle(0).radius, 0f);

		// 年级选择：ScrollView 里也排出所有行
		View thelabel = host.getLayoutInflater().inflate(R.layout.baseform_thelabel, null);
		MyGridView grid = thelabel.findViewById(R.id.gvList);
		grid.setAdapter(new ImportThelabelAdapter(host, "二年级", "一年级,二年级,三年级,四年级,五年级,六年级,初一"));
		layout(thelabel);
		// Seven comma-separated labels give seven children, so the grid lays out every row rather
		// than a scrolled window.
		assertEquals(7, grid.getChildCount());

		RadioTabButton tab = new RadioTabButton(host, attrs(com.zaldevel.views.R.attr.leftText, "范文",
				com.zaldevel.views.R.attr.isChecked, "false", com.zaldevel.views.R.attr.tabTextColor, "#ff0000"));
		TextView left = (TextView) tab.getChildAt(0);
		assertEquals("范文", left.getText().toString());
		assertEquals(Color.RED, left.getCurrentTextColor());
		// Unchecked, the tab uses the focused background and the colour attribute; after a click
		// it is checked, the text turns white and the default background is used.
		assertEquals(com.zaldevel.views.R.drawable.tab_bg_focused, resId(tab.getBackground()));
		boolean[] clicked = new boolean[1];
		tab.setOnLeftClick(() -> clicked[0] = true);
		left.performClick();
		assertTrue(clicked[0] && tab.getIsChecked() && left.getCurrentTextColor() == Color.WHITE);
		assertEquals(com.zaldevel.views.R.drawable.tab_bg_default, resId(tab.getBackground()));

		// 屏宽 320：线从 50 到 270，滑块高 24
		RangeSeekBar seek = new RangeSeekBar(host, attrs(com.zaldevel.views.R.attr.MaxRank, "100", com.zaldevel.views.R.attr.Prefixe, "第"));
		int[] range = new int[2];
		seek.setOnRangeChangedListener((small, big) -> {
			range[0] = small;
			range[1] = big;
		});
		seek.layout(0, 0, 320, 100);
		seek.draw(canvas = new Canvas(Bitmap.createBitmap(320, 100, Bitmap.Config.ARGB_8888)));
		// Text event 1 is the prefix, the maximum rank and "以上".
		assertEquals("第100以上", ((ShadowLegacyCanvas) shadowOf(canvas)).getDrawnTextEvent(1).text);
		// Down uses the first x, move and up the second. With the line running from 50 to 270 for
		// ranks 0 to 100, x 160 is halfway (50) and x 215 is three quarters (75).
		for (int[] move : new int[][] {{50, 160}, {270, 215}}) {
			for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
				seek.onTouchEvent(MotionEvent.obtain(0, 0, action, move[action == MotionEvent.ACTION_DOWN ? 0 : 1], 78, 0));
			}
		}
		assertArrayEquals(new int[] {50, 75}, range);

		// 排名 20 到 100、宽 220 的视图：线从 50 到 170，SetRange 按最小排名换算
		seek = new RangeSeekBar(host, attrs(com.zaldevel.views.R.attr.MinRank, "20", com.zaldevel.views.R.attr.MaxRank, "100"));
		seek.setOnRangeChangedListener((small, big) -> {
			range[0] = small;
			range[1] = big;
		});
		// Width 220 puts the line from 50 to 170, a 120 px span for ranks 20 to 100.
		seek.layout(0, 0, 220, 100);
		seek.SetRange(40, 80);
		seek.draw(canvas);
		// A single down at either end of the line moves that thumb: at 50 it reports the low rank
		// 20, and at 170 it reports the high rank 100.
		seek.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 78, 0));
		assertArrayEquals(new int[] {20, 80}, range);
		seek.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 170, 78, 0));
		assertArrayEquals(new int[] {20, 100}, range);

		// 底边上移（键盘弹出）报 true
		ResizeLayout resize = new ResizeLayout(host, attrs());
		List<Boolean> raised = new ArrayList<>();
		resize.setOnResizeListener((l, t, r, b, up) -> raised.add(up));
		// The first layout reports nothing. Shrinking the bottom to 260 reports true, and growing
		// back to 480 reports false, giving two reports from three layouts.
		resize.layout(0, 0, 320, 480);
		resize.layout(0, 0, 320, 260);
		resize.layout(0, 0, 320, 480);
		assertEquals(Arrays.asList(true, false), raised);

		// 下载的 gif 交给它后重新布局
		PlayGifView gif = new PlayGifView(host, attrs(com.zaldevel.views.R.attr.paused, "true"));
		assertTrue(gif.isPaused());
		// Puts a file with a GIF header, named like the last part of the URL set below, in the
		// directory given by the oss.dir property.
		Files.write(new File(System.getProperty("oss.dir"), "a.gif").toPath(), "GIF89a".getBytes());
		gif.layout(0, 0, 100, 100);
		gif.setResourceURL("http://app2.example/oss/a.gif");
		// The view requests a new layout once the gif is in hand, so that request signals the
		// download finished.
		waitUntil("the gif download", gif::isLayoutRequested);
	}

	@Test
	public void progressDialogsAreBuiltOnceReusedAndHidden() throws Exception {
		// 登录页（BaseFragmentActivity）：请求时显示，回答后隐藏，再用同一个框
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.edtLoginID)).setText("demo");
		((TextView) login.findViewById(R.id.edtPassWord)).setText("wrong");
		// Keeps the dialog shown on the first tap, so the second tap must show that same object.
		Dialog first = null;
		for (int n = 1; n <= 2; n++) {
			login.findViewById(R.id.btnLogin).performClick();
			SweetAlertDialog progress = (SweetAlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing() && (first == null || first == progress));
			first = progress;
			assertEquals("正在加载，请稍候…", progress.getTitleText());
			// A final copy of n for the lambda; the wait needs the n-th RegAppLogin call and the
			// dialog hidden again.
			int calls = n;
			waitUntil("the refusal", () -> server.calls("RegAppLogin").size() == calls && !progress.isShowing());
		}
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());

		// BaseFragment：建框时的文字与可否取消不再改变
		BaseFragment fragment = new BaseFragment();
		((FragmentActivity) login).getSupportFragmentManager().beginTransaction().add(fragment, "p").commitNow();
		// Called before any dialog exists, so hiding must cope with there being nothing to hide.
		fragment.hiddenProgress();
		fragment.showProgress("正在上传", false);
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing() && !shadowOf(shown).isCancelable());
		fragment.hiddenProgress();
		assertFalse(shown.isShowing());
		// The second show reuses the first dialog, so its title and non-cancelable flag from the
		// first build remain.
		fragment.showProgress("另一段文字");
		assertSame(shown, ShadowDialog.getLatestDialog());
		assertTrue(shown.isShowing() && !shadowOf(shown).isCancelable());
		assertEquals("正在上传", ((SweetAlertDialog) shown).getTitleText());
	}

	private static int exactly(int px) {
		return View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY);
	}

	/**
	 * Measures and places the view at exactly 320 by 480, so lists and grids create their child
	 * rows.
	 */
	private static void layout(View v) {
		v.measure(exactly(320), exactly(480));
		v.layout(0, 0, 320, 480);
	}

	/**
	 * Lays out first so rows exist, then returns the first row whose check mark is visible, or -1
	 * if none is.
	 */
	private static int checkedRow(ViewGroup root, ListView list) {
		layout(root);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(com.zaldevel.utils.R.id.ivCheck).getVisibility() == View.VISIBLE) {
				return i;
			}
		}
		return -1;
	}

	private static XmlKeyList key(String name, String code) {
		XmlKeyList k = new XmlKeyList();
		k.KeyName = name;
		k.KeyCode = code;
		return k;
	}

	/**
	 * Takes attribute ids and string values in pairs; no arguments give an empty set.
	 */
	private static AttributeSet attrs(Object... idValues) {
		AttributeSetBuilder b = Robolectric.buildAttributeSet();
		for (int i = 0; i < idValues.length; i += 2) {
			b.addAttribute((Integer) idValues[i], (String) idValues[i + 1]);
		}
		return b.build();
	}

	/**
	 * Returns the resource id the drawable was created from, as recorded by its shadow.
	 */
	private static int resId(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}
}
