/*
 * Exercises the app's stored settings and account through the shared `app` object: saving a login,
 * saving other settings, the rating counter, the profile checks that open EditUserActivity,
 * logout, and location updates through getLocationData. The second test walks ifMember and
 * getTheLabel through grade labels, user ranks and the AppVer issue field. Both tests build
 * accounts with the account helper. Both depend on call order, because each save replaces what the
 * later assertions read back.
 */
package com.zaldevel.zuowen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commutils.SerializableLocation;
import com.zaldevel.xmlparser.XmlGetRegAppLogin;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


/** Job 21: the settings and account store of BaseApplication and GlobalApp; rules: ifMember, getTheLabel. */
public class SettingsTest extends AppTestCase {

	/**
	 * Builds a login reply with a fixed SysID, the placeholder user name and empty head image,
	 * birthday and city, so the profile checks find those fields missing; only rank, label and
	 * AppVer vary per case.
	 */
	private static XmlGetRegAppLogin account(String rank, String label, String appVer) {
		XmlGetRegAppLogin x = new XmlGetRegAppLogin();
		x.SysID = "100200";
		x.UserName = "请您修改名称";
		x.RealName = "";
		x.Birthday = "";
		x.Sex = "女";
		x.UserRank = rank;
		x.HeadImgUrl = "";
		x.TheLabel = label;
		x.CityID = "";
		x.IMState = "0";
		x.IMPassword = "";
		x.AppVer = appVer;
		return x;
	}

	@Test
	public void storeKeepsLoginSettingsRatingProfileChecksAndLocation() throws Exception {
		assertFalse(app.ifLogin());
		app.SaveLoginInfo(account("1", "五年级", "I"), "reader");
		BaseAppConfig c = app.GetBaseAppConfig();
		assertTrue(app.ifLogin());
		assertEquals("reader", c.getLoginID());
		assertEquals("100200", c.getSysID());
		assertEquals("五年级", c.getTheLabel());
		// A single SaveLoginInfo has sent exactly one user-update broadcast at this point.
		assertEquals(1, broadcasts(BaseConstants.Broadcast_Updateuser));

		app.SaveGuolv("广告,赌博");
		app.SaveWelcome("http://app2.example/w.png,w.png,3");
		app.SaveIfOpenGuide(true);
		app.SaveUserRank("2");
		c = app.GetBaseAppConfig();
		assertEquals("广告,赌博", c.getGuolv());
		assertEquals("http://app2.example/w.png,w.png,3", c.getWelcome());
		assertTrue(c.isOpenGuide());
		assertEquals("2", c.getUserRank());
		assertEquals("z-xiaomi-1.0", app.getMarketver());

		// Rating: asked on the fifth count only.
		for (int i = 1; i <= 6; i++) {
			// The counter reaches 1 to 6 in turn, and ifAppPingjia is true only right after the
			// fifth save; counts 1 to 4 and 6 all answer false.
			app.SaveAppPingjia();
			assertEquals(i == 5, app.ifAppPingjia());
		}

		// Profile checks: head first, then the placeholder name; EditUserActivity opens while one is missing.
		assertTrue(app.OpenEditInfo());
		// The head image is reported first because account leaves HeadImgUrl empty; the nickname
		// check comes only after a head is saved.
		assertEquals("请设置你的头像", ShadowToast.getTextOfLatestToast());
		assertEquals(EditUserActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		XmlGetRegAppLogin withHead = account("1", "五年级", "I");
		withHead.HeadImgUrl = "http://app2.example/oss/zaldevel/h.jpg";
		app.SaveLoginInfo(withHead, "reader");
		assertTrue(app.OpenEditInfo());
		assertEquals("请设置你的昵称", ShadowToast.getTextOfLatestToast());
		// With the same account still holding the placeholder name, IfEditInfo answers true and
		// its latest toast is about the empty birthday.
		assertTrue(app.IfEditInfo());
		assertEquals("请设置你的生日", ShadowToast.getTextOfLatestToast());
		withHead.UserName = "小作家";
		withHead.Birthday = "2012-05-01";
		withHead.CityID = "110000";
		app.SaveLoginInfo(withHead, "reader");
		// Clears earlier recorded starts so the null check below sees only what the two calls
		// after the complete save might open.
		shadowOf(app).clearNextStartedActivities();
		assertFalse(app.OpenEditInfo());
		assertFalse(app.IfEditInfo());
		assertNull(shadowOf(app).getNextStartedActivity());

		app.ClearLoginInfo();
		assertFalse(app.ifLogin());
		assertEquals("0", app.GetBaseAppConfig().getSysID());
		assertEquals("", app.GetBaseAppConfig().getUserName());
		// Four broadcasts match the three SaveLoginInfo calls plus this logout, so the other saves
		// and SaveUserRank sent none.
		assertEquals(4, broadcasts(BaseConstants.Broadcast_Updateuser));

		// Location: a known city fills its code and short name from the shipped table; an unknown one keeps them.
		SerializableLocation loc = app.currentLocation;
		// loc was taken before these calls and is still read afterwards, so onGetBaiduLoc updates
		// the same currentLocation object in place. "北京市" is found in the table, giving code
		// "110000" and short name "北京".
		app.getLocationData.onGetBaiduLoc(39.9, 116.4, "", "北京市", "东城区");
		assertEquals("110000", loc.getCityNo());
		assertEquals("北京", loc.getShortName());
		assertEquals(39.9, loc.getLatitude(), 0);
		// An unknown city takes its long name as given but leaves the city code from the previous
		// Beijing call.
		app.getLocationData.onGetBaiduLoc(1, 2, "", "无名市", "某地");
		assertEquals("无名市", loc.getLongName());
		assertEquals("110000", loc.getCityNo());
		// An empty city name yields "未知城市" and resets the latitude to 0, even though 1 was passed.
		app.getLocationData.onGetBaiduLoc(1, 2, "", "", "");
		assertEquals("未知城市", loc.getLongName());
		assertEquals(0, loc.getLatitude(), 0);
	}

	@Test
	public void memberAnswersIssueRuleAndGradeLabels() throws Exception {
		// Logged out, membership answers "NoLogin" and the grade label falls back to "1".
		assertEquals("NoLogin", app.ifMember());
		assertEquals("1", app.getTheLabel());
		// Each pair is a saved label and the expected answer: a primary grade gives "1", "初二"
		// gives "2", "高三" gives "3", and "大学" comes back unchanged.
		String[][] labels = {{"三年级", "1"}, {"初二", "2"}, {"高三", "3"}, {"大学", "大学"}};
		for (String[] l : labels) {
			app.SaveLoginInfo(account("1", l[0], "I"), "reader");
			assertEquals(l[0], l[1], app.getTheLabel());
		}
		// The last account saved has rank "1", which is not a member; rank "2" turns it into one.
		assertEquals("NoMember", app.ifMember());
		app.SaveUserRank("2");
		assertEquals("YesMember", app.ifMember());
		app.ClearLoginInfo();
		assertEquals("NoLogin", app.ifMember());
		assertEquals("1", app.getTheLabel());

		// Issue "T" makes every user a member, logged in or not (logout keeps it).
		app.SaveLoginInfo(account("1", "", "T"), "reader");
		assertEquals("YesMember", app.ifMember());
		app.ClearLoginInfo();
		assertEquals("YesMember", app.ifMember());
	}
}
