/*
 * Shows a purchase summary built from the launching URI's query parameters, then on a background
 * thread posts those values to the pay server to obtain a WeChat prepay order. The thread hands
 * the raw response to an HttpHandler, whose success callback parses the JSON into a PayReq and
 * sends it to WeChat, so the handler must exist before the request starts. This screen never
 * receives the payment result itself; eight seconds after creation it shows a button that only
 * tells the user to reopen the app.
 */
package com.zaldevel.zuowen.wxapi;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.calverio.AppConstants;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.zuowen.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class WXPayActivity extends BaseActivity {
    private TextView tvBack;
    TextView tvTitle;
    TextView tvTime;
    TextView tvPrice;
    TextView tvPayTitle;
    private Button btnLogin;

    HttpHandler getWxpayhandler = null;

    /**
     * Raw query-string values: PayType "1" selects the reading-points wording and any other value
     * selects the audio-course wording, while Price is an integer in hundredths of the displayed
     * unit.
     */
    String PayType, ReateID, Title, Price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay);

        // getData() must be non-null and carry paytype and price, since both are used below
        // without null checks.
        Uri data = getIntent().getData();
        PayType = data.getQueryParameter("paytype");
        ReateID = data.getQueryParameter("reateid");
        Title = data.getQueryParameter("title");
        Price = data.getQueryParameter("price");

        tvBack = findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvTitle = findViewById(R.id.tvTitle);
        tvTime = findViewById(R.id.tvTime);
        tvPrice = findViewById(R.id.tvPrice);
        tvPayTitle = findViewById(R.id.tvPayTitle);
        if (PayType.equals("1")) {
            tvTitle.setText("购买阅读积分");
            tvPayTitle.setText("小说阅读，充值积分");
        } else {
            tvTitle.setText("购买音频教程");
            tvPayTitle.setText("音频教程，购买整套");
        }

        tvTime.setText(CommFunClass.getDateFarmat("M月d日 HH:mm"));
        // Integer division drops the remainder, so a price of "1999" is shown as ￥19元.
        tvPrice.setText("￥" + Integer.parseInt(Price) / 100 + "元");

        // This is created before getwxPayInfo() starts its thread, which posts to this field;
        // reversing the two would let the thread read null.
        getWxpayhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object results, int what) {
                try {
                    JSONObject wxpayObject = new JSONObject(results.toString());
                    final PayReq req = new PayReq();

                    // Every key is read with getString, so a response missing any of them throws,
                    // lands in the catch, and no request is sent.
                    req.appId = wxpayObject.getString("appid");
                    req.partnerId = wxpayObject.getString("partnerid");
                    req.prepayId = wxpayObject.getString("prepayid");
                    req.nonceStr = wxpayObject.getString("noncestr");
                    req.timeStamp = wxpayObject.getString("timestamp");
                    req.packageValue = wxpayObject.getString("package");
                    req.sign = wxpayObject.getString("sign");
                    req.extData = "app data";

                    // 支付前先将应用注册到微信
                    IWXAPI api = WXAPIFactory.createWXAPI(WXPayActivity.this, AppConstants.App_WxAppID);
                    api.registerApp(AppConstants.App_WxAppID);

                    // sendReq hands the signed order to the WeChat app, and the outcome is
                    // reported outside this activity.
                    api.sendReq(req);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean b) {

            }
        });
        getwxPayInfo();

        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommFunClass.showLongToast("付款结束，重新打开APP，就可以使用了。");
            }
        });

        // The reminder button becomes visible only 8000 ms after onCreate, and clicking it just
        // shows a toast.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                btnLogin.setVisibility(View.VISIBLE);
            }
        }, 8000);
    }

    private void getwxPayInfo() {
        new Thread() {
            public void run() {

                // error becomes Message.what: -1 when there is no network, 1 after a 200 response,
                // -4 for any other status, and -3 if anything throws; result stays null unless the
                // body was read.
                int error = -1;
                String result = null;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        error = 1;
                        String wxPayInfoUrl = AppConstants.App_AppPayUrl +
                                "Pay/getWxPayAll.html&payid=%s&paytype=%s&memberno=%s&reateid=%s&mobile=A&title=%s&price=%s";
                        // Placeholders fill in order: payid fixed at 2, then the pay type, the
                        // member number from the app config, the rate id, the title and the price,
                        // each inserted as given.
                        URL url1 = new URL(String.format(wxPayInfoUrl, 2, PayType,
                                BaseApplication.getInstance().GetBaseAppConfig().getSysID(), ReateID, Title, Price));
                        HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);

                        if (conn.getResponseCode() == 200) {
                            InputStream is = conn.getInputStream();
                            result = CommFunClass.getUTF8String(is);
                        } else {
                            error = -4;
                        }
                    } else {
                        error = -1;//没有网络
                    }
                } catch (Exception e) {
                    error = -3;
                    e.printStackTrace();
                }
                // The message is sent on every path, including failures, so the handler receives
                // each outcome through what and obj.
                Message msg = getWxpayhandler.obtainMessage();
                msg.what = error;
                msg.obj = result;
                getWxpayhandler.sendMessage(msg);
            }
        }.start();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly; any other key returns false and is not passed to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }


}
