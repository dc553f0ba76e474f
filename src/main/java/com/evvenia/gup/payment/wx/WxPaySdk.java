/*
 * Starts a WeChat payment from a Base64 order string found in the pay map under "wxstr". The
 * decoded text is parsed into fields, a WeChat API instance is created and registered with the
 * order's appid, and a PayReq built from those fields is sent. No success or failure callback is
 * made on the sending path. sendReq only hands the request to WeChat, and the appid is stored in
 * PayPlatformSdk just before it.
 */
package com.evvenia.gup.payment.wx;

import android.app.Activity;
import android.util.Base64;
import android.widget.Toast;

import com.evvenia.gup.payment.api.PayPlatformSdk;
import com.evvenia.gup.payment.base.BasePayStrategy;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.ParseOrderUtils;

import java.util.Map;

/**
 * 微信支付
 */
public class WxPaySdk extends BasePayStrategy {

    public WxPaySdk(Map<String, String> payMap, Activity activity) {
        super(payMap, activity);
    }

    @Override
    public void doPay() {
        GiantSDKLog.getInstance().i("wxpay dopay");
        String wxOrderStr = payMap.get("wxstr");

        // A missing or empty order only shows a toast. Unlike the not-installed case, no callback
        // is made.
        if (wxOrderStr == null || wxOrderStr.length() <= 0) {
            Toast.makeText(activity, "订单失效，请退出重新尝试", Toast.LENGTH_SHORT).show();
        } else {

            Map<String, String> resultunifeorder = ParseOrderUtils.parse(new String(Base64.decode(wxOrderStr, Base64.DEFAULT)));

            // The same parsed appid is used to create the API, to register it, in the request and
            // in PayPlatformSdk, so all four agree.
            IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, resultunifeorder.get("appid"), true);
            msgApi.registerApp(resultunifeorder.get("appid"));
            //判断是否安装微信
            if (!msgApi.isWXAppInstalled()) {
                Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show();
                // This reports code 50, the same code the Alipay flow sends for resultStatus 6001.
                PayPlatformSdk.getInstance().callback("退出支付", 50);
                return;
            } else {
                PayReq req = new PayReq();
                req.appId = resultunifeorder.get("appid");
                req.partnerId = resultunifeorder.get("partnerid");
                req.prepayId = resultunifeorder.get("prepayid");
                req.nonceStr = resultunifeorder.get("noncestr");
                req.timeStamp = resultunifeorder.get("timestamp");
                req.packageValue = resultunifeorder.get("package");
                req.sign = resultunifeorder.get("sign");

                // The appid is stored before sendReq, so it is already set when the request goes
                // out.
                PayPlatformSdk.getInstance().setAppid(resultunifeorder.get("appid"));
                msgApi.sendReq(req);
            }
        }
    }
}
