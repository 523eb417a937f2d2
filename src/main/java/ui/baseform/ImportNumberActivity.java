/*
 * Provides a numeric entry screen. OpenInputNumber passes a digit limit, initial text, title and
 * hint, and the confirm button returns the parsed int under "content" with RESULT_OK in a fresh
 * intent. The limit counts plain characters, and a TextWatcher deletes from the cursor backwards
 * until the length fits. A counter shows how many characters remain.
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

public class ImportNumberActivity extends BaseActivity {

	private EditText edtContext;
	private TextView tvLen;
	private Button btnEnter;
	private TextView tvBack;
	private TextView tvTitle;

	/**
	 * Holds the maximum character count from "maxlength", which defaults to 5.
	 */
	private int maxCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baseform_importnumber);

		edtContext = findViewById(R.id.edtContext);

		tvLen = findViewById(R.id.tvLen);

		btnEnter = findViewById(R.id.btnEnter);
		btnEnter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field has no number to hand back, so the screen stays open.
				if (edtContext.length() == 0)
					return;
				// Integer.parseInt throws NumberFormatException for text that is not a plain int,
				// such as a value above 2147483647.
				int intValue = Integer.parseInt(edtContext.getText().toString());
				
				// A fresh intent carries only the int, so none of the launching extras travel
				// back.
				Intent result = new Intent();
				result.putExtra("content", intValue);

				ImportNumberActivity.this.setResult(RESULT_OK, result);
				finish();

				InputMethodManager imm = (InputMethodManager) ImportNumberActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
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
		maxCount = intent.getIntExtra("maxlength", 5);

		String content = intent.getStringExtra("content");
		String title = intent.getStringExtra("title");
		String hint = intent.getStringExtra("hint");

		// The initial text is set before the watcher exists, so it is not trimmed and the counter
		// can begin negative.
		edtContext.setText(content);
		edtContext.addTextChangedListener(mTextWatcher);
		edtContext.setSelection(edtContext.length());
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
			// Removing the watcher first stops the deletions below from calling afterTextChanged
			// again.
			edtContext.removeTextChangedListener(mTextWatcher);
			// The raw char count is used; with maxCount 5, typing a sixth digit at the end removes
			// that digit.
			while (s.toString().length() > maxCount) {
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			edtContext.addTextChangedListener(mTextWatcher);
			setLeftCount();
		}
	};

	private void setLeftCount() {
		// Remaining characters are maxCount minus the current length; for example, limit 5 with
		// "12" shows 3.
		tvLen.setText(String.valueOf(maxCount - getInputCount()));
	}

	private int getInputCount() {
		return edtContext.getText().toString().length();
	}
	
	/**
	 * content goes in as a String but comes back as an int under the same key, so the caller must
	 * read it with getIntExtra.
	 */
	public static void OpenInputNumber(Activity activity, int maxSize 
	, String content , String title , String hint ,int requestCode) {
		Intent intent = new Intent(activity, ImportNumberActivity.class);
		intent.putExtra("maxlength", maxSize);
		intent.putExtra("content", content);
		intent.putExtra("title", title);
		intent.putExtra("hint", hint);

		activity.startActivityForResult(intent, requestCode);
	}

}
