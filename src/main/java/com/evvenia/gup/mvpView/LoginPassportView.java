package com.evvenia.gup.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;
import org.json.JSONObject;
import okhttp3.ResponseBody;
import retrofit2.Call;


/**
 * 通行证登录
 */
public interface LoginPassportView extends MvpView {

    void onSuccess(JSONObject jsonObject, String auth);

    void onFailure(int statusCode, String content);

    void onNetError(Call<ResponseBody> call, Throwable t);

    void onVerificationImage(int code, JSONObject jsonObject);
}
