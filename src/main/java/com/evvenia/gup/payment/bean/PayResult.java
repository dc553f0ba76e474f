/*
 * Pulls resultStatus out of the map that the Alipay payV2 call returns.
 */
package com.evvenia.gup.payment.bean;

import java.util.Map;

/**
 * 支付宝 payV2 的结果状态 resultStatus。
 */
public class PayResult {

    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        // A null map or a missing key leaves resultStatus null, which callers must handle.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
