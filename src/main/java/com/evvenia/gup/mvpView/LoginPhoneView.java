package com.evvenia.gup.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;
import org.json.JSONObject;
import okhttp3.ResponseBody;
import retrofit2.Call;


/**
 * 登录态过期后的验证；onSuccess 为短信已发送
 */
public interface LoginPhoneView extends MvpView {

    void onRegisterSuccess(JSONObject jsonObject, String auth);

    void onSuccess(JSONObject jsonObject, String auth);

    void onFailure(int statusCode, String content);

    void onNetError(Call<ResponseBody> call, Throwable t);
}
