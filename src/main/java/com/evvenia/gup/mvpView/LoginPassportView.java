/*
 * Adds passport login success with auth and picture-captcha requests to the shared failures.
 */
package com.evvenia.gup.mvpView;

import org.json.JSONObject;


/**
 * 通行证登录
 */
public interface LoginPassportView extends LoginRequestView {

    void onSuccess(JSONObject jsonObject, String auth);

    void onVerificationImage(int code, JSONObject jsonObject);
}
