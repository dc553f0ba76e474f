/*
 * Callbacks for guest login on the main screen: account and guest success with auth, failures,
 * network errors and picture-captcha requests.
 */
package com.evvenia.gup.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;
import org.json.JSONObject;
import okhttp3.ResponseBody;
import retrofit2.Call;


/**
 * 游客登录（主界面）
 */
public interface LoginGuestView extends MvpView {

    void onSuccess(JSONObject jsonObject, String auth);

    void onGuestSuccess(JSONObject jsonObject, String auth);

    void onFailure(int statusCode, String content);

    void onNetError(Call<ResponseBody> call, Throwable t);

    void onVerificationImage(int code, JSONObject jsonObject);
}
