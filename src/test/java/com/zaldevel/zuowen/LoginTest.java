/*
 * Walks LoginActivity through its refusals and a good login against `server`, then registers a new
 * account through the inherited login helper. Input checks must stop before any RegAppLogin call,
 * and a server refusal must leave the screen open, with no login and no Broadcast_Applogin. A
 * success fills BaseAppConfig from the server's account, and each login sends one broadcast, so
 * the count steps 0, 1, 2.
 */
package com.zaldevel.zuowen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Job 7: the account login (LoginActivity). */
public class LoginTest extends AppTestCase {


	@Test
	public void loginRefusesEmptyFieldsAndWrongPasswordThenLogsInAndRegisters() throws Exception {
		final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText id = (EditText) login.findViewById(R.id.edtLoginID);
		EditText password = (EditText) login.findViewById(R.id.edtPassWord);

		// An account made only of spaces counts as empty.
		id.setText("  ");
		password.setText("demo123");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		id.setText("demo");
		password.setText("");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// Neither refusal reached the server.
		assertTrue(server.calls("RegAppLogin").isEmpty());

		password.setText("wrong");
		login.findViewById(R.id.btnLogin).performClick();
		// The refusal comes back from the server asynchronously, so the toast is polled for.
		waitUntil("the refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(app.ifLogin());
		assertEquals(0, broadcasts(BaseConstants.Broadcast_Applogin));

		password.setText("demo123");
		login.findViewById(R.id.btnLogin).performClick();
		waitUntil("the login", () -> login.isFinishing());
		BaseAppConfig config = app.GetBaseAppConfig();
		assertEquals("100100", config.getSysID());
		assertEquals("demo", config.getLoginID());
		assertEquals("作文小达人", config.getUserName());
		assertEquals("女", config.getSex());
		assertEquals("五年级", config.getTheLabel());
		// This account is not a member.
		assertEquals("NoMember", app.ifMember());
		assertEquals(1, broadcasts(BaseConstants.Broadcast_Applogin));

		// a new account is registered by the server and logged in
		String sysId = login("pupil7", "secret7");
		Map<String, String> account = server.user(sysId);
		assertEquals("pupil7", account.get("LoginID"));
		assertEquals("secret7", account.get("PassWord"));
		// The new account gets its own sysId, not the demo one.
		assertFalse("100100".equals(sysId));
		assertEquals("pupil7", app.GetBaseAppConfig().getLoginID());
		assertEquals(2, broadcasts(BaseConstants.Broadcast_Applogin));
	}
}
