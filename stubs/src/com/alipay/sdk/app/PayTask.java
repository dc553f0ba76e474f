/*
 * Stand-in for Alipay's PayTask (com.alipay.sdk.app), which no registry serves: only the members
 * AliPaySdk calls. Billing stand-in: it never takes money. An order text without the fields an
 * Alipay order carries fails with 4000; any other order ends unpaid (6001, user left the cashier),
 * unless a test has set "paid" by code.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** Only tests set this, to play a payment made. */
    public static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        String status;
        if (orderInfo == null || !orderInfo.contains("out_trade_no=") || !orderInfo.contains("total_amount=")) {
            status = "4000";
            result.put("memo", "订单参数错误");
        } else if (paid) {
            status = "9000";
            result.put("memo", "");
            result.put("result", orderInfo);
        } else {
            status = "6001";
            result.put("memo", "用户中途取消");
        }
        result.put("resultStatus", status);
        return result;
    }
}
