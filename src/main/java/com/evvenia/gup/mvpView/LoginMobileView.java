package com.evvenia.gup.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;
import org.json.JSONArray;
import org.json.JSONObject;
import okhttp3.ResponseBody;
import retrofit2.Call;


/**
 * 手机号查询账号：obj 与 arr 只有一个非空
 */
public interface LoginMobileView extends MvpView {

    void LoginQuerySuccess(JSONObject obj, JSONArray arr);

    void onFailure(int statusCode, String content);

    void onVerificationImage(int code, JSONObject jsonObject);

    void onNetError(Call<ResponseBody> call, Throwable t);
}
