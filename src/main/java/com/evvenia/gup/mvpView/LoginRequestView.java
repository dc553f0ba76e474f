/*
 * Failure and network-error callbacks shared by every login view that extends it.
 */
package com.evvenia.gup.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;
import okhttp3.ResponseBody;
import retrofit2.Call;


/**
 * 登录类请求的公共结果：失败与网络异常
 */
public interface LoginRequestView extends MvpView {

    void onFailure(int statusCode, String content);

    void onNetError(Call<ResponseBody> call, Throwable t);
}
