/*
 * Provides a reusable text-entry screen. OpenInputText packs a limit, initial text, title, line
 * count and hint into the intent, and the screen returns the edited text under "content" with
 * RESULT_OK. A TextWatcher trims input backwards from the cursor whenever the weighted length
 * exceeds maxlength, where character codes 1 to 126 count as half and all others as one. A counter
 * shows the remaining allowance.
 */
package ui.baseform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseform.R;

public class ImportContextActivity extends BaseActivity {

	private EditText edtContext;
	private TextView tvLen;
	private Button btnEnter;
	private TextView tvBack;
	private TextView tvTitle;

	/**
	 * Holds the weighted-length limit from the "maxlength" extra, which defaults to 10.
	 */
	private int maxCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baseform_importcontext);

		edtContext = findViewById(R.id.edtContext);

		tvLen = findViewById(R.id.tvLen);

		btnEnter = findViewById(R.id.btnEnter);
		btnEnter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The launching intent is reused as the result, so the caller also gets back its
				// own extras alongside the new content.
				Intent result = getIntent();
				result.putExtra("content", edtContext.getText().toString());

				setResult(RESULT_OK, result);
				finish();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtContext.getWindowToken(), 0);

			}
		});
		tvBack = findViewById(R.id.tvBack);
		tvBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtContext.getWindowToken(), 0);
			}
		});

		tvTitle = findViewById(R.id.tvTitle);

		Intent intent = getIntent();
		maxCount = intent.getIntExtra("maxlength", 10);

		String content = intent.getStringExtra("content");
		String title = intent.getStringExtra("title");
		int lines = intent.getIntExtra("lines", 1);
		String hint = intent.getStringExtra("hint");

		// The initial text is set before the watcher is attached, so content already over the
		// limit is not trimmed and the counter can start negative.
		edtContext.setText(content);
		edtContext.addTextChangedListener(mTextWatcher);
		edtContext.setSelection(edtContext.length());
		edtContext.setLines(lines);
		edtContext.setHint(hint);
		tvTitle.setText(title);
		setLeftCount();
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = edtContext.getSelectionStart();
			editEnd = edtContext.getSelectionEnd();
			// Detaching the watcher keeps these deletions from re-entering afterTextChanged.
			edtContext.removeTextChangedListener(mTextWatcher);
			// Each pass deletes the character before the cursor. For example, with maxCount 2,
			// "作文" plus a typed "a" weighs 2.5, which rounds to 3, so the "a" is removed.
			while (calculateLength(s.toString()) > maxCount) {
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			edtContext.addTextChangedListener(mTextWatcher);
			setLeftCount();
		}
	};

	// ASCII 字符按半个字计算，其余字符按一个字计算
	private long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int code = c.charAt(i);
			// Only codes 1 to 126 count as half; the NUL character, 127, and everything above,
			// including CJK characters, count as one.
			if (code > 0 && code < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		// Math.round rounds halves up, so three ASCII letters (1.5) count as 2.
		return Math.round(len);
	}

	private void setLeftCount() {
		// maxCount minus the weighted length; for example, limit 10 with "abc" shows 8.
		tvLen.setText(String.valueOf(maxCount - getInputCount()));
	}

	private long getInputCount() {
		 return calculateLength(edtContext.getText().toString());
	}
	
	/**
	 * lines sets the edit box height, and the result reaches the caller's onActivityResult under
	 * requestCode.
	 */
	public static void OpenInputText(Activity activity, int maxSize, int lines
	, String content , String title , String hint ,int requestCode) {
		Intent intent = new Intent(activity, ImportContextActivity.class);
		intent.putExtra("maxlength", maxSize);
		intent.putExtra("content", content);
		intent.putExtra("title", title);
		intent.putExtra("lines", lines);
		intent.putExtra("hint", hint);

		activity.startActivityForResult(intent, requestCode);
	}

}
