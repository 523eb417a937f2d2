package com.zaldevel.zuowen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TabHost;

import com.zaldevel.baseclass.BaseApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** Job 4: Back goes to the shown tab's BackKeyFragment first; a second Back within 2 s ends the app. */
public class BackTest extends AppTestCase {

	@Test
	public void shownTabTakesBackThenSecondBackWithinTwoSecondsFinishes() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rbTabZuowen).performClick();
		assertEquals("zuowen", ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());

		// The zuowen fragment keeps the first Back (without it the activity would finish): only the toast.
		main.onBackPressed();
		assertFalse(main.isFinishing());
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());

		// A second Back at once (the app reads the wall clock: within 2 s) ends it, with no new toast.
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void closedScreenLeavesTheApplicationsList() throws Exception {
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		Field screens = BaseApplication.class.getDeclaredField("ActivityList");
		screens.setAccessible(true);
		assertTrue(((List<?>) screens.get(app)).contains(controller.get()));
		controller.get().findViewById(R.id.tvBack).performClick();
		controller.pause().stop().destroy();
		assertFalse(((List<?>) screens.get(app)).contains(controller.get()));
	}
}
