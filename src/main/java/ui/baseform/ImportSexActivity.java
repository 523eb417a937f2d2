/*
 * Lets the user pick 男 or 女. The caller starts the screen through OpenInputSex with the current
 * value, which gets a check mark. A tap on either row returns that value as the "sex" extra with
 * RESULT_OK. Back finishes without setting a result, so the caller gets the default canceled code.
 */
package ui.baseform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseform.R;

/**
 * 选择性别：男 或 女，通过 extra "sex" 返回
 */
public class ImportSexActivity extends BaseActivity {

	private TextView tvBack;
	private TextView tvTitle;
	private TextView tvMan;
	private TextView tvWoman;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baseform_importsex);

		tvBack = findViewById(R.id.tvBack);
		tvBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvTitle = findViewById(R.id.tvTitle);
		tvTitle.setText("选择性别");

		tvMan = findViewById(R.id.tvMan);
		tvMan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				returnSex("男");
			}
		});

		tvWoman = findViewById(R.id.tvWoman);
		tvWoman.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				returnSex("女");
			}
		});

		// 当前性别打勾
		String sex = getIntent().getStringExtra("sex");
		// Any other value, null included, checks neither row.
		if ("女".equals(sex)) {
			tvWoman.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choose_item_check, 0);
		} else if ("男".equals(sex)) {
			tvMan.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choose_item_check, 0);
		}
	}

	/**
	 * setResult has to run before finish so the value reaches the caller's onActivityResult.
	 */
	private void returnSex(String sex) {
		Intent result = new Intent();
		result.putExtra("sex", sex);
		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * The caller gets requestCode back in onActivityResult to tell this result apart from others.
	 */
	public static void OpenInputSex(Activity activity, String sex, int requestCode) {
		Intent intent = new Intent(activity, ImportSexActivity.class);
		intent.putExtra("sex", sex);
		activity.startActivityForResult(intent, requestCode);
	}

}
