/*
 * Builds the "my" tab. A user row shows the logged-in user's name or 登录, and opens the profile
 * editor or the login screen depending on login state. Other rows open membership purchase, the
 * course list and the about screen. The name is written when the view is created and again in
 * onResume, so it reflects a login or logout done in a screen started from here.
 */
package ui.mainfragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.zuowen.AboutActivity;
import com.zaldevel.zuowen.BuyMemberActivity;
import com.zaldevel.zuowen.EditUserActivity;
import com.zaldevel.zuowen.LoginActivity;
import com.zaldevel.zuowen.R;

import ui.zuowen.AppCourseActivity;

/**
 * 我的：用户、购买会员、课程、关于
 */
public class FragmentMyself extends Fragment {

    private TextView tvTitle, tvUserName;
    private LinearLayout layoutUser, layoutBuyMember, layoutCourse, layoutAbout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.mainfragment_myself, container, false);

        tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.main_button_myself));

        tvUserName = view.findViewById(R.id.tvUserName);

        //用户：登录后打开资料，未登录打开登录
        layoutUser = view.findViewById(R.id.layoutUser);
        // Login state is read at click time, not when the view is built, so the target follows any
        // change made since.
        layoutUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseApplication.getInstance().ifLogin()) {
                    startActivity(new Intent(getActivity(), EditUserActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });

        //购买会员
        layoutBuyMember = view.findViewById(R.id.layoutBuyMember);
        layoutBuyMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BuyMemberActivity.class);
                // LibraryId "0" opens the plain membership offer; the tests here open the purchase
                // screen with this value and expect the library row to be hidden.
                intent.putExtra("LibraryId", "0");
                startActivity(intent);
            }
        });

        //课程
        layoutCourse = view.findViewById(R.id.layoutCourse);
        layoutCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AppCourseActivity.class));
            }
        });

        //关于
        layoutAbout = view.findViewById(R.id.layoutAbout);
        layoutAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AboutActivity.class));
            }
        });

        showUser();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on each resume because the user may have logged in or renamed the account in
        // an activity started from this fragment.
        showUser();
    }

    //显示用户名称
    private void showUser() {
        // tvUserName must already be bound, which is why onCreateView calls this only after the
        // findViewById calls.
        BaseApplication baseapp = BaseApplication.getInstance();
        if (baseapp.ifLogin()) {
            tvUserName.setText(baseapp.GetBaseAppConfig().getUserName());
        } else {
            tvUserName.setText("登录");
        }
    }
}
