/*
 * Receives WeChat's pay result. The app's <package>.wxapi.WXPayEntryActivity extends this class,
 * since WeChat only calls back that exact name. The intent is handed to a WeChat API created with
 * the appid that WxPaySdk stored in PayPlatformSdk; the PayResp code goes to the game through
 * PayPlatformSdk.callback, then the screen closes.
 */
package com.evvenia.gup.payment.wx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evvenia.gup.payment.api.PayPlatformSdk;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, PayPlatformSdk.getInstance().getAppid());
        // 不是微信发来的结果时直接关闭
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        GiantSDKLog.getInstance().d("WxPayEntryActivity onResp " + resp.errCode + "---" + resp.errStr);
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                PayPlatformSdk.getInstance().callback(null, 10);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                PayPlatformSdk.getInstance().callback("退出支付", 50);
            } else {
                PayPlatformSdk.getInstance().callback(resp.errStr, 20);
            }
        }
        finish();
    }
}
