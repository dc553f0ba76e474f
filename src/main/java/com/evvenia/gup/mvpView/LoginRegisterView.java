/*
 * Adds registration or SMS login success with auth, kept apart from onSuccess, to the shared
 * failures.
 */
package com.evvenia.gup.mvpView;

import org.json.JSONObject;


/**
 * 手机注册 / 短信登录；onSuccess 为短信已发送
 */
public interface LoginRegisterView extends LoginRequestView {

    void onRegisterSuccess(JSONObject jsonObject, String auth);

    void onSuccess(JSONObject jsonObject, String auth);
}
