/*
 * Receives WeChat's callback intents and turns a payment response into a result dialog.
 * handleIntent dispatches each intent to onReq or onResp. On a successful pay response, the user
 * rank is saved as "2" before the success dialog appears.
 */
package com.zaldevel.zuowen.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.zuowen.R;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpayresult);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A reused instance gets later callbacks here; setIntent keeps getIntent() current, and
		// the new intent is dispatched the same way as in onCreate.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
			// errCode 0 means success; any other code shows the failure dialog and leaves the user
			// rank unchanged.
			if (resp.errCode == 0){
                BaseApplication.getInstance().SaveUserRank("2");                
                new SweetAlertDialog(this,SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText("支付提醒!")
                .setContentText("购买会员成功，重新打开APP，就可以使用了。")
                .show();
			}else{
				new SweetAlertDialog(this,SweetAlertDialog.ERROR_TYPE)
                .setTitleText("支付提醒!")
                .setContentText("购买会员失败，重新购买。")
                .show();
			}
		}
		// This runs for every response type, so a non-pay response closes the screen without a
		// dialog.
		finish();
	}
}
