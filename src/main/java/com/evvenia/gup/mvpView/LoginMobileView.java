/*
 * Adds mobile account query results and picture-captcha requests to the shared failure callbacks.
 */
package com.evvenia.gup.mvpView;

import org.json.JSONArray;
import org.json.JSONObject;


/**
 * 手机号查询账号：obj 与 arr 只有一个非空
 */
public interface LoginMobileView extends LoginRequestView {

    void LoginQuerySuccess(JSONObject obj, JSONArray arr);

    void onVerificationImage(int code, JSONObject jsonObject);
}
