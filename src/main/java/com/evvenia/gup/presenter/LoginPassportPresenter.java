/*
 * Sends the account/password login of LoginPassportActivity. The form carries the account, the
 * password and the common fields (LoginBasePresenter.form). Results go to the attached view:
 * success to onSuccess with the auth, a captcha challenge to onVerificationImage.
 */
package com.evvenia.gup.presenter;

import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.mvpView.LoginPassportView;

import java.util.Map;

import org.json.JSONObject;

public class LoginPassportPresenter extends LoginBasePresenter<LoginPassportView> {

    /**
     * 运营账号登录。p5、p6 调用方始终传 null，不发送。
     */
    public void passportLogin(String account, String password, String captcha_id, String captcha_input, String p5, String p6) {
        Map<String, Object> map = form(captcha_id, captcha_input);
        map.put("account", account);
        map.put("password", password);
        post(GiantConsts.Url.REQ_URL_POST_PASSPORT_LOGIN, map, new ViewCallback() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject, String auth) {
                if (getView() != null) getView().onSuccess(jsonObject, auth);
            }

            @Override
            public void onVerification(int code, JSONObject jsonObject) {
                if (getView() != null) getView().onVerificationImage(code, jsonObject);
            }
        });
    }
}
