/*
 * Robolectric tests of buying: membership through two pay paths, a question library paid with
 * points, and the WeChat pay, result and request screens. PayTask.paidForTests decides whether the
 * stubbed pay step reports success. The stub server records each request, so tests assert on the
 * fields sent, and markPaid turns an order into a paid one. Helpers open screens, pick a pay way
 * in the Dialog_ShopPay popup, and build the intent that carries a pay result.
 */
package com.zaldevel.zuowen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zaldevel.zuowen.wxapi.WXEntryActivity;
import com.zaldevel.zuowen.wxapi.WXPayActivity;
import com.zaldevel.zuowen.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import ui.dialog.Dialog_ShopPay;

/** Jobs 16 and 17: buying membership or a library, and the WeChat pay screens. */
public class BuyMemberTest extends AppTestCase {

	@After
	public void unpaid() {
		// The flag is static, so it is cleared after each test to keep a paid state from leaking
		// into the next one.
		PayTask.paidForTests = false;
	}

	@Test
	public void membershipIsBoughtOnlyWithAPaidOrder() throws Exception {
		String sysId = login("buyer", "pw1");
		Activity buy = openMember();
		// LibraryId "0" is the plain membership offer, so the library row is hidden.
		assertEquals(View.GONE, buy.findViewById(R.id.layoutLibrary).getVisibility());

		// 支付宝：默认未付款，什么都不变
		pay(buy, R.id.layoutZfb);
		waitUntil("the unpaid answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		// The first order's Price is the 30.0 shown in tvRemark.
		assertEquals("30.0", server.calls("zfbPayInfo").get(0).get("Price"));

		// 微信：取预支付单，没装微信时 sendReq 什么也不做
		pay(openMember(), R.id.layoutWx);
		waitUntil("the WeChat order", () -> "正常调起支付".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(sysId, server.calls("getWxPayMember.html").get(0).get("memberno"));
		// No pay result came back, so no membership was built and the rank stays at 1.
		assertEquals(0, server.calls("buildVipRMBMember").size());
		assertEquals("1", app.GetBaseAppConfig().getUserRank());

		// 付了款的订单：会员开通
		PayTask.paidForTests = true;
		// Reuses the first screen, which stayed open after the unpaid attempt.
		pay(buy, R.id.layoutZfb);
		long end = System.currentTimeMillis() + 10000; // 不让主线程跑，等订单出现再标成已付款
		// The second zfbPayInfo request is the paid attempt's order. Polling stops after 10 s, and
		// then get(1) below fails.
		while (server.calls("zfbPayInfo").size() < 2 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		String orderNo = server.calls("zfbPayInfo").get(1).get("OrderNo");
		// Order numbers begin with the SysID followed by "_zfb_".
		assertTrue(orderNo.startsWith(sysId + "_zfb_"));
		server.markPaid(orderNo);
		waitUntil("the membership", buy::isFinishing);
		// Rank 2 is expected both in the app's config and on the server, checked as one string.
		assertEquals("2|2", app.GetBaseAppConfig().getUserRank() + "|" + server.user(sysId).get("UserRank"));
		Map<String, String> member = server.calls("buildVipRMBMember").get(0);
		assertEquals(orderNo + "|30.0", member.get("OrderNo") + "|" + member.get("PayPrice"));
	}

	@Test
	public void libraryNeedsEnoughPoints() throws Exception {
		String sysId = login("buyer", "pw1");
		server.setUserField(sysId, "Integral", "300");
		Activity buy = open(link("zhappurl://buymember?pid=2"));
		// tvBuylibrary gets its tag only once the library price has arrived, so the tag serves as
		// the ready signal.
		waitUntil("the library price", () -> buy.findViewById(R.id.tvBuylibrary).getTag() != null);
		// 300 points against a 500-point library, so the purchase is refused on the device without
		// a buy request.
		assertEquals("300积分|选择的题库需要500积分", text(buy, R.id.tvSurplus) + "|" + text(buy, R.id.tvBuylibrary));
		buy.findViewById(R.id.btnBuy).performClick();
		assertEquals("你的积分太少，不能购买该题库！", ShadowToast.getTextOfLatestToast());
		// Library 1 costs 200, so 300 − 200 leaves the 100 checked below.
		Activity enough = open(link("zhappurl://buymember?pid=1"));
		waitUntil("the library price", () -> enough.findViewById(R.id.tvBuylibrary).getTag() != null);
		enough.findViewById(R.id.btnBuy).performClick();
		waitUntil("the purchase", enough::isFinishing);
		assertEquals(1, server.calls("buyLibraryInfo").size());
		assertEquals("200", server.calls("buyLibraryInfo").get(0).get("BuyIntegral"));
		assertEquals("100", server.user(sysId).get("Integral"));
	}

	@Test
	public void wechatScreensHandlePayLinksResultsAndRequests() throws Exception {
		String sysId = login("buyer", "pw1");
		// price is given in hundredths: 1200 shows as ￥12元. paytype 1 selects the points title.
		Activity wx = open(WXPayActivity.class, link("zhappurl://wxpay?paytype=1&reateid=9&title=points&price=1200"));
		assertEquals("购买阅读积分|￥12元", text(wx, R.id.tvTitle) + "|" + text(wx, R.id.tvPrice));
		waitUntil("the WeChat order", () -> server.calls("getWxPayAll.html").size() == 1);
		Map<String, String> order = server.calls("getWxPayAll.html").get(0);
		assertEquals(sysId + "|9|points|1200", order.get("memberno") + "|" + order.get("reateid") + "|" + order.get("title") + "|" + order.get("price"));
		// Running 8 s of main-looper time lets the delayed btnLogin appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals(View.VISIBLE, wx.findViewById(R.id.btnLogin).getVisibility());
		wx.findViewById(R.id.btnLogin).performClick();
		assertEquals("付款结束，重新打开APP，就可以使用了。", ShadowToast.getTextOfLatestToast());
		// paytype 2 selects the audio course title.
		assertEquals("购买音频教程", text(open(WXPayActivity.class, link("zhappurl://wxpay?paytype=2&reateid=3&title=c&price=990")), R.id.tvTitle));

		// 微信的支付结果：只有 errCode 0 存会员等级
		assertTrue(payResult(-2).isFinishing());
		assertEquals("1", app.GetBaseAppConfig().getUserRank());
		payResult(0);
		assertEquals("2", app.GetBaseAppConfig().getUserRank());

		// 微信的请求：带分享内容时显示，否则打开本应用
		Activity entry = open(WXEntryActivity.class, new Intent().putExtra("extInfo", "作文分享"));
		assertEquals("作文分享", ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
		entry = open(WXEntryActivity.class, new Intent().putExtra("title", "打开"));
		assertEquals(MainActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
	}

	// 买会员的界面，等价格和积分都显示出来（之后没有还在跑的请求）
	private Activity openMember() throws Exception {
		// Opens the membership offer and waits for both texts, so no request from opening it is
		// still running.
		Activity buy = open(new Intent().putExtra("LibraryId", "0"));
		waitUntil("the price and points", () -> text(buy, R.id.tvSurplus).equals("0积分")
				&& text(buy, R.id.tvRemark).equals("【终身会员】限时特价￥30.0元，原价300元"));
		return buy;
	}

	private static Activity open(Intent intent) {
		return open(BuyMemberActivity.class, intent);
	}

	private static Activity open(Class<? extends Activity> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Intent link(String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	// 点购买，在支付方式里选一种
	private static void pay(Activity buy, int way) {
		// The pay popup is a static field of Dialog_ShopPay, so it is reached from here without a
		// handle from the activity.
		buy.findViewById(R.id.btnBuy).performClick();
		assertTrue(Dialog_ShopPay.popupWin.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		Dialog_ShopPay.popupWin.mMenuView.findViewById(way).performClick();
		shadowOf(Looper.getMainLooper()).runOneTask(); // 只处理所选的支付方式
	}

	// 微信回到 WXPayEntryActivity 的支付结果，带上 SDK 校验的字段
	private static Activity payResult(int errCode) {
		// Packs a PayResp with the given errCode, along with the extra fields the SDK checks
		// before it passes a result to WXPayEntryActivity.
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		Bundle extras = new Bundle();
		resp.toBundle(extras);
		String content = "weixin://pay";
		Intent intent = new Intent().putExtras(extras).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
				.putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 1)
				.putExtra("_mmessage_appPackage", "com.tencent.mm").putExtra("_wxapi_command_type", 5)
				.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, 1, "com.tencent.mm"));
		return open(WXPayEntryActivity.class, intent);
	}

}
