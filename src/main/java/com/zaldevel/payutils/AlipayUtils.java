/*
 * Starts an Alipay payment. alipay builds a quoted key=value order string from the merchant and
 * order entities, signs it with the merchant's PKCS8 RSA key, appends the URL-encoded signature
 * and sign_type, and runs PayTask.pay on a new thread. The result text is scanned for
 * resultStatus: 9000 sends what 1 to the handler, while any other status, like a signing failure,
 * only shows a failure toast, and the handler gets no message.
 */
package com.zaldevel.payutils;

import android.app.Activity;
import android.os.Handler;
import android.util.Base64;

import app.calverio.AppConstants;

import com.alipay.sdk.app.PayTask;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.xmlparser.XmlPayInfo;
import com.zaldevel.xmlparser.XmlZfbPay;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝支付：生成订单串、RSA 签名、调起支付；支付成功（9000）时向 handler 发送 what 1
 */
public class AlipayUtils {

    /**
     * 调起支付宝支付
     *
     * @param activity 当前界面
     * @param handler  支付成功时收到 what 1
     * @param zfb      商户信息（PARTNER、SELLER、RSA_PRIVATE）
     * @param payinfo  订单信息
     */
    public static void alipay(final Activity activity, final Handler handler, XmlZfbPay zfb, XmlPayInfo payinfo) {
        String orderInfo = getOrderInfo(zfb, payinfo);
        // sign returns null when the key cannot be decoded or signing throws, and that ends the
        // payment before any thread starts.
        String sign = sign(orderInfo, zfb.RSA_PRIVATE);
        if (sign == null) {
            payFailed();
            return;
        }
        try {
            // The Base64 signature can hold +, / and =, which become %2B, %2F and %3D. If encoding
            // throws, the raw signature is sent.
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The signature covers orderInfo exactly as built, so nothing in it may change after
        // signing.
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";

        // PayTask.pay blocks until the payment ends, so it runs off the calling thread, and the
        // handler carries the success back.
        new Thread() {
            public void run() {
                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(payInfo, true);
                if ("9000".equals(getResultStatus(result))) {
                    handler.sendEmptyMessage(1);
                } else {
                    payFailed();
                }
            }
        }.start();
    }

    //订单信息
    private static String getOrderInfo(XmlZfbPay zfb, XmlPayInfo payinfo) {
        // Every value is wrapped in double quotes and joined with &, in the fixed order below.
        String orderInfo = "partner=" + "\"" + zfb.PARTNER + "\"";
        orderInfo += "&seller_id=" + "\"" + zfb.SELLER + "\"";
        orderInfo += "&out_trade_no=" + "\"" + payinfo.orderNo + "\"";
        orderInfo += "&subject=" + "\"" + payinfo.payName + "\"";
        orderInfo += "&body=" + "\"" + payinfo.payRemark + "\"";
        orderInfo += "&total_fee=" + "\"" + payinfo.payRMB + "\"";
        // 服务器异步通知地址
        orderInfo += "&notify_url=" + "\"" + AppConstants.App_AppPayUrl + "Pay/zfbNotify.html" + "\"";
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        orderInfo += "&payment_type=\"1\"";
        orderInfo += "&_input_charset=\"utf-8\"";
        orderInfo += "&it_b_pay=\"30m\"";
        return orderInfo;
    }

    //RSA 签名（SHA1withRSA，PKCS8 私钥）
    private static String sign(String content, String privateKey) {
        try {
            // The key text is Base64-encoded PKCS8; NO_WRAP keeps the resulting signature on one
            // line.
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey priKey = KeyFactory.getInstance("RSA").generatePrivate(priPKCS8);
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(priKey);
            signature.update(content.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //取出 resultStatus={...} 的值
    private static String getResultStatus(String result) {
        if (result == null) return "";
        for (String item : result.split(";")) {
            if (item.startsWith("resultStatus=")) {
                // For the item resultStatus={9000} this takes the text between the braces, 9000. A
                // null result, or one with no such item, gives an empty string, which counts as
                // failure.
                return item.substring("resultStatus={".length(), item.lastIndexOf("}"));
            }
        }
        return "";
    }

    //showShortToast 在其他线程调用时自己转到主线程
    private static void payFailed() {
        CommFunClass.showShortToast("支付失败");
    }
}
