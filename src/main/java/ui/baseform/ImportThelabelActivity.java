/*
 * Shows a grid of selectable labels and hands the chosen value back to the caller.
 * OpenInputThelabel starts it for a result with two string extras, and initView passes them to
 * ImportThelabelAdapter, which backs the grid. The save button returns the adapter's mChooseValue
 * under the "content" key with RESULT_OK.
 */
package ui.baseform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseform.R;
import com.zaldevel.views.MyGridView;

import data.adapter.ImportThelabelAdapter;

public class ImportThelabelActivity extends BaseActivity {

    MyGridView gvList;
    TextView   tvClose, tvSave;
    ImportThelabelAdapter thelabelAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baseform_thelabel);
        // initView must run before initClick, because the listeners are attached to tvClose and
        // tvSave, which initView looks up.
        initView();
        initClick();
    }

    private void initView() {
        //各标签列表
        gvList        = findViewById(R.id.gvList);
        //选中标签Key
        String chooseValue = getIntent().getStringExtra("chooseValue");
        //学段标签Key
        String chooseList  = getIntent().getStringExtra("chooseList");
        thelabelAdapter = new ImportThelabelAdapter(ImportThelabelActivity.this, chooseValue, chooseList);
        gvList.setAdapter(thelabelAdapter);

        //关闭
        tvClose  = findViewById(R.id.tvClose);
        //存入
        tvSave   = findViewById(R.id.tvSave);
    }

    private void initClick(){
        //关闭界面
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set here, so the caller's onActivityResult sees RESULT_CANCELED and
                // no "content" extra.
                finish();
                return;
            }
        });
        //获取选中的标签,并退出界面
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent upIntent = new Intent();
                // Reads the adapter field at tap time, not the starting value from the intent.
                upIntent.putExtra("content", thelabelAdapter.mChooseValue);
                setResult(Activity.RESULT_OK, upIntent);
                finish();
                return;
            }
        });
    }

    /**
     * 启动标签主题界面
     *
     * @param activity 当前界面
     */
    public static void OpenInputThelabel(Activity activity, String chooseValue, String chooseList, int requestCode) {
        // These extra keys must match the ones read in initView.
        Intent intent=new Intent(activity, ImportThelabelActivity.class);
        intent.putExtra("chooseValue", chooseValue);
        intent.putExtra("chooseList", chooseList);
        activity.startActivityForResult(intent, requestCode);
    }
}
