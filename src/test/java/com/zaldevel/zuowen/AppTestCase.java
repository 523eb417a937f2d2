package com.zaldevel.zuowen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import app.calverio.GlobalApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.AppServer;

/**
 * Shared set-up of the app's tests: GlobalApp as the application (from the manifest), a fresh
 * server replacement behind the proxy setting for each test, and waiting for worker threads.
 * TabHost runs as the framework's own (Robolectric's shadow never hides a tab's content).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestCase.FrameworkTabHost.class, AppTestCase.FrameworkTabSpec.class})
public abstract class AppTestCase {
	@Implements(TabHost.class)
	public static class FrameworkTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class FrameworkTabSpec {
	}

	protected AppServer server;
	protected GlobalApp app;

	@Before
	public void startServer() throws Exception {
		System.setProperty("oss.dir", Files.createTempDirectory("oss").toString());
		server = AppServer.start();
		app = (GlobalApp) RuntimeEnvironment.getApplication();
		// FileProvider keeps the folders of an earlier test's application in a static cache
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, while the app's threads work. */
	protected void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** How many broadcasts with this action the app has sent. */
	protected int broadcasts(String action) {
		int n = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				n++;
			}
		}
		return n;
	}

	/** Logs in (or registers) through LoginActivity and returns the account's SysID. */
	protected String login(String account, String password) throws Exception {
		final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edtLoginID)).setText(account);
		((EditText) login.findViewById(R.id.edtPassWord)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		waitUntil("login", new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		return app.GetBaseAppConfig().getSysID();
	}
}
