/*
 * Phone-account requests shared by LoginRegisterPresenter and LoginPhonePresenter: sending the
 * SMS code (onSuccess means "code sent", with lock_time), logging in or registering with the code
 * (mobileRegister) and logging in with the password (passportLogin). Both logins answer through
 * onRegisterSuccess.
 */
package com.evvenia.gup.presenter;

import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.mvpView.LoginRegisterView;

import java.util.Map;

import org.json.JSONObject;

public abstract class LoginSmsPresenter<V extends LoginRegisterView> extends LoginBasePresenter<V> {

    /**
     * 发送短信验证码
     */
    public void getVerifierCode(String mobile, String type) {
        Map<String, Object> map = form(null, null);
        map.put("mobile", mobile);
        map.put("type", type);
        post(GiantConsts.Url.REQ_URL_POST_SEND_SMS, map, true);
    }

    /**
     * 手机号+验证码登录（新号码即注册）
     */
    public void mobileRegister(String mobile, String code, String captcha_hash, String captcha_code) {
        Map<String, Object> map = form(captcha_hash, captcha_code);
        map.put("mobile", mobile);
        map.put("code", code);
        post(GiantConsts.Url.REQ_URL_POST_MOBILE_LOGIN, map, false);
    }

    /**
     * 账号密码登录。p5、p6 调用方始终传 null，不发送。
     */
    public void passportLogin(String account, String password, String captcha_id, String captcha_input, String p5, String p6) {
        Map<String, Object> map = form(captcha_id, captcha_input);
        map.put("account", account);
        map.put("password", password);
        post(GiantConsts.Url.REQ_URL_POST_PASSPORT_LOGIN, map, false);
    }

    /**
     * codeSent: success means the SMS went out (onSuccess), otherwise a login (onRegisterSuccess).
     */
    private void post(String url, Map<String, Object> map, final boolean codeSent) {
        post(url, map, new ViewCallback() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject, String auth) {
                if (getView() == null) return;
                if (codeSent) {
                    getView().onSuccess(jsonObject, auth);
                } else {
                    getView().onRegisterSuccess(jsonObject, auth);
                }
            }
        });
    }
}
