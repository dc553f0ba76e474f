/*
 * Callbacks for auto-login and account switching: separate normal, automatic and guest success
 * paths, failures with and without extra data, network errors, and a picture-captcha request
 * carrying the server code and JSON.
 */
package com.evvenia.gup.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;
import org.json.JSONObject;
import okhttp3.ResponseBody;
import retrofit2.Call;


/**
 * 自动登录 / 切换账号
 */
public interface AccountSwitchView extends MvpView {

    void onSuccess(JSONObject jsonObject, String auth);

    void onAutoLoginSuccess(JSONObject jsonObject, String auth);

    void onGuestSuccess(JSONObject jsonObject, String auth);

    void onFailure(int statusCode, String content);

    void onFailure(int statusCode, String content, JSONObject extra);

    void onNetError(Call<ResponseBody> call, Throwable t);

    void onVerificationImage(int code, JSONObject jsonObject);
}
