/*
 * Edits a logged-in demo account's profile through EditUserActivity and checks each change on
 * screen, in BaseAppConfig and on `server`. The open, giveBack and typeAndEnter helpers act for
 * the input screens: open taps a row and builds the screen from the request it started, and
 * giveBack returns whatever that screen finished with, a cancel included. forResult carries the
 * pending request from open to giveBack, so each open must be matched by one giveBack before the
 * next one. The second test covers the share sheet and a head icon that is picked, cropped, queued
 * and uploaded to the object-store folder given by oss.dir.
 */
package com.zaldevel.zuowen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commutils.SerializableList;
import com.zaldevel.database.BootAppCacheDBUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

import ui.baseform.ImportContextActivity;
import ui.baseform.ImportSexActivity;
import ui.baseform.ImportThelabelActivity;

/** Job 8: the profile screen (EditUserActivity) with its edits, head icon and share. */
public class ProfileTest extends AppTestCase {
	private EditUserActivity edit;
	private ShadowActivity.IntentForResult forResult;

	private String text(int id) {
		return ((TextView) edit.findViewById(id)).getText().toString();
	}

	/** Taps the row and opens the input screen it starts for result. */
	private <T extends Activity> T open(int row, Class<T> type) {
		edit.findViewById(row).performClick();
		forResult = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(type.getName(), forResult.intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, forResult.intent).setup().get();
	}

	/** Hands the input screen's result back to the profile. */
	private void giveBack(Activity input) {
		assertTrue(input.isFinishing());
		// Passes the result code and data on as they are, so a RESULT_CANCELED with null reaches
		// the profile unchanged.
		shadowOf(edit).receiveResult(forResult.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
	}

	private void typeAndEnter(Activity input, String value) {
		((EditText) input.findViewById(com.zaldevel.baseform.R.id.edtContext)).setText(value);
		input.findViewById(com.zaldevel.baseform.R.id.btnEnter).performClick();
		giveBack(input);
	}

	@Test
	public void profileLoadsEditsFieldsAndStoresThem() throws Exception {
		final String sysId = login("demo", "demo123");
		edit = Robolectric.buildActivity(EditUserActivity.class).setup().get();
		// The profile loads from the server asynchronously; the member number 100100 appearing
		// marks it as loaded.
		waitUntil("the profile", () -> text(R.id.tvUserID).equals("会员号:100100"));
		assertEquals("作文小达人", text(R.id.tvUserNames));
		// The stored "女" is shown as "美女"; after man is chosen below the screen shows "帅哥" while
		// the config stores "男".
		assertEquals("美女", text(R.id.tvSex));
		assertEquals("五年级", text(R.id.tvTheLabel));
		assertEquals("100", text(R.id.tvIntegral));
		assertEquals("普通用户", text(R.id.tvUserRank));

		// a cancelled input changes nothing
		Activity name = open(R.id.tvUserName, ImportContextActivity.class);
		assertEquals("作文小达人", ((EditText) name.findViewById(com.zaldevel.baseform.R.id.edtContext)).getText().toString());
		name.findViewById(com.zaldevel.baseform.R.id.tvBack).performClick();
		giveBack(name);
		assertEquals("作文小达人", text(R.id.tvUserName));

		typeAndEnter(open(R.id.tvUserName, ImportContextActivity.class), "小明's");
		// The ASCII apostrophe comes back as the typographic ‘ on screen, in the config and on the
		// server.
		assertEquals("小明‘s", text(R.id.tvUserName));
		waitUntil("the name", () -> "小明‘s".equals(app.GetBaseAppConfig().getUserName()));
		assertEquals("小明‘s", server.user(sysId).get("UserName"));
		// One edit makes exactly one setUserName call.
		assertEquals(1, server.calls("setUserName").size());

		typeAndEnter(open(R.id.tvSignature, ImportContextActivity.class), "爱写作文");
		waitUntil("the signature", () -> "爱写作文".equals(server.user(sysId).get("Signature")));

		Activity sex = open(R.id.tvSex, ImportSexActivity.class);
		sex.findViewById(com.zaldevel.baseform.R.id.tvMan).performClick();
		giveBack(sex);
		assertEquals("帅哥", text(R.id.tvSex));
		waitUntil("the sex", () -> "男".equals(app.GetBaseAppConfig().getSex()));

		Activity label = open(R.id.tvTheLabel, ImportThelabelActivity.class);
		ViewGroup grid = (ViewGroup) label.findViewById(com.zaldevel.baseform.R.id.gvList);
		// The label is found by its text, so the test doesn't depend on the order of the items.
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView item = (TextView) grid.getChildAt(i).findViewById(com.zaldevel.baseform.R.id.tvItem);
			if (item.getText().toString().equals("初二")) {
				item.performClick();
			}
		}
		label.findViewById(com.zaldevel.baseform.R.id.tvSave).performClick();
		giveBack(label);
		assertEquals("初二", text(R.id.tvTheLabel));
		waitUntil("the label", () -> "初二".equals(app.GetBaseAppConfig().getTheLabel()));
		// app.getTheLabel maps "初二" to "2".
		assertEquals("2", app.getTheLabel());
		assertEquals("初二", server.user(sysId).get("TheLabel"));

		edit.findViewById(R.id.tvBirthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes zero-based months, so 4 means May and the field shows 2010-05-06.
		picker.updateDate(2010, 4, 6);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Pending main-thread work is run before the field is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2010-05-06", text(R.id.tvBirthday));
		waitUntil("the birthday", () -> "2010-05-06".equals(app.GetBaseAppConfig().getBirthday()));
		assertEquals("2010-05-06", server.user(sysId).get("Birthday"));
		// the earlier edits stay in the stored record
		assertEquals("小明‘s", app.GetBaseAppConfig().getUserName());
		assertEquals("初二", app.GetBaseAppConfig().getTheLabel());
	}

	@Test
	public void headIconReachesTheObjectStoreAndShareOpensTheSheet() throws Exception {
		final String sysId = login("demo", "demo123");
		edit = Robolectric.buildActivity(EditUserActivity.class).setup().get();
		waitUntil("the profile", () -> text(R.id.tvUserID).equals("会员号:100100"));

		edit.findViewById(R.id.tvShare).performClick();
		Intent share = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The share text ends with the app's share URL, keyed by the user's sysId 100100.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(
				"http://app2.example/indexrun.php?s=/AppCom/Index/ShareAppUrl.html&appname=zuowen&pid=100100"));

		// picked from the album, cropped, then queued and uploaded
		File photo = new File(BaseApplication.SDcardCommDir, "picked.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		// An 800x600 album photo in the app's folder; its path is fed straight back to the picker
		// request.
		Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		edit.findViewById(R.id.rivHeadIcon).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		forResult = shadowOf(edit).getNextStartedActivityForResult();
		SerializableList picked = new SerializableList();
		picked.setList(Collections.singletonList(photo.getPath()));
		shadowOf(edit).receiveResult(forResult.intent, Activity.RESULT_OK, new Intent().putExtra("urlList", picked));

		// Picking an album photo starts the crop request at once.
		forResult = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", forResult.intent.getAction());
		File cropped = new File(((Uri) forResult.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		out = new FileOutputStream(cropped);
		// The test writes a 600x600 JPEG to the requested output file in place of the crop tool;
		// those bytes are what must be uploaded.
		Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		final byte[] bytes = Files.readAllBytes(cropped.toPath());
		shadowOf(edit).receiveResult(forResult.intent, Activity.RESULT_OK, new Intent());

		final File stored = new File(System.getProperty("oss.dir"), "zaldevel/Zuowen/ImageHead/100100.jpg");
		final String headUrl = "http://app2.example/oss/zaldevel/Zuowen/ImageHead/100100.jpg";
		// The upload is done once the file is in the store and the cache table is empty.
		waitUntil("the upload", () -> stored.isFile() && BootAppCacheDBUtil.getInstance(app).getCount() == 0);
		assertArrayEquals(bytes, Files.readAllBytes(stored.toPath()));
		// The head URL is the same store path, served under /oss/ on the app server.
		waitUntil("the head URL", () -> headUrl.equals(app.GetBaseAppConfig().getHeadImgUrl()));
		assertEquals(headUrl, server.user(sysId).get("HeadImgUrl"));
		// Uploading the icon leaves the other profile fields untouched.
		assertEquals("作文小达人", app.GetBaseAppConfig().getUserName());
	}
}
