package com.evvenia.gup.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;
import org.json.JSONObject;
import okhttp3.ResponseBody;
import retrofit2.Call;


/**
 * 手机注册 / 短信登录；onSuccess 为短信已发送
 */
public interface LoginRegisterView extends MvpView {

    void onRegisterSuccess(JSONObject jsonObject, String auth);

    void onSuccess(JSONObject jsonObject, String auth);

    void onFailure(int statusCode, String content);

    void onNetError(Call<ResponseBody> call, Throwable t);
}
