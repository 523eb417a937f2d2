/*
 * Shows a popup of four login choices, reports the tapped one to a Handler as a message code, then
 * closes. getObject keeps a shared instance in the static popupWin, reusing it and replacing its
 * handler on each call. dismiss clears popupWin, so the next call builds a fresh popup.
 */
package ui.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zaldevel.baseclass.BasePopupWindow;
import com.zaldevel.zuowen.R;

public class Dialog_OpenLogin extends BasePopupWindow {

    public static  Dialog_OpenLogin popupWin;
    private Handler mOprHandler;

    public static Dialog_OpenLogin getObject(Activity activity, Handler handler) {
        // The activity and layout are bound only when the instance is first built. Later calls
        // reuse them even if they pass a different activity.
        if (popupWin == null) {
            popupWin = new Dialog_OpenLogin(activity, R.layout.dialog_openlogin);
        }
        popupWin.mOprHandler = handler;
        return popupWin;
    }

    public Dialog_OpenLogin(Activity context, int layoutId) {
        super(context, layoutId);

        // 按所点的登录方式发送消息：1 QQ，2 微信，3 微博，4 账号
        View.OnClickListener itemsOnClick = new View.OnClickListener() {
            public void onClick(View v) {

                // Stays 0 for a view id that matches none of the four.
                int what = 0;
                if(v.getId() == R.id.layoutQQlogin) {
                    what = 1;
                }
                else if(v.getId() == R.id.layoutWXlogin) {
                    what = 2;
                }
                else if(v.getId() == R.id.layoutWBlogin) {
                    what = 3;
                }
                else if(v.getId() == R.id.layoutApplogin) {
                    what = 4;
                }

                Message message = mOprHandler.obtainMessage();
                message.what = what;
                mOprHandler.sendMessage(message);
                // The message is sent before dismissal, so it reaches the handler even though
                // dismiss resets popupWin.
                Dialog_OpenLogin.this.dismiss();
            }
        };

        mMenuView.findViewById(R.id.layoutQQlogin).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.layoutWXlogin).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.layoutWBlogin).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.layoutApplogin).setOnClickListener(itemsOnClick);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        popupWin = null;
    }
}
