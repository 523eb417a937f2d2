/*
 * Tests WelcomeActivity, the timed start screen driven by a saved config of the form image URL,
 * file name, seconds. Each screen shows the cached image if there is one, counts down, downloads
 * the named image into SDcardCommDir/ImageHead, saves the server's Welcome and Guolv values into
 * the app config, then finishes with RESULT_OK. The saved config, not the server's new answer,
 * decides how the current screen behaves.
 */
package com.zaldevel.zuowen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.concurrent.Callable;

/** Job 2: the welcome screen; rules: a bad seconds field, a file name outside the image folder. */
public class WelcomeTest extends AppTestCase {
	/**
	 * Image URL, used as the first of the three comma-separated config fields.
	 */
	static final String IMAGE = "http://app2.example/BSkin/AppRes/images/zuowen/welcome.png";

	@Test
	public void countsDownShowsDownloadedThenCachedImageAndSavesServerValues() throws Exception {
		// The saved config gives 2 s, so the first tick seen reads 1 s; the server answers with 1
		// s, which only the next screen uses.
		app.SaveWelcome(IMAGE + ",welcome.png,2");
		server.set("Guolv", "广告,赌博");
		server.set("Welcome", IMAGE + ",welcome.png,1");
		final File cached = new File(BaseApplication.SDcardCommDir, "ImageHead/welcome.png");
		assertFalse(cached.exists());

		final Activity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		final TextView time = (TextView) first.findViewById(R.id.tvWelcometime);
		waitUntil("the first tick", new Callable<Boolean>() {
			public Boolean call() {
				return time.getText().length() > 0;
			}
		});
		assertEquals("1秒", time.getText().toString());
		waitUntil("the end of the countdown, the image and the server's values", new Callable<Boolean>() {
			public Boolean call() {
				return first.isFinishing() && cached.isFile() && "广告,赌博".equals(app.GetBaseAppConfig().getGuolv())
						&& app.GetBaseAppConfig().getWelcome().equals(IMAGE + ",welcome.png,1");
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
		assertNotNull(((ImageView) first.findViewById(R.id.ivWelcome)).getDrawable());

		// The server now names another image, so only the cached file can fill the screen.
		server.set("Welcome", "http://app2.example/BSkin/other.png,other.png,4");
		final Activity second = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// This is checked straight after setup, before any fetch can finish, so the drawable must
		// come from the file the first screen saved.
		assertNotNull(((ImageView) second.findViewById(R.id.ivWelcome)).getDrawable());
		waitUntil("the one-second countdown and the new config", new Callable<Boolean>() {
			public Boolean call() {
				return second.isFinishing()
						&& app.GetBaseAppConfig().getWelcome().endsWith("other.png,4");
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
	}

	@Test
	public void badSecondsCountsTheDefaultFiveAndNameOutsideTheFolderIsNotFetched() throws Exception {
		// abc is not a number, so the count starts from five and the first tick shows 4 s.
		app.SaveWelcome(IMAGE + ",welcome.png,abc");
		Activity bad = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitUntil("the bad config's first tick", () -> "4秒".equals(text(bad, R.id.tvWelcometime)));
		waitUntil("the bad screen's saved fetch", () -> app.GetBaseAppConfig().getWelcome().endsWith(",3"));

		// A file name with ../ would point outside ImageHead; the screen must neither load nor
		// write that file, yet it still counts down and calls the server.
		app.SaveWelcome(IMAGE + ",../x.png,2");
		final Activity outside = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitUntil("the second screen's two-second countdown and fetches", new Callable<Boolean>() {
			public Boolean call() {
				// Two calls of each kind, one per screen, show that the bad-config screen fetched
				// the server values as well.
				return outside.isFinishing() && server.calls("getWelcome").size() == 2
						&& server.calls("getGuolv").size() == 2;
			}
		});
		// The bad config still counts down from five, but fetches no image.
		assertFalse(bad.isFinishing());
		assertFalse(new File(BaseApplication.SDcardCommDir, "ImageHead/welcome.png").exists());

		assertEquals(Activity.RESULT_OK, shadowOf(outside).getResultCode());
		assertNull(((ImageView) outside.findViewById(R.id.ivWelcome)).getDrawable());
		assertFalse(new File(BaseApplication.SDcardCommDir, "x.png").exists());
	}
}
