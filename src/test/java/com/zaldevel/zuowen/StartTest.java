/*
 * Checks the start sequence. MainActivity opens on the home tab, switches tabs on a button click,
 * requests a permission and starts WelcomeActivity for a result with request code 102. Once the
 * welcome screen finishes with RESULT_OK and that result is delivered, exactly one UserStat call
 * reaches the server replacement, carrying the login type and the app version.
 */
package com.zaldevel.zuowen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

/** Job 1: the start, the welcome screen's result and the usage record. */
public class StartTest extends AppTestCase {

	@Test
	public void startShowsTabsAndPostsUsageRecordAfterWelcome() throws Exception {
		// The welcome value is stored before MainActivity is built, so it is already in the store
		// when the start runs.
		app.SaveWelcome("http://app2.example/BSkin/AppRes/images/zuowen/welcome.png,welcome.png,1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals("home", tabHost.getCurrentTabTag());
		main.findViewById(R.id.rbTabMyself).performClick();
		assertEquals("myself", tabHost.getCurrentTabTag());
		assertTrue(shadowOf(main).getLastRequestedPermission() != null);

		ShadowActivity.IntentForResult forWelcome = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(102, forWelcome.requestCode);
		final Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, forWelcome.intent).setup().get();
		// The welcome screen ends by itself after its countdown, so the test polls rather than
		// finishing it.
		waitUntil("the welcome countdown", new Callable<Boolean>() {
			public Boolean call() {
				return welcome.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());

		shadowOf(main).receiveResult(forWelcome.intent, Activity.RESULT_OK, new Intent());
		// A short idle lets MainActivity handle the result on the main looper. The UserStat call
		// arrives later, so it is polled for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		waitUntil("the usage record", new Callable<Boolean>() {
			public Boolean call() {
				return server.calls("UserStat").size() == 1;
			}
		});
		Map<String, String> stat = server.calls("UserStat").get(0);
		assertEquals("安卓作文", stat.get("LoginType"));
		assertEquals("1.0", stat.get("AppVer"));
	}
}
