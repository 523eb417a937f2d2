/*
 * Runs a purchase screen where the user either buys a lifetime membership with money or spends
 * points on the selected library. onCreate wires views, click listeners and HTTP reply handlers,
 * then starts the price request and, for a logged-in user, the points/library request. Each
 * request runs on a new Thread, POSTs to a URL built from a parameter map, and posts a status code
 * and the reply body to one HttpHandler field, whose callback parses the XML or JSON reply and
 * updates the views. A membership purchase passes through the pay dialog (mSetPayTypeHandler),
 * then an order-signing request, AlipayUtils.alipay and mResultPayHandler, and finally
 * setVipRMBMember. LibraryId, OrderNo and BuyPrice are written by earlier steps and read by later
 * ones.
 */
package com.zaldevel.zuowen;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.GlobalApp;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.payutils.AlipayUtils;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlPayInfo;
import com.zaldevel.xmlparser.XmlUtils;
import com.zaldevel.xmlparser.XmlZfbPay;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import ui.baseform.WeburlActivity;
import ui.dialog.Dialog_ShopPay;

/**
 * 购买会员
 */
public class BuyMemberActivity  extends BaseActivity {

    /**
     * tvSurplus and tvBuylibrary also carry the point balance and the library price as String
     * tags, which the buy button parses.
     */
    TextView tvBack,tvZhuan,tvRemark,tvSurplus;
    LinearLayout layoutLibrary;

    TextView tvBuylibrary, tvUserVip;
    /**
     * These two checkboxes act as a pair of exclusive choices: the buy button checks only
     * ckbBuyMember and treats every other state as a library purchase.
     */
    CheckBox ckbBuylibrary, ckbBuyMember;
    Button btnBuy;

    /**
     * LibraryId comes from the launching intent, and "0" selects membership-only mode. OrderNo is
     * built when the pay dialog answers with 2, and setVipRMBMember sends that same value later.
     */
    String LibraryId="",OrderNo="";
    /**
     * Default price shown and charged until the price reply replaces it, so a payment started
     * before that reply arrives uses "20.0".
     */
    String BuyPrice="20.0";

    /**
     * Each handler receives the result of exactly one kind of background request, matched by the
     * method that posts to it.
     */
    HttpHandler libraryhandler = null, buylibraryhandler = null, buymemberhandler = null,
            getMemberBuyhandler = null,getWxMemberBuyhandler = null;

    /**
     * Parsed order-signing reply, written on the worker thread in getZfbPayInfoSign just before
     * the payment is started.
     */
    XmlZfbPay xmlZFB;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buymember);
        initView();
        initClick();
        // initHandler must run before initData and getMemberBuy, because both start threads that
        // post to the handler fields; a handler still null at that point would throw on the worker
        // thread.
        initHandler();
        initData();
        getMemberBuy();
    }

    private void initView() {

        tvBack = findViewById(R.id.tvBack);
        tvZhuan = findViewById(R.id.tvZhuan);
        tvRemark = findViewById(R.id.tvRemark);
        layoutLibrary = findViewById(R.id.layoutLibrary);
        tvSurplus = findViewById(R.id.tvSurplus);
        tvBuylibrary = findViewById(R.id.tvBuylibrary);
        tvUserVip = findViewById(R.id.tvUserVip);

        ckbBuylibrary = findViewById(R.id.ckbBuylibrary);
        ckbBuyMember = findViewById(R.id.ckbBuyMember);
        btnBuy = findViewById(R.id.btnBuy);

    }

    private void initClick() {

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuyMemberActivity.this.finish();
            }
        });

        tvZhuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fills App_ShownewsUrl with App_ZhuanID and opens it in WeburlActivity under a
                // title about earning points.
                String shareUrl = String.format(AppConstants.App_ShownewsUrl, BaseConstants.App_ZhuanID);
                WeburlActivity.openUrl(BuyMemberActivity.this, shareUrl, "怎么赚积分");
            }
        });

        ckbBuyMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking either box unchecks the other, and unchecking one re-checks the other,
                // so after any click exactly one box is checked.
                if (ckbBuyMember.isChecked())
                    ckbBuylibrary.setChecked(false);
                else
                    ckbBuylibrary.setChecked(true);
            }
        });

        ckbBuylibrary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ckbBuylibrary.isChecked())
                    ckbBuyMember.setChecked(false);
                else
                    ckbBuyMember.setChecked(true);
            }
        });

        //购买
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ckbBuyMember.isChecked()) {
                    // The dialog is anchored on tvBack and reports the chosen pay type as a
                    // Message to mSetPayTypeHandler.
                    Dialog_ShopPay.getObject(BuyMemberActivity.this, mSetPayTypeHandler).showMenuBottom(tvBack);
                } else {
                    //购买题库
                    int aimInt = Integer.parseInt(tvSurplus.getTag().toString());
                    // Both tags are the strings stored by libraryhandler. For example, a balance
                    // of 150 and a price of 80 passes the check and sends "80"; a price of 200
                    // shows the too-few-points toast instead.
                    int buyInt = Integer.parseInt(tvBuylibrary.getTag().toString());

                    if (buyInt > aimInt) {
                        CommFunClass.showShortToast("你的积分太少，不能购买该题库！");
                    } else {
                        BaseApplication baseapp = BaseApplication.getInstance();
                        BaseAppConfig config = baseapp.GetBaseAppConfig();
                        // The stored system id serves as the user id in every request on this
                        // screen.
                        String userid = config.getSysID();//用户记录ID
                        buyLibraryInfo(userid, buyInt + "");
                    }
                }
            }
        });

    }

    /**
     * 初始信息
     */
    private void initData() {

        // The string extra is used first; if it is empty, the "pid" query parameter of the
        // launching URI is used.
        LibraryId = getIntent().getStringExtra("LibraryId");
        if(CommFunClass.IsEmpty(LibraryId)) {
            LibraryId = getIntent().getData().getQueryParameter("pid");
        }

        // "0" means no library is involved, so the membership choice is pre-checked and the
        // library section is hidden. Any other id pre-checks the library choice.
        if (LibraryId.equals("0")) {
            ckbBuyMember.setChecked(true);
            layoutLibrary.setVisibility(View.GONE);
        } else {
            ckbBuylibrary.setChecked(true);
            layoutLibrary.setVisibility(View.VISIBLE);
        }

        BaseApplication baseapp = BaseApplication.getInstance();
        if(baseapp.ifLogin()) {
            BaseAppConfig config = baseapp.GetBaseAppConfig();

            Drawable nav_up=null;
            // Rank "1" shows the normal-user icon at the right end of tvUserVip, and any other
            // rank shows the VIP icon. buymemberhandler stores rank "2" after a purchase, which
            // selects the VIP icon.
            if (config.getUserRank().equals("1")) {
                nav_up=getResources().getDrawable(R.mipmap.buy_img_normaluser);
                tvUserVip.setCompoundDrawablesWithIntrinsicBounds(null, null, nav_up, null);
            } else {
                nav_up=getResources().getDrawable(R.mipmap.buy_img_vip);
                tvUserVip.setCompoundDrawablesWithIntrinsicBounds(null, null, nav_up, null);
            }

            // Library and points info is requested only when logged in. Otherwise the login screen
            // opens over this one, and the point tags are never set.
            getLibraryInfo(config.getSysID());//用户记录ID

        }
        else
            startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * 初始化消息处理
     */
    private void initHandler() {

        //获取会员价格
        getMemberBuyhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object results,int resultcode) {
                XmlGetReturn xmlGetReturn;
                try {
                    xmlGetReturn = new XmlGetReturn();
                    XmlUtils.streamText2Model(new ByteArrayInputStream(results.toString().getBytes()), xmlGetReturn);
                    // Return holds a whole number that is divided by ten for the sale price. For
                    // example, "200" gives 20.0, so BuyPrice becomes "20.0" and the remark shows
                    // 20.0 as the special price and 200 as the original. A non-numeric value
                    // throws here, which leaves BuyPrice and the remark unchanged.
                    int itotal=Integer.parseInt(xmlGetReturn.Return);
                    double dou=itotal/10.0;
                    try {
                        DecimalFormat dor=new DecimalFormat("0.0");
                        BuyPrice=dor.format(dou);
                        tvRemark.setText(String.format("【终身会员】限时特价￥%s元，原价%s元", BuyPrice, xmlGetReturn.Return));
                    }catch (Exception e){e.printStackTrace();}
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean isExit) {}
        });

        //调起微信支付
        getWxMemberBuyhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object results, int resultcode) {
                try{
                    // The reply is a JSON object whose keys fill the PayReq fields. A missing key
                    // makes getString throw, and the exception message is shown in a long toast.
                    JSONObject json=new JSONObject(results.toString());
                    PayReq req = new PayReq();

                    req.appId = json.getString("appid");
                    req.partnerId = json.getString("partnerid");
                    req.prepayId = json.getString("prepayid");
                    req.nonceStr = json.getString("noncestr");
                    req.timeStamp = json.getString("timestamp");
                    req.packageValue = json.getString("package");
                    req.sign = json.getString("sign");
                    req.extData = "app data"; // optional
                    CommFunClass.showShortToast("正常调起支付");
                    // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
                    IWXAPI api = WXAPIFactory.createWXAPI(BuyMemberActivity.this, "YOUR_WX_APP_ID");
                    api.registerApp("YOUR_WX_APP_ID");
                    api.sendReq(req);

                }catch (Exception ex){
                    CommFunClass.showLongToast(ex.getMessage());
                    ex.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean isExit) {}
        });

        //获取题库
        libraryhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object results,int resultcode) {
                XmlGetReturn xmlGetReturn;
                try
                {
                    xmlGetReturn = new XmlGetReturn();
                    XmlUtils.streamText2Model(new ByteArrayInputStream(results.toString().getBytes()), xmlGetReturn);
                    // Return is "balance,price". For example, "150,80" shows 150 points as the
                    // balance, stores tag "150", and stores "80" as the library price. A value
                    // without a comma sets only the balance, and the failed index is caught.
                    String[] buyy=xmlGetReturn.Return.split(",");
                    tvSurplus.setText(buyy[0]+"积分");
                    tvSurplus.setTag(buyy[0]);

                    tvBuylibrary.setText("选择的题库需要" + buyy[1] + "积分");
                    tvBuylibrary.setTag(buyy[1]);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean isExit) {}
        });

        //购买题库
        buylibraryhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object results,int resultcode) {
                XmlGetReturn xmlGetReturn;
                try
               {
                    xmlGetReturn = new XmlGetReturn();
                    XmlUtils.streamText2Model(new ByteArrayInputStream(results.toString().getBytes()), xmlGetReturn);
                    // Only the exact string "true" counts as success, and then the screen closes.
                    // Any other value keeps the screen open with a failure toast.
                    if (xmlGetReturn.Return.equals("true")) {
                        CommFunClass.showLongToast("购买成功，重新打开APP，就可以使用了。");
                        finish();
                    } else {
                        CommFunClass.showLongToast("购买失败！");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean isExit) {}
        });

        //购买会员
        buymemberhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object results,int resultcode) {
                XmlGetReturn xmlGetReturn;
                try
                {
                    xmlGetReturn = new XmlGetReturn();
                    XmlUtils.streamText2Model(new ByteArrayInputStream(results.toString().getBytes()), xmlGetReturn);
                    if (xmlGetReturn.Return.equals("true")) {
                        CommFunClass.showLongToast("购买会员成功，重新登录APP，就可以使用了。");
                        // Rank "2" is saved locally so the rank check in initData no longer
                        // matches "1".
                        GlobalApp.getGlobalApp().SaveUserRank("2");
                        finish();
                    } else {
                        CommFunClass.showLongToast("购买会员失败！");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean isExit) {}
        });

    }

    Handler mSetPayTypeHandler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 2 starts the order-signing flow. The number is the system id, "_zfb_" and the
            // current milliseconds, e.g. id "15" at 123456 ms gives "15_zfb_123456". Any other
            // value takes the WeChat path.
            if (msg.what==2) {
                BaseApplication baseapp = BaseApplication.getInstance();
                BaseAppConfig config = baseapp.GetBaseAppConfig();
                OrderNo=config.getSysID()+"_zfb_" + new Date().getTime();

                //生成订单支付信息集合
                XmlPayInfo payinfo = new XmlPayInfo();
                payinfo.payName = "购买会员";
                payinfo.payRemark = getString(R.string.app_name)+"，购买会员";
                // Uses whatever BuyPrice holds at this moment, so the price reply must have been
                // parsed for the discounted amount to apply.
                payinfo.payRMB = BuyPrice;
                payinfo.orderNo=OrderNo;
                getZfbPayInfoSign(payinfo);
            }else {
                // The screen is finished right after the request thread starts. The thread still
                // posts its result to getWxMemberBuyhandler.
                BuyMemberActivity.this.getwxPayInfo();
                BuyMemberActivity.this.finish();
            }
        }
    };

    /**
     * 获取微信支付信息
     */
    private void getwxPayInfo() {
        // Same request pattern as the other loaders: status 1 with the body on HTTP 200, -4 on any
        // other response code, -1 with no cached network state, and -3 on any exception. The body
        // is null unless the status is 1.
        new Thread() {
            public void run() {

                int status;
                String strreturn = null;
                try {
                    boolean isConn = NetworkUtils.getCacheNetState();
                    //判断手机是否有网络
                    if (isConn) {
                        BaseApplication baseapp = BaseApplication.getInstance();
                        // The pay id and member id are appended straight after the path instead of
                        // being built from a parameter map like the other requests.
                        String url = AppConstants.App_AppPayUrl+"Pay/getWxPayMember.html&payid=2&memberno="+baseapp.GetBaseAppConfig().getSysID();
                        URL urlcon = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) urlcon.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        int code = conn.getResponseCode();
                        if (code == HttpURLConnection.HTTP_OK) {
                            status = 1;
                            InputStream read = conn.getInputStream();
                            strreturn= CommFunClass.getUTF8String(read);
                        } else {
                            status = -4;
                        }
                    } else {
                        status = -1;
                    }
                } catch (Exception e) {
                    status = -3;
                    e.printStackTrace();
                }

                // The message is always posted, even on failure, so the handler sees every outcome
                // through msg.what.
                Message msg = BuyMemberActivity.this.getWxMemberBuyhandler.obtainMessage();
                msg.what = status;
                msg.obj = strreturn;
                BuyMemberActivity.this.getWxMemberBuyhandler.sendMessage(msg);
            }
        }.start();
    }

    Handler mResultPayHandler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the value 1 from the payment callback records the membership; every other
            // result is ignored, so nothing is sent to the server.
            if (msg.what==1) {
                setVipRMBMember();
            }
        }
    };

    /**
     * 设置会员
     */
    private void setVipRMBMember() {
        // Reports the paid order to the server with the user id, platform name, the OrderNo built
        // in mSetPayTypeHandler and the BuyPrice that was charged. Status codes follow the pattern
        // described in getwxPayInfo.
        new Thread() {
            public void run() {

                int status;
                String strreturn = null;
                try {
                    boolean isConn = NetworkUtils.getCacheNetState();
                    //判断手机是否有网络
                    if (isConn) {
                        Map<String, String> vmap = new HashMap<>();
                        BaseApplication baseapp = BaseApplication.getInstance();
                        vmap.put("UserID", baseapp.GetBaseAppConfig().getSysID());
                        vmap.put("AppName", "Android");
                        vmap.put("OrderNo", OrderNo);//订单号：UserID_zfb_时间戳
                        vmap.put("PayPrice", BuyPrice);
                        // The parameter map is turned into a string by getHttpRequestXML and
                        // appended as the last path segment, as in the other map-based requests.
                        String val = CommFunClass.getHttpRequestXML(vmap);
                        String url = AppConstants.App_AppOprUrl + "Zuowen/buildVipRMBMember/" + val;
                        URL urlcon = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) urlcon.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        int code = conn.getResponseCode();
                        if (code == HttpURLConnection.HTTP_OK) {
                            status = 1;
                            InputStream read = conn.getInputStream();
                            strreturn= CommFunClass.getUTF8String(read);
                        } else {
                            status = -4;
                        }
                    } else {
                        status = -1;
                    }
                } catch (Exception e) {
                    status = -3;
                    e.printStackTrace();
                }

                // The reply goes to buymemberhandler, which stores the new rank and closes the
                // screen on "true".
                Message msg = BuyMemberActivity.this.buymemberhandler.obtainMessage();
                msg.what = status;
                msg.obj = strreturn;
                BuyMemberActivity.this.buymemberhandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 获取订单支付信息
     */
    private void getZfbPayInfoSign(final XmlPayInfo payinfo) {
        new Thread() {
            public void run() {
                try {
                    // Unlike the other requests, this one posts no status. No network, a non-200
                    // response, or any exception simply ends the thread with no feedback on
                    // screen.
                    boolean isConn = NetworkUtils.getCacheNetState();
                    //判断手机是否有网络
                    if (isConn) {
                        Map<String, String> vmap = new HashMap<String, String>();
                        vmap.put("OrderNo", payinfo.orderNo);
                        vmap.put("Subject", payinfo.payName);
                        vmap.put("Body", payinfo.payRemark);
                        vmap.put("Price", payinfo.payRMB);

                        String val = CommFunClass.getHttpRequestXML(vmap);
                        String url = AppConstants.App_AppPayUrl+"Pay/zfbPayInfo/"+ val;
                        URL urlcon = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) urlcon.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        int code = conn.getResponseCode();
                        if (code == HttpURLConnection.HTTP_OK) {
                            InputStream read = conn.getInputStream();
                            String strResult = CommFunClass.getUTF8String(read);
                            try
                            {
                                xmlZFB = new XmlZfbPay();
                                XmlUtils.streamText2Model(new ByteArrayInputStream(strResult.getBytes()), xmlZFB);
                                // mResultPayHandler is passed in so the payment outcome comes back
                                // there and can trigger setVipRMBMember. The call is made from
                                // this worker thread.
                                AlipayUtils.alipay(BuyMemberActivity.this, mResultPayHandler, xmlZFB, payinfo);//调起支付
                            }catch (Exception exm){
                                exm.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {}
            }
        }.start();
    }

    /**
     * 获取会员价格
     */
    private void getMemberBuy () {
        // Asks for the price under pay id "2" and posts the status and body to
        // getMemberBuyhandler, which derives BuyPrice and the remark text.
        new Thread() {
            public void run() {

                int status;
                String strreturn = null;
                try {
                    boolean isConn = NetworkUtils.getCacheNetState();
                    //判断手机是否有网络
                    if (isConn) {

                        Map<String, String> vmap = new HashMap<>();
                        vmap.put("payid", "2");

                        String val = CommFunClass.getHttpRequestXML(vmap);
                        String url = AppConstants.App_AppPayUrl+"Pay/getMemberBuy/"+ val;

                        URL urlcon = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) urlcon.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        int code = conn.getResponseCode();
                        if (code == HttpURLConnection.HTTP_OK) {
                            status = 1;
                            InputStream read = conn.getInputStream();
                            strreturn= CommFunClass.getUTF8String(read);
                        } else {
                            status = -4;
                        }
                    } else {
                        status = -1;
                    }
                } catch (Exception e) {
                    status = -3;
                    e.printStackTrace();
                }

                Message msg = BuyMemberActivity.this.getMemberBuyhandler.obtainMessage();
                msg.what = status;
                msg.obj = strreturn;
                BuyMemberActivity.this.getMemberBuyhandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 获取题库信息
     */
    private void getLibraryInfo(final String userid) {
        // Sends the current LibraryId and the user id. The "balance,price" reply sets the tags
        // that the buy button compares.
        new Thread() {
            public void run() {

                int status;
                String strreturn = null;
                try {
                    boolean isConn = NetworkUtils.getCacheNetState();
                    //判断手机是否有网络
                    if (isConn) {
                        Map<String, String> vmap = new HashMap<>();
                        vmap.put("LibraryID", LibraryId);
                        vmap.put("UserID", userid);

                        String val = CommFunClass.getHttpRequestXML(vmap);
                        String url = AppConstants.App_AppOprUrl + "Putong/getLibraryInfo/" + val;
                        URL urlcon = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) urlcon.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        int code = conn.getResponseCode();
                        if (code == HttpURLConnection.HTTP_OK) {
                            status = 1;
                            InputStream read = conn.getInputStream();
                            strreturn= CommFunClass.getUTF8String(read);
                        } else {
                            status = -4;
                        }
                    } else {
                        status = -1;
                    }
                } catch (Exception e) {
                    status = -3;
                    e.printStackTrace();
                }

                Message msg = BuyMemberActivity.this.libraryhandler.obtainMessage();
                msg.what = status;
                msg.obj = strreturn;
                BuyMemberActivity.this.libraryhandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 购买题库
     */
    private void buyLibraryInfo(final String userid,final String buyintegral) {
        // buyintegral is the library price taken from the tvBuylibrary tag after the balance check
        // in the buy click, and it is sent along with LibraryId and the user id.
        new Thread() {
            public void run() {

                int status;
                String strreturn = null;
                try {
                    boolean isConn = NetworkUtils.getCacheNetState();
                    //判断手机是否有网络
                    if (isConn) {

                        Map<String, String> vmap = new HashMap<>();
                        vmap.put("LibraryID", LibraryId);
                        vmap.put("UserID", userid);
                        vmap.put("BuyIntegral", buyintegral);

                        String val = CommFunClass.getHttpRequestXML(vmap);
                        String url = AppConstants.App_AppOprUrl+"Putong/buyLibraryInfo/"+ val;

                        URL urlcon = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) urlcon.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        int code = conn.getResponseCode();
                        if (code == HttpURLConnection.HTTP_OK) {
                            status = 1;
                            InputStream read = conn.getInputStream();
                            strreturn= CommFunClass.getUTF8String(read);
                        } else {
                            status = -4;
                        }
                    } else {
                        status = -1;
                    }
                } catch (Exception e) {
                    status = -3;
                    e.printStackTrace();
                }

                // The reply goes to buylibraryhandler, which closes the screen only when the
                // server answers "true".
                Message msg = BuyMemberActivity.this.buylibraryhandler.obtainMessage();
                msg.what = status;
                msg.obj = strreturn;
                BuyMemberActivity.this.buylibraryhandler.sendMessage(msg);
            }
        }.start();
    }

}
