/*
 * Drives the forum screens against `server`: the submission form with its checks, text counting
 * and image handling, then the forum page's praise, comment and share, and the list of one's own
 * submissions. The answer and answerFile helpers reply as the input screens and the system file
 * picker would, by taking the activity's next for-result request, checking its target and feeding
 * back a result. A submission counts as done only when the form has closed, the server holds the
 * record and the upload cache is empty, so the test polls with waitUntil before reading files from
 * the object-store folder named by the oss.dir property.
 */
package com.zaldevel.zuowen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.SerializableList;
import com.zaldevel.database.BootAppCacheDBUtil;
import com.zaldevel.imageloader.ImageLoaderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import ui.forum.ForumIssueActivity;
import ui.forum.ForumListActivity;
import ui.forum.ShowForumActivity;
import ui.baseform.ImportContextActivity;
import ui.baseform.ImportLentextActivity;
import ui.baseform.ImportThelabelActivity;

/** Jobs 11 and 13: forum submission through the upload cache, own submissions page, forum page with praise and comments. */
public class ForumTest extends AppTestCase {

	/** Answers the screen the activity just opened for a result with one extra. */
	private void answer(Activity a, Class<?> screen, String key, Serializable value) {
		// Consumes the next pending request, so each answer must match the screen that was started
		// just before it.
		Intent sent = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), sent.getComponent().getClassName());
		// receiveResult pairs the reply with this request intent, so the activity gets back its
		// own request code.
		shadowOf(a).receiveResult(sent, Activity.RESULT_OK, new Intent().putExtra(key, value));
	}

	private void answerFile(Activity a, String text) throws Exception {
		a.findViewById(R.id.rbUpFile).performClick();
		// The bytes are UTF-8, and the essay check below compares the uploaded .txt against the
		// same string.
		File f = File.createTempFile("zw_", ".txt");
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		Intent sent = shadowOf(a).getNextStartedActivityForResult().intent;
		// The started intent is a wrapper whose EXTRA_INTENT carries the real request, which must
		// ask for text files.
		assertEquals("text/*", ((Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		shadowOf(a).receiveResult(sent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void submissionIsQueuedAndReachesStoreAndServer() throws Exception {
		// Storage is reported as mounted before the form is built; the second image below is
		// written under BaseApplication.SDcardCommDir.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String sysId = login("forum1", "pw1");
		final ForumIssueActivity issue = Robolectric.buildActivity(ForumIssueActivity.class).setup().get();
		// With nothing filled in, submit is refused at the title check; the checks run title, then
		// type, then content.
		issue.findViewById(R.id.tvAddForum).performClick();
		assertEquals("作文标题不能为空！", toast());

		issue.findViewById(R.id.tvTitle).performClick();
		answer(issue, ImportContextActivity.class, "content", "我的妈妈");
		issue.findViewById(R.id.tvAddForum).performClick();
		assertEquals("作文类型不能为空！", toast());
		issue.findViewById(R.id.tvType).performClick();
		answer(issue, ImportThelabelActivity.class, "content", "人物");
		// Level is set here, but no refusal for it is checked; the next submit goes straight to
		// the content check.
		issue.findViewById(R.id.tvLevel).performClick();
		answer(issue, ImportThelabelActivity.class, "content", "五年级");
		issue.findViewById(R.id.tvAddForum).performClick();
		assertEquals("作文内容不能为空！", toast());

		issue.findViewById(R.id.rbInput).performClick();
		// "abcd我" counts as 3: four ASCII letters at half a unit each make 2, plus 1 for the CJK
		// character.
		answer(issue, ImportLentextActivity.class, "content", "abcd我");
		assertEquals("一共输入了：3 字", text(issue, R.id.tvInput));
		String essay = "妈妈每天早起做饭。Mom gets up early.";
		// The file replaces the typed text: 9 CJK characters (including the full-width stop) plus
		// 18 ASCII ones at half each give 9 + 9 = 18.
		answerFile(issue, essay);
		assertEquals("一共输入了：18 字", text(issue, R.id.tvInput));

		issue.findViewById(R.id.rbUpImage).performClick();
		// Item 1 of the photo choice dialog is the album picker, whose reply is given by answer
		// below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// a photo of the user's own, longer than 1280 px, outside the app's folder: uploaded as it is, never shrunk in place
		File img1 = File.createTempFile("img", ".png");
		FileOutputStream out = new FileOutputStream(img1);
		Bitmap.createBitmap(1400, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		byte[] photo = Files.readAllBytes(img1.toPath());
		// a camera shot in the app's folder: shrunk to 1280 px before its upload
		File img2 = new File(BitmapUtil.getImageBeginPath(BaseApplication.SDcardCommDir, "Tack"));
		out = new FileOutputStream(img2);
		Bitmap.createBitmap(1400, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		SerializableList picked = new SerializableList();
		picked.setList(Arrays.asList(img1.getPath(), img2.getPath()));
		// The paths go back in a SerializableList under "urlList", and their order matches the _1
		// and _2 suffixes checked below.
		answer(issue, ImageLoaderActivity.class, "urlList", picked);
		assertEquals("一共选择了：2 张图片", text(issue, R.id.tvImage));

		issue.findViewById(R.id.tvAddForum).performClick();
		// Polls until three things hold at once: the form is finishing, the server has exactly one
		// forum, and the upload cache is back to zero rows.
		waitUntil("the forum record and its files", new Callable<Boolean>() {
			public Boolean call() {
				return issue.isFinishing() && server.forums().size() == 1
						&& BootAppCacheDBUtil.getInstance(app).getCount() == 0;
			}
		});
		assertEquals("批改作文已经上传，等待老师批改。", toast());
		Map<String, String> forum = server.forums().get(0);
		assertEquals("我的妈妈", forum.get("Title"));
		assertEquals("人物", forum.get("FmType"));
		assertEquals("五年级", forum.get("FmLevel"));
		assertEquals(sysId, forum.get("CreateID"));
		// The day folder isn't known in advance, so it is read from the second comma field of
		// Medias; the whole field is then checked as type, day and an image count of 2.
		String day = forum.get("Medias").split(",")[1];
		assertEquals("Image," + day + ",2", forum.get("Medias"));
		// Uploaded files land in this folder of the object store, named after the record's Uuid.
		File dir = new File(System.getProperty("oss.dir"), "zaldevel/Zuowen/Forum/" + day);
		String uuid = forum.get("Uuid");
		// The source photo must be byte-identical after the upload, so it was not rewritten in
		// place.
		assertArrayEquals(photo, Files.readAllBytes(img1.toPath()));
		// The outside photo is stored unchanged, even though it is a PNG under a .jpg name.
		assertArrayEquals(photo, Files.readAllBytes(new File(dir, uuid + "_1.jpg").toPath()));
		// The 1400 px camera shot is stored 1280 px wide.
		assertEquals(1280, BitmapFactory.decodeFile(new File(dir, uuid + "_2.jpg").getPath()).getWidth());
		assertEquals(essay, new String(Files.readAllBytes(new File(dir, uuid + ".txt").toPath()), StandardCharsets.UTF_8));

		issue.findViewById(R.id.tvMenu).performClick();
		assertEquals(ForumListActivity.class.getName(), shadowOf(issue).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void textFileIsCountedHalfWidthAndCutAt4000() throws Exception {
		ForumIssueActivity issue = Robolectric.buildActivity(ForumIssueActivity.class).setup().get();
		// 3500 ASCII pairs give 7000 half units, which is 3500, plus 500 CJK characters makes
		// exactly 4000, so nothing is cut.
		StringBuilder within = new StringBuilder();
		for (int i = 0; i < 3500; i++) {
			within.append("ab");
		}
		for (int i = 0; i < 500; i++) {
			within.append('字');
		}
		answerFile(issue, within.toString());
		assertEquals("一共输入了：4000 字", text(issue, R.id.tvInput));

		StringBuilder over = new StringBuilder();
		// 4100 CJK characters pass the limit; after the cut the display reads 3999.
		for (int i = 0; i < 4100; i++) {
			over.append('字');
		}
		answerFile(issue, over.toString());
		assertEquals("一共输入了：3999 字", text(issue, R.id.tvInput));
	}

	@Test
	public void forumPagesShowPraiseCommentAndShare() throws Exception {
		// Opened with a plain "pid" extra before anyone logs in.
		final ShowForumActivity loggedOut = Robolectric.buildActivity(ShowForumActivity.class,
				new Intent().putExtra("pid", "7")).setup().get();
		assertTrue(shadowOf((WebView) loggedOut.findViewById(R.id.wvContext)).getLastLoadedUrl()
				.endsWith("indexrun.php?s=/Zhyun/Zwen/ForumShow&pid=7"));
		// Praise while logged out opens the login screen instead of sending.
		loggedOut.findViewById(R.id.llPraise).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
		// Even while logged out, sending an empty comment gives the empty-content toast.
		loggedOut.findViewById(R.id.btnSave).performClick();
		assertEquals("请填写评论内容", toast());

		final String sysId = login("forum2", "pw2");
		final ShowForumActivity page = Robolectric.buildActivity(ShowForumActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("zhappurl://showforum?pid=8"))).setup().get();
		assertTrue(shadowOf((WebView) page.findViewById(R.id.wvContext)).getLastLoadedUrl().endsWith("&pid=8"));
		page.findViewById(R.id.llPraise).performClick();
		waitUntil("the praise", new Callable<Boolean>() {
			public Boolean call() {
				return server.praised(sysId, "8");
			}
		});
		// A fresh page for the same forum must learn the praised state from the server and show
		// the filled icon.
		Activity again = Robolectric.buildActivity(ShowForumActivity.class, new Intent().putExtra("pid", "8")).setup().get();
		final ImageView praise = (ImageView) again.findViewById(R.id.ivPraise);
		waitUntil("the praised status", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(praise.getDrawable()).getCreatedFromResId() == R.mipmap.btn_praise_new;
			}
		});
		// A second tap on a praised forum withdraws the praise: the icon goes back and the server
		// no longer has the record.
		again.findViewById(R.id.llPraise).performClick();
		waitUntil("the praise taken back", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(praise.getDrawable()).getCreatedFromResId() == R.mipmap.btn_praise
						&& !server.praised(sysId, "8");
			}
		});

		EditText comment = (EditText) page.findViewById(R.id.edtContext);
		// The field gets focus as it would for a user who is typing.
		shadowOf(page).setCurrentFocus(comment);
		comment.setText("写得真好");
		page.findViewById(R.id.btnSave).performClick();
		assertEquals("评论已经上传，等待审核通过后，就会显示。", toast());
		// The field is emptied once the comment is sent; the server side is awaited separately.
		assertEquals("", comment.getText().toString());
		waitUntil("the comment", new Callable<Boolean>() {
			public Boolean call() {
				return server.comments().size() == 1;
			}
		});
		Map<String, String> c = server.comments().get(0);
		assertEquals("8", c.get("ForumID"));
		assertEquals("写得真好", c.get("MContext"));
		assertEquals(sysId, c.get("CreateID"));
		page.findViewById(R.id.tvMenu).performClick();
		// On this page tvMenu shares rather than navigating, and the link ends with the forum's
		// pid.
		assertTrue(shared(page).endsWith("ForumShow&pid=8"));

		Activity list = Robolectric.buildActivity(ForumListActivity.class).setup().get();
		// The list belongs to the logged-in user: its URL carries the sysId as userid, and its
		// share link carries it as pid.
		assertEquals("你上传的作文", text(list, R.id.tvTitle));
		assertTrue(shadowOf((WebView) list.findViewById(R.id.wvContext)).getLastLoadedUrl()
				.endsWith("ForumIssue&userid=" + sysId));
		list.findViewById(R.id.tvMenu).performClick();
		assertTrue(shared(list).endsWith("ShareAppUrl.html&appname=zuowen&pid=" + sysId));
	}

	private String shared(Activity a) {
		// Sharing goes through a chooser whose EXTRA_INTENT is the ACTION_SEND that carries the
		// link text.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}
}
