/*
 * Base class for payment methods: the constructor stores the order's pay data and the Activity for
 * subclasses, which start the payment in doPay.
 */
package com.evvenia.gup.payment.base;

import android.app.Activity;

import java.util.Map;

/**
 * 支付方式的基类：持有下单返回的支付数据和当前 Activity。
 */
public abstract class BasePayStrategy {

    protected Map<String, String> payMap;
    protected Activity activity;

    public BasePayStrategy(Map<String, String> payMap, Activity activity) {
        this.payMap = payMap;
        this.activity = activity;
    }

    public abstract void doPay();
}
