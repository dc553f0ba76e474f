/*
 * QQ login through the QQ open SDK (Tencent.login with the QQ app id from the settings). The
 * SDK's answer (openid, access_token, ...) goes to the login callback as JSON.
 */
package com.evvenia.gup.sharesdk.qq;

import android.app.Activity;

import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * MPlatformReflect finds this class by its name: the two letters after "MPlatform" give the
 * package qq, so the class name and the package must stay matched.
 */
public class MPlatformQQ extends MPlatform {
    public static final String NAME = "MPlatformQQ";

    @Override
    protected int getLoginAction() {
        return GAShareType.ACTION_QQ_LOGIN;
    }

    @Override
    public void loginInner(Activity activity) {
        // Flags the flow as login (1) on the single instance that MPlatformReflect keeps.
        mCallbackType = 1;
        // The app id is config.qq.appid as copied by MShareSDK.initSdk; without that call the
        // setting is null.
        Tencent tencent = Tencent.createInstance(getMarsPlatform("QQAppID"), activity.getApplicationContext());
        tencent.login(activity, "all", new IUiListener() {
            @Override
            public void onComplete(Object response) {
                GiantSDKLog.getInstance().d("QQ login onComplete");
                sendSuccessMsg(String.valueOf(response));
            }

            @Override
            public void onError(UiError uiError) {
                // QQ's error code and message pass through unchanged, reported under
                // ACTION_QQ_LOGIN.
                sendErrorMsg(uiError.errorCode, uiError.errorMessage);
            }

            @Override
            public void onCancel() {
                sendCancelMsg();
            }
        });
    }

    /**
     * Every QQ share is refused with -4, sent under the action number that MShareSDK.doShare last
     * stored.
     */
    @Override
    public void shareInner(Activity activity, GAShareParams shareParams, int type) {
        // 只支持QQ登录
        marsShareSendMessage(-4, actionType, "渠道不支持此类型分享");
    }
}
