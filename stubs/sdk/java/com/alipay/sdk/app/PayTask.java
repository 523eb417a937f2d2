// Stand-in for Alipay's payment SDK (not served by any registry): a billing stand-in that never takes
// money. pay answers unpaid (resultStatus 6001) unless test code has set paidForTests.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    // 只有测试代码可以设置：true 时 pay 回答已支付
    public static volatile boolean paidForTests = false;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (paidForTests) {
            return "resultStatus={9000};result={" + orderInfo + "};memo={处理成功}";
        }
        return "resultStatus={6001};result={};memo={用户中途取消}";
    }
}
