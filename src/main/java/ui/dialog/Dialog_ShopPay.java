/*
 * Shows a popup of two payment choices, posts an empty message with the chosen code to a Handler,
 * then closes. Like the login popup, getObject reuses one static instance and swaps in the
 * caller's handler, and dismiss clears it.
 */
package ui.dialog;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.zaldevel.baseclass.BasePopupWindow;
import com.zaldevel.zuowen.R;

public class Dialog_ShopPay extends BasePopupWindow {

    public static Dialog_ShopPay popupWin;
    private Handler mOprPayHandler;

    public static Dialog_ShopPay getObject(Activity activity, Handler handler) {
        if (popupWin == null) {
            popupWin = new Dialog_ShopPay(activity, R.layout.dialog_shoppay);
        }
        // Set on every call, so clicks post to the most recent caller's handler.
        popupWin.mOprPayHandler = handler;
        return popupWin;
    }

    public Dialog_ShopPay(Activity context, int layoutId) {
        super(context, layoutId);

        // 按所点的支付方式发送消息：2 支付宝，3 微信
        View.OnClickListener itemsOnClick = new View.OnClickListener() {
            public void onClick(View v) {

                // Any other tapped view sends nothing but still closes the popup.
                if(v.getId() == R.id.layoutZfb) {
                    mOprPayHandler.sendEmptyMessage(2);
                }
                else if(v.getId() == R.id.layoutWx) {
                    mOprPayHandler.sendEmptyMessage(3);
                }
                Dialog_ShopPay.this.dismiss();
            }
        };

        mMenuView.findViewById(R.id.layoutZfb).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.layoutWx).setOnClickListener(itemsOnClick);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        popupWin = null;
    }
}
