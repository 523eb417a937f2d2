package com.zaldevel.zuowen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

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
}
