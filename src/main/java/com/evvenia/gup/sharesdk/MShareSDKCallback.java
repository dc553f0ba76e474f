/*
 * Implemented by callers of MShareSDK.doLogin; MPlatform's send methods each call one method here.
 */
package com.evvenia.gup.sharesdk;

/**
 * 第三方登录结果回调：actionId 为 GAShareType.ACTION_WX_LOGIN / ACTION_QQ_LOGIN。
 */
public interface MShareSDKCallback {

    void onSuccess(int actionId, String data);

    void onError(int actionId, int code, String msg);

    void onCancel(int actionId);
}
