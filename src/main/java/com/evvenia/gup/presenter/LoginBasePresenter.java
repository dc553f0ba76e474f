/*
 * Common part of the sign-in presenters of the login screens: the form fields every request
 * carries, the post (only while a view is attached) and the callback that hands failures and
 * network errors to the view. A captcha challenge is a failure with the service's detail unless
 * the presenter overrides onVerification.
 */
package com.evvenia.gup.presenter;

import android.text.TextUtils;

import com.evvenia.gup.common.GiantRequest;
import com.evvenia.gup.mvpView.LoginRequestView;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.net.RetrofitManager;
import retrofit2.Call;
import okhttp3.ResponseBody;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.quadania.mobileappsdk.common.IZTLibBase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class LoginBasePresenter<V extends LoginRequestView> extends MvpBasePresenter<V> {

    /**
     * Common fields of every sign-in form: the captcha pair (both or neither), channel, ad and
     * login channel.
     */
    static Map<String, Object> form(String captcha_id, String captcha_input) {
        Map<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(captcha_id) && !TextUtils.isEmpty(captcha_input)) {
            map.put("captcha[id]", captcha_id);
            map.put("captcha[input]", captcha_input);
        }
        String platform = IZTLibBase.getInstance().getPlatform() + "";
        if (!TextUtils.isEmpty(platform))
            map.put("channel_id", platform);
        String ad = IZTLibBase.getUserInfo().get("config.ad_id");
        if (!TextUtils.isEmpty(ad))
            map.put("ad_id", ad);
        map.put("channel_login", GiantRequest.CHANNEL_LOGIN);
        return map;
    }

    void post(String url, Map<String, Object> map, ViewCallback callback) {
        if (isViewAttached()) {
            RetrofitManager.post(url, map, GiantRequest.requestHeader(null), callback);
        }
    }

    abstract class ViewCallback extends ResponseCallback<ResponseBody> {

        @Override
        public void onFailure(int statusCode, String content) {
            if (getView() != null) getView().onFailure(statusCode, content);
        }

        @Override
        public void onFailure(int statusCode, String content, JSONObject extra) {
            onFailure(statusCode, content);
        }

        @Override
        public void onNetErrorResponse(Call<ResponseBody> call, Throwable t) {
            if (getView() != null) getView().onNetError(call, t);
        }

        @Override
        public void onVerification(int code, JSONObject jsonObject) {
            onFailure(code, jsonObject == null ? "" : jsonObject.optString("detail"));
        }
    }
}
