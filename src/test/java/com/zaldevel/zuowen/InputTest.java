/*
 * Opens each input screen the way callers do, through its static opener, and checks what it shows,
 * how it limits input and what it hands back. The started helper takes the caller's pending
 * request, checks its target and request code, and builds the screen from that same intent. The
 * result helper then reads the finished screen's reply, giving null for anything but RESULT_OK.
 * The caller and forResult fields carry state between these helpers within one test.
 */
package com.zaldevel.zuowen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldevel.baseform.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import ui.baseform.ImportContextActivity;
import ui.baseform.ImportLentextActivity;
import ui.baseform.ImportNumberActivity;
import ui.baseform.ImportSexActivity;
import ui.baseform.ImportThelabelActivity;
import ui.baseform.WeburlActivity;

/** Job 9: the input screens and what each hands back to its caller. */
public class InputTest extends AppTestCase {
	private Activity caller;
	private ShadowActivity.IntentForResult forResult;

	/** The input screen the caller just started for result. */
	private <T extends Activity> T started(Class<T> type, int requestCode) {
		// Keeps the request so the screen is built from exactly the intent the opener made, extras
		// included.
		forResult = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(type.getName(), forResult.intent.getComponent().getClassName());
		assertEquals(requestCode, forResult.requestCode);
		return Robolectric.buildActivity(type, forResult.intent).setup().get();
	}

	/** The data the caller receives, null when the screen closed without a result. */
	private Intent result(Activity input) {
		assertTrue(input.isFinishing());
		// A cancelled or unset result code maps to null, so tests can assert that a screen closed
		// without a value.
		return shadowOf(input).getResultCode() == Activity.RESULT_OK ? shadowOf(input).getResultIntent() : null;
	}

	/** Types at the end of the field, as the keyboard does. */
	private void type(Activity input, String text) {
		EditText field = (EditText) input.findViewById(R.id.edtContext);
		// The cursor is moved to the end first, so replacing the empty selection inserts rather
		// than overwrites.
		field.setSelection(field.length());
		field.getText().replace(field.getSelectionStart(), field.getSelectionEnd(), text);
	}

	@Test
	public void textInputsCountTheirLengthCutAndReturnTheValue() {
		caller = Robolectric.buildActivity(Activity.class).setup().get();

		// With a limit of 5 and the start text "ab作", the two ASCII letters count as 1 and the CJK
		// character as 1, leaving 3 shown in tvLen.
		ImportContextActivity.OpenInputText(caller, 5, 3, "ab作", "输入签名", "请输入你的签名", 1);
		Activity context = started(ImportContextActivity.class, 1);
		assertEquals("输入签名", text(context, R.id.tvTitle));
		assertEquals("3", text(context, R.id.tvLen));
		// Of "文章abc", 文章 adds 2 and "ab" adds 1, reaching 5; the "c" would pass the limit and is
		// dropped, so 0 remains.
		type(context, "文章abc");
		assertEquals("ab作文章ab", text(context, R.id.edtContext));
		assertEquals("0", text(context, R.id.tvLen));
		context.findViewById(R.id.btnEnter).performClick();
		assertEquals("ab作文章ab", result(context).getStringExtra("content"));

		// the forum's 4000 limit: ASCII counts half, the character over the limit is cut
		StringBuilder ascii = new StringBuilder();
		// 3999 pairs make 7998 ASCII characters, which is 3999 units, leaving 1 of the 4000.
		for (int i = 0; i < 3999; i++) {
			ascii.append("ab");
		}
		ImportLentextActivity.OpenInputText(caller, 4000, "", "输入作文内容", "请输入", 2);
		Activity lentext = started(ImportLentextActivity.class, 2);
		type(lentext, ascii.toString());
		assertEquals("1", text(lentext, R.id.tvLen));
		// Only 作 fits into the last unit; 文 is cut.
		type(lentext, "作文");
		assertEquals("0", text(lentext, R.id.tvLen));
		lentext.findViewById(R.id.btnEnter).performClick();
		assertEquals(ascii + "作", result(lentext).getStringExtra("content"));

		ImportLentextActivity.OpenInputText(caller, 10, "草稿", "输入作文内容", "请输入", 3);
		lentext = started(ImportLentextActivity.class, 3);
		// Backing out finishes the screen without RESULT_OK.
		lentext.findViewById(R.id.tvBack).performClick();
		assertNull(result(lentext));

		// A number field of length 3 that holds "12" has 1 place left, so typing "345" keeps only
		// the "3"; the value comes back as an int extra.
		ImportNumberActivity.OpenInputNumber(caller, 3, "12", "输入年龄", "请输入", 4);
		Activity number = started(ImportNumberActivity.class, 4);
		assertEquals("1", text(number, R.id.tvLen));
		type(number, "345");
		assertEquals("123", text(number, R.id.edtContext));
		number.findViewById(R.id.btnEnter).performClick();
		assertEquals(123, result(number).getIntExtra("content", -1));
		ImportNumberActivity.OpenInputNumber(caller, 3, "", "输入年龄", "请输入", 4);
		number = started(ImportNumberActivity.class, 4);
		// An empty number is not accepted: enter leaves the screen open.
		number.findViewById(R.id.btnEnter).performClick();
		assertFalse(number.isFinishing());
	}

	@Test
	public void choiceScreensReturnOneValueAndWebPageOpens() {
		caller = Robolectric.buildActivity(Activity.class).setup().get();

		ImportThelabelActivity.OpenInputThelabel(caller, "人物", "人物,风景,事物", 5);
		Activity label = started(ImportThelabelActivity.class, 5);
		ViewGroup grid = (ViewGroup) label.findViewById(R.id.gvList);
		assertEquals(3, grid.getChildCount());
		// After two taps only the last item stays selected, and its text is what gets returned.
		grid.getChildAt(1).findViewById(R.id.tvItem).performClick();
		grid.getChildAt(2).findViewById(R.id.tvItem).performClick();
		// Runs pending main-thread work so the highlight is in place before its colour is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(label.getResources().getColor(R.color.bar_bg_color),
				((ColorDrawable) grid.getChildAt(2).findViewById(R.id.tvItem).getBackground()).getColor());
		label.findViewById(R.id.tvSave).performClick();
		assertEquals("事物", result(label).getStringExtra("content"));

		// With a null current value and a null list the grid has no items, and closing returns
		// nothing.
		ImportThelabelActivity.OpenInputThelabel(caller, null, null, 6);
		label = started(ImportThelabelActivity.class, 6);
		assertEquals(0, ((ViewGroup) label.findViewById(R.id.gvList)).getChildCount());
		label.findViewById(R.id.tvClose).performClick();
		assertNull(result(label));

		ImportSexActivity.OpenInputSex(caller, "女", 7);
		Activity sex = started(ImportSexActivity.class, 7);
		// Index 2 of getCompoundDrawables is the right-hand drawable, which marks the current
		// choice.
		assertNotNull(((TextView) sex.findViewById(R.id.tvWoman)).getCompoundDrawables()[2]);
		assertNull(((TextView) sex.findViewById(R.id.tvMan)).getCompoundDrawables()[2]);
		// Tapping a choice returns at once, with the value under "sex"; no save step is needed.
		sex.findViewById(R.id.tvMan).performClick();
		assertEquals("男", result(sex).getStringExtra("sex"));
		ImportSexActivity.OpenInputSex(caller, "男", 8);
		sex = started(ImportSexActivity.class, 8);
		sex.findViewById(R.id.tvBack).performClick();
		assertNull(result(sex));

		String page = "http://app2.example/indexrun.php?s=/AppCom/Index/Integral.html";
		WeburlActivity.openUrl(caller, page, "怎么赚积分");
		// WeburlActivity is built from the intent that openUrl started, which is a plain start and
		// not a for-result request.
		Activity web = Robolectric.buildActivity(WeburlActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		assertEquals("怎么赚积分", text(web, R.id.tvBack));
		ShadowWebView view = shadowOf((WebView) web.findViewById(R.id.wvContext));
		assertEquals(page, view.getLastLoadedUrl());
		// The Referer header is the page's scheme and host with a trailing slash.
		assertEquals("http://app2.example/", view.getLastAdditionalHttpHeaders().get("Referer"));
		String link = "http://app2.example/indexrun.php?s=/AppCom/Index/ShowNews.html&pid=2";
		// An http link is handled inside the view: true is returned and the link becomes the
		// loaded URL.
		assertTrue(view.getWebViewClient().shouldOverrideUrlLoading((WebView) web.findViewById(R.id.wvContext), link));
		assertEquals(link, view.getLastLoadedUrl());
		// A zhappurl link starts an activity carrying that data and leaves the loaded page
		// unchanged.
		view.getWebViewClient().shouldOverrideUrlLoading((WebView) web.findViewById(R.id.wvContext), "zhappurl://ShowNews?pid=2");
		assertEquals("zhappurl://ShowNews?pid=2", shadowOf(web).getNextStartedActivity().getDataString());
		assertEquals(link, view.getLastLoadedUrl());
		// Pressing back on this screen finishes it.
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(web.isFinishing());
	}
}
