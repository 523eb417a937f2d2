/*
 * Tests the XML side of the app: XmlUtils.streamText2Model fills an entity's fields from an
 * answer, XmlBaiduUtils reads a list of places, and the two Handler subclasses route messages by
 * their what code. Answers come either from the test server through ask, which builds the request
 * the way the app does, or from literal text; parse returns the filled entity so one assertion can
 * check it.
 */
package com.zaldevel.zuowen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HandlerargCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhandler.HttpargHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.xmlparser.BaseEntity;
import com.zaldevel.xmlparser.XmlBaiduUtils;
import com.zaldevel.xmlparser.XmlGetAppver;
import com.zaldevel.xmlparser.XmlGetBaidu;
import com.zaldevel.xmlparser.XmlGetRegAppLogin;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlKeyList;
import com.zaldevel.xmlparser.XmlPayInfo;
import com.zaldevel.xmlparser.XmlUserInfo;
import com.zaldevel.xmlparser.XmlUtils;
import com.zaldevel.xmlparser.XmlZfbPay;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Job 22: the XML entities and the Baidu place list, and HttpHandler / HttpargHandler routing. */
public class XmlTest extends AppTestCase {

	@Test
	public void entitiesReadTheServersAnswers() throws Exception {
		XmlGetAppver ver = parse(ask("AppCom/ApiMain/GetAppVer", "AppID", "900002"), new XmlGetAppver());
		// Joining the fields with '|' lets one assertion check each value and its order; an empty
		// field shows as nothing between two bars, as Birthday does.
		assertEquals("1.1|http://app2.example/download/zuowen-1.1.apk|0", ver.VerName + "|" + ver.DownUrl + "|" + ver.UpdateType);
		XmlGetRegAppLogin reg = parse(ask("AppCom/ApiMain/RegAppLogin", "LoginID", "demo", "PassWord", "demo123"), new XmlGetRegAppLogin());
		assertEquals("100100|作文小达人|女|五年级|1|I", reg.SysID + "|" + reg.UserName + "|" + reg.Sex + "|" + reg.TheLabel + "|" + reg.UserRank + "|" + reg.AppVer);
		XmlUserInfo user = parse(ask("AppCom/ApiMain/getUserAllInfo", "UserID", "100100"), new XmlUserInfo());
		assertEquals("100100|作文小达人|100|0|", user.SysID + "|" + user.UserName + "|" + user.MyIntegral + "|" + user.MyCollect + "|" + user.Birthday);
		assertEquals("300", parse(ask("AppCom/ApiPay/getMemberBuy", "payid", "2"), new XmlGetReturn()).Return);
		XmlZfbPay zfb = parse(ask("AppCom/ApiPay/zfbPayInfo", "OrderNo", "100100_zfb_1", "Price", "30.0"), new XmlZfbPay());
		assertEquals("2088000000000000|pay@app2.example|RSA", zfb.PARTNER + "|" + zfb.SELLER + "|" + zfb.SIGN);
		assertTrue(zfb.RSA_PRIVATE.length() > 100);

		// 这两个不是服务端的回答，格式相同
		XmlPayInfo pay = parse(text("<root><payName>购买会员</payName><payRemark>A &amp; B</payRemark><payRMB>30.0</payRMB><orderNo>o1</orderNo></root>"), new XmlPayInfo());
		assertEquals("购买会员|A & B|30.0|o1", pay.payName + "|" + pay.payRemark + "|" + pay.payRMB + "|" + pay.orderNo);
		XmlKeyList key = parse(text("<root><KeyName>东城区</KeyName><KeyCode>110101</KeyCode></root>"), new XmlKeyList());
		assertEquals("东城区|110101", key.KeyName + "|" + key.KeyCode);
	}

	/** A probe entity: two public fields, only one listed. */
	public static class Probe extends BaseEntity {
		public String Listed;
		public String Unlisted = "kept";

		/**
		 * getNodes names the fields the parser may fill; Unlisted is left out so that its initial
		 * value shows whether the parser keeps to that list.
		 */
		public String[] getNodes() {
			return new String[] {"Listed"};
		}

		public String getXML() {
			return null;
		}
	}

	@Test
	public void xmlUtilsFillsOnlyListedFields() throws Exception {
		// The answer also has Unlisted and an unknown Other element; only Listed changes, and its
		// &lt; and &gt; are decoded.
		Probe p = parse(text("<root><Unlisted>x</Unlisted><Other>y</Other><Listed>a &lt;b&gt;</Listed></root>"), new Probe());
		assertEquals("a <b>", p.Listed);
		assertEquals("kept", p.Unlisted);
		// Elements missing from the answer leave their fields as they were: VerName keeps 1.0
		// while UpdateType takes 1.
		XmlGetAppver ver = new XmlGetAppver();
		ver.VerName = "1.0";
		parse(text("<root><UpdateType>1</UpdateType><Return>true</Return></root>"), ver);
		assertEquals("1.0|1", ver.VerName + "|" + ver.UpdateType);
	}

	@Test
	public void baiduPlacesAreCommittedAtTheirName() throws Exception {
		// Six results go in: 外滩 gives its city after its name, one result has no lat, and the
		// sixth is cut off before its end. Four places come out.
		List<XmlGetBaidu> places = XmlBaiduUtils.streamText2BaiduList(text("<results>"
				+ "<result><lat>39.9</lat><lng>116.4</lng><city>北京市</city><district>东城区</district><name>天安门</name></result>"
				+ "<result><lat>31.2</lat><name>外滩</name><city>上海市</city></result>"
				+ "<result><lat>22.5</lat><name>深圳湾</name></result>"
				+ "<result><lng>1.0</lng><name>没有纬度</name></result>"
				+ "<result><lat>30.2</lat><name>西湖</name></result><result><lat>1</lat>"));
		assertEquals(4, places.size());
		XmlGetBaidu first = places.get(0);
		assertEquals("天安门|39.9|116.4|北京市|东城区", first.name + "|" + first.lat + "|" + first.lng + "|" + first.city + "|" + first.district);
		assertNull(places.get(1).city); // name 之后的 city 归到下一条
		assertEquals("深圳湾|上海市", places.get(2).name + "|" + places.get(2).city);
		assertEquals("西湖", places.get(3).name); // 没有纬度的一条丢弃，出错前的都保留
	}

	@Test
	public void handlersRouteByResultCode() throws Exception {
		final List<String> seen = new ArrayList<>();
		final HttpHandler http = new HttpHandler(new HandlerCallback() {
			public void mHandlerSuccess(Object obj, int what) {
				seen.add(obj + ":" + what);
			}

			public void mHandlerFair(boolean isNetError) {
				seen.add("fail:" + isNetError);
			}
		});
		final HttpargHandler arg = new HttpargHandler(new HandlerargCallback() {
			public void mHandlerSuccess(Object obj, int what, int arg1, int arg2) {
				seen.add(obj + ":" + what + ":" + arg1 + ":" + arg2);
			}

			public void mHandlerFair(boolean isNetError) {
				seen.add("argfail:" + isNetError);
			}
		});
		// The messages are sent from a worker thread and run only when the main looper is idled,
		// in the order sent, so the entries from the two handlers interleave.
		Thread worker = new Thread(() -> {
			// Codes 1 and 0 reach mHandlerSuccess with the message object and its what (plus arg1
			// 2 and arg2 7); -1 reaches mHandlerFair with true, and -2 to -4 reach it with false.
			for (int what : new int[] {1, 0, -1, -2, -3, -4}) {
				http.sendMessage(http.obtainMessage(what, "x" + what));
				arg.sendMessage(arg.obtainMessage(what, 2, 7, "y"));
			}
		});
		worker.start();
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("x1:1", "y:1:2:7", "x0:0", "y:0:2:7", "fail:true", "argfail:true", "fail:false", "argfail:false",
				"fail:false", "argfail:false", "fail:false", "argfail:false"), seen);
	}

	// 向服务端发一个请求（与应用同样的请求格式），返回回答
	private static InputStream ask(String route, String... nameValues) throws Exception {
		// Pairs are read two at a time into an ordered map, so ("AppID", "900002") gives one
		// entry; an odd count throws ArrayIndexOutOfBoundsException.
		Map<String, String> map = new LinkedHashMap<>();
		for (int i = 0; i < nameValues.length; i += 2) {
			map.put(nameValues[i], nameValues[i + 1]);
		}
		// The encoded map becomes the last path segment, after the route.
		return new URL("http://app2.example/indexrun.php?s=/" + route + "/" + CommFunClass.getHttpRequestXML(map)).openStream();
	}

	private static InputStream text(String xml) {
		// Prepends a UTF-8 declaration and encodes the string as UTF-8 so the Chinese text reaches
		// the parser intact.
		return new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Fills the given entity in place and hands it back, so a single call both creates and reads
	 * it.
	 */
	private static <T extends BaseEntity> T parse(InputStream in, T entity) throws Exception {
		XmlUtils.streamText2Model(in, entity);
		return entity;
	}
}
