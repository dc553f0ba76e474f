/*
 * Sends the account/password login of LoginPassportActivity. The form carries the account, the
 * password, the captcha pair (only when both values are given) and the channel, ad and
 * login-channel values, and is posted through RetrofitManager. Results go to the attached view:
 * success to onSuccess with the auth, a captcha challenge to onVerificationImage.
 */
package com.evvenia.gup.presenter;

import android.text.TextUtils;

import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantRequest;
import com.evvenia.gup.mvpView.LoginPassportView;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.net.RetrofitManager;
import retrofit2.Call;
import okhttp3.ResponseBody;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.quadania.mobileappsdk.common.IZTLibBase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginPassportPresenter extends MvpBasePresenter<LoginPassportView> {

    /**
     * 运营账号登录。p5、p6 调用方始终传 null，不发送。
     */
    public void passportLogin(String account, String password, String captcha_id, String captcha_input, String p5, String p6) {
        if (isViewAttached()) {
            Map<String, Object> map = form(captcha_id, captcha_input);
            map.put("account", account);
            map.put("password", password);
            RetrofitManager.post(GiantConsts.Url.REQ_URL_POST_PASSPORT_LOGIN, map, GiantRequest.requestHeader(null),
                    new ResponseCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject jsonObject, String auth) {
                            if (getView() != null) getView().onSuccess(jsonObject, auth);
                        }

                        @Override
                        public void onFailure(int statusCode, String content) {
                            if (getView() != null) getView().onFailure(statusCode, content);
                        }

                        @Override
                        public void onFailure(int statusCode, String content, JSONObject extra) {
                            if (getView() != null) getView().onFailure(statusCode, content);
                        }

                        @Override
                        public void onNetErrorResponse(Call<ResponseBody> call, Throwable t) {
                            if (getView() != null) getView().onNetError(call, t);
                        }

                        @Override
                        public void onVerification(int code, JSONObject jsonObject) {
                            if (getView() != null) getView().onVerificationImage(code, jsonObject);
                        }
                    });
        }
    }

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
}
