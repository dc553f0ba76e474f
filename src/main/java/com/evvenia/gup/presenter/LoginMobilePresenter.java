/*
 * Asks the sign-in service which accounts belong to a phone number (AccountMobileActivity). The
 * answer's "accounts" list goes to LoginQuerySuccess as the array (an empty one when the number
 * has no account); a captcha challenge goes to onVerificationImage.
 */
package com.evvenia.gup.presenter;

import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.mvpView.LoginMobileView;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginMobilePresenter extends LoginBasePresenter<LoginMobileView> {

    /**
     * 查询手机号下的账号
     */
    public void queryLoginAccount(String phone, String captcha_hash, String captcha_code) {
        Map<String, Object> map = form(captcha_hash, captcha_code);
        map.put("mobile", phone);
        post(GiantConsts.Url.REQ_URL_POST_QUERY_ACCOUNT, map, new ViewCallback() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject, String auth) {
                JSONArray accounts = jsonObject == null ? null : jsonObject.optJSONArray("accounts");
                if (getView() != null)
                    getView().LoginQuerySuccess(null, accounts != null ? accounts : new JSONArray());
            }

            @Override
            public void onVerification(int code, JSONObject jsonObject) {
                if (getView() != null) getView().onVerificationImage(code, jsonObject);
            }
        });
    }
}
