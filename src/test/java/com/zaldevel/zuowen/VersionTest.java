/*
 * Tests the app-version check against the test server, whose GetAppVer answer server.set changes.
 * MainActivity checks on its own six seconds after start: a version other than the installed 1.0
 * sets the newver warning, which the Myself tab icon shows only after the next resume, and
 * UpdateType 1 adds an upgrade dialog. AboutActivity checks when its row is clicked, shows the
 * result in its views and offers a download dialog that keeps the screen open.
 */
package com.zaldevel.zuowen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zaldevel.commhelper.AppWarnHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Jobs 3 and 15: the version check of MainActivity and AboutActivity, the newver warning and its tab icon. */
public class VersionTest extends AppTestCase {

	/**
	 * Reads the stored newver flag, which both screens set or clear from the server's answer.
	 */
	private boolean warned() {
		return AppWarnHelper.getAppWarn(AppWarnHelper.AppWarnEnum.newver);
	}

	/**
	 * Resource id of the drawable above the tab's text, the slot that holds the tab's icon.
	 */
	private int myselfIcon(MainActivity main) {
		RadioButton tab = (RadioButton) main.findViewById(R.id.rbTabMyself);
		return shadowOf(tab.getCompoundDrawables()[1]).getCreatedFromResId();
	}

	/** Starts MainActivity and lets its check start, 6 s later. */
	private ActivityController<MainActivity> startMainAndCheck() throws Exception {
		// Counts the earlier GetAppVer calls so that this screen's check can be told apart from
		// the checks of screens built before it.
		int before = server.calls("GetAppVer").size();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// After 5900 ms on the paused main looper there is no new call yet; the further 200 ms
		// pass the 6000 ms mark and start the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5900));
		assertEquals(before, server.calls("GetAppVer").size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return main;
	}

	@Test
	public void mainChecksSixSecondsAfterStartSetsWarningIconAndUpgradeDialog() throws Exception {
		login("reader", "pw1");
		ShadowDialog.reset();
		// Another version, UpdateType 0: the warning only, the icon at the next resume.
		ActivityController<MainActivity> main = startMainAndCheck();
		waitUntil("the warning", new Callable<Boolean>() {
			public Boolean call() {
				return warned();
			}
		});
		// UpdateType 0 shows no dialog, and the icon keeps its old drawable until the screen is
		// paused and resumed.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(R.drawable.main_button_myself, myselfIcon(main.get()));
		main.pause().resume();
		assertEquals(R.drawable.main_button_myself_new, myselfIcon(main.get()));

		// The installed version clears it.
		server.set("VerName", "1.0");
		ActivityController<MainActivity> same = startMainAndCheck();
		waitUntil("the warning cleared", new Callable<Boolean>() {
			public Boolean call() {
				return !warned();
			}
		});
		same.pause().resume();
		assertEquals(R.drawable.main_button_myself, myselfIcon(same.get()));
		assertNull(ShadowDialog.getLatestDialog());

		// UpdateType 1 asks to upgrade; upgrading opens the market and ends the screen.
		server.set("VerName", "1.2");
		server.set("UpdateType", "1");
		MainActivity upgrade = startMainAndCheck().get();
		waitUntil("the upgrade dialog", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		assertTrue(warned());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("升级", ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
		dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		assertEquals("market://details?id=com.zaldevel.zuowen",
				shadowOf(upgrade).getNextStartedActivity().getDataString());
		assertTrue(upgrade.isFinishing());
	}

	@Test
	public void aboutShowsInstalledVersionAndCheckRowFollowsServer() throws Exception {
		// The warning is set first, so that a same-version answer clearing it can be seen.
		AppWarnHelper.InsetAppWarn(AppWarnHelper.AppWarnEnum.newver);
		server.set("VerName", "1.0");
		final AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("当前版本：1.0", ((TextView) about.findViewById(R.id.tvAppVerName)).getText().toString());
		View row = about.findViewById(R.id.layout_check_update);
		row.performClick();
		waitUntil("the same version", new Callable<Boolean>() {
			public Boolean call() {
				return !warned();
			}
		});
		assertEquals(View.GONE, about.findViewById(R.id.ivNew).getVisibility());
		// A second click after a same-version answer only shows a toast: the call count stays at
		// one.
		row.performClick();
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.calls("GetAppVer").size());

		server.set("VerName", "1.1");
		final AboutActivity again = Robolectric.buildActivity(AboutActivity.class).setup().get();
		again.findViewById(R.id.layout_check_update).performClick();
		waitUntil("another version", new Callable<Boolean>() {
			public Boolean call() {
				return warned() && again.findViewById(R.id.ivNew).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("有新版本，点击下载", ((TextView) again.findViewById(R.id.tv_check_update)).getText().toString());
		SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("下载", ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
		dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		assertEquals("market://details?id=com.zaldevel.zuowen", shadowOf(again).getNextStartedActivity().getDataString());
		// Unlike MainActivity's upgrade dialog, this download dialog leaves AboutActivity open.
		assertFalse(again.isFinishing());

		// no app store on the device: a message, and the screen stays
		shadowOf(app).checkActivities(true);
		again.findViewById(R.id.layout_check_update).performClick();
		// A dialog from before is still the latest, so the wait looks for a different object;
		// checkActivities(true) makes starting the market link fail when nothing resolves it.
		waitUntil("the second prompt", () -> ShadowDialog.getLatestDialog() != dialog);
		ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		assertEquals("没有可用的应用市场", ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
	}
}
