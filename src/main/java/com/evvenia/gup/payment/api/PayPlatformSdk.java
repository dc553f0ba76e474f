/*
 * Shared single instance through which payment runs. createPay maps the order's pay type to a
 * strategy that performs the payment, and callback reports the outcome to the game as message 3
 * with the result code as errcode. It also holds the WeChat appid for the result screen.
 */
package com.evvenia.gup.payment.api;

import android.app.Activity;
import android.text.TextUtils;

import com.evvenia.gup.payment.ali.AliPaySdk;
import com.evvenia.gup.payment.base.BasePayStrategy;
import com.evvenia.gup.payment.wx.WxPaySdk;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.util.Map;

/**
 * 支付入口：选择支付方式，并把支付结果以消息 3 回调给游戏。
 * 结果码：10 成功，60 待确认，50 取消，20 失败。
 */
public class PayPlatformSdk {

    private static PayPlatformSdk mInstance;
    // 微信支付的 appid，支付结果页用它处理回调
    private String appid;

    /**
     * Created lazily under synchronized, so all callers share one appid.
     */
    public static synchronized PayPlatformSdk getInstance() {
        if (mInstance == null) {
            mInstance = new PayPlatformSdk();
        }
        return mInstance;
    }

    /** 按下单返回的支付方式创建支付：wx 微信，alipay 支付宝，其它返回 null */
    public BasePayStrategy createPay(String payType, Map<String, String> payMap, Activity activity) {
        // The match is exact and case-sensitive. Any other type, including null, returns null,
        // which the caller must handle.
        if ("wx".equals(payType)) {
            return new WxPaySdk(payMap, activity);
        } else if ("alipay".equals(payType)) {
            return new AliPaySdk(payMap, activity);
        }
        return null;
    }

    /** 支付结果回调给游戏（消息 3） */
    public void callback(String msg, int code) {
        GiantSDKLog.getInstance().i("pay callback code=" + code + " msg=" + msg);
        ZTMessage m = new ZTMessage();
        m.errcode = code;
        // A null or empty msg sends only the code, with no "error" entry.
        if (!TextUtils.isEmpty(msg)) {
            m.put("error", msg);
        }
        IZTLibBase.getInstance().sendMessage(3, m);
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAppid() {
        return appid;
    }
}
