/*
 * Re-verification requests of AccountVerificationActivity, the same three as
 * LoginRegisterPresenter: sending the SMS code (onSuccess means "code sent", with lock_time),
 * logging in with the code (mobileRegister) and with the password (passportLogin). Both logins
 * answer through onRegisterSuccess. The view has no captcha callback, so a captcha challenge is
 * reported as a failure with the service's detail.
 */
package com.evvenia.gup.presenter;

import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantRequest;
import com.evvenia.gup.mvpView.LoginPhoneView;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.net.RetrofitManager;
import retrofit2.Call;
import okhttp3.ResponseBody;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.util.Map;

import org.json.JSONObject;

public class LoginPhonePresenter extends MvpBasePresenter<LoginPhoneView> {

    /**
     * 发送短信验证码
     */
    public void getVerifierCode(String mobile, String type) {
        Map<String, Object> map = LoginPassportPresenter.form(null, null);
        map.put("mobile", mobile);
        map.put("type", type);
        post(GiantConsts.Url.REQ_URL_POST_SEND_SMS, map, true);
    }

    /**
     * 手机号+验证码登录（新号码即注册）
     */
    public void mobileRegister(String mobile, String code, String captcha_hash, String captcha_code) {
        Map<String, Object> map = LoginPassportPresenter.form(captcha_hash, captcha_code);
        map.put("mobile", mobile);
        map.put("code", code);
        post(GiantConsts.Url.REQ_URL_POST_MOBILE_LOGIN, map, false);
    }

    /**
     * 账号密码登录。p5、p6 调用方始终传 null，不发送。
     */
    public void passportLogin(String account, String password, String captcha_id, String captcha_input, String p5, String p6) {
        Map<String, Object> map = LoginPassportPresenter.form(captcha_id, captcha_input);
        map.put("account", account);
        map.put("password", password);
        post(GiantConsts.Url.REQ_URL_POST_PASSPORT_LOGIN, map, false);
    }

    /**
     * codeSent: success means the SMS went out (onSuccess), otherwise a login (onRegisterSuccess).
     */
    private void post(String url, Map<String, Object> map, final boolean codeSent) {
        if (!isViewAttached()) return;
        RetrofitManager.post(url, map, GiantRequest.requestHeader(null), new ResponseCallback<ResponseBody>() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject, String auth) {
                if (getView() == null) return;
                if (codeSent) {
                    getView().onSuccess(jsonObject, auth);
                } else {
                    getView().onRegisterSuccess(jsonObject, auth);
                }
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
                if (getView() != null)
                    getView().onFailure(code, jsonObject == null ? "" : jsonObject.optString("detail"));
            }
        });
    }
}
