/*
 * Base of the share / login platforms. Login results go to the MShareSDKCallback given to
 * login (sendSuccessMsg / sendErrorMsg / sendCancelMsg); share results go to the game through
 * marsShareSendMessage. mCallbackType tells the WeChat entry screen which flow is running
 * (0 share, 1 login, 2 user), actionType which share action (GAShareType.ACTION_*).
 */
package com.evvenia.gup.sharesdk.controller;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;

public abstract class MPlatform {
    // 当前分享动作，由 MShareSDK.doShare 设置
    public static int actionType;
    // 0 分享，1 登录，2 用户
    public int mCallbackType;

    private MShareSDKCallback mLoginCallback;

    /**
     * 平台设置，如 "MAppID"、"MAppID_Share"（来自 MShareSDK.initSdk 读取的配置）
     */
    public String getMarsPlatform(String key) {
        return MShareSDK.getInstance().getSetting(key);
    }

    /**
     * 分享结果发给游戏：消息号为分享动作（GAShareType.ACTION_*），errcode 0 成功，-1 取消，-4 失败/不支持
     */
    public static void marsShareSendMessage(int code, int actionType, String msg) {
        GiantSDKLog.getInstance().d("marsShareSendMessage " + actionType + " " + code + " " + msg);
        ZTMessage m = new ZTMessage();
        m.errcode = code;
        if (!TextUtils.isEmpty(msg)) {
            m.put("msg", msg);
        }
        IZTLibBase.getInstance().sendMessage(actionType, m);
    }

    public void login(Activity activity, MShareSDKCallback callback) {
        mLoginCallback = callback;
        loginInner(activity);
    }

    public void sendSuccessMsg(String json) {
        if (mLoginCallback != null) {
            mLoginCallback.onSuccess(getLoginAction(), json);
        }
    }

    public void sendErrorMsg(int code, String msg) {
        if (mLoginCallback != null) {
            mLoginCallback.onError(getLoginAction(), code, msg);
        }
    }

    public void sendCancelMsg() {
        if (mLoginCallback != null) {
            mLoginCallback.onCancel(getLoginAction());
        }
    }

    /**
     * 登录结果的 actionId（GAShareType.ACTION_WX_LOGIN / ACTION_QQ_LOGIN）
     */
    protected abstract int getLoginAction();

    public abstract void loginInner(Activity activity);

    public abstract void shareInner(Activity activity, GAShareParams shareParams, int type);

    public String getVersion() {
        return "";
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
    }

    public void logout() {
    }

    public void userInner(Object o) {
    }

    public void onDestroy() {
        mLoginCallback = null;
    }
}
