/*
 * Performs guest login either for an MVP view or for a direct interface call. The request map
 * holds the account or the device id, an optional captcha pair, and channel, ad and login-channel
 * values, and it is posted through RetrofitManager. With GiantInvocation.INTERFACE, success goes
 * to GiantUtil.vistorLoginOK and every failure goes to ZTLibGiant.sendGiantMessage with -1. Any
 * other invocation reports to the attached view.
 */
package com.evvenia.gup.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantRequest;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpView.LoginGuestView;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.net.RetrofitManager;
import retrofit2.Call;
import okhttp3.ResponseBody;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.quadania.mobileappsdk.common.IZTLibBase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginGuestPresenter extends MvpBasePresenter<LoginGuestView>{


    public void guestLogin(Context context,String account,String captcha_id,String captcha_input){
        // Runs as a UI call, which needs an attached view.
        guestLogin(GiantInvocation.UI,context,account,captcha_id,captcha_input);
    }

    public void guestLogin(final GiantInvocation invocation, Context context, String account, String captcha_id, String captcha_input){
        // A UI call without an attached view does nothing. Any other invocation goes ahead without
        // the view.
        if(isViewAttached()||!invocation.equals(GiantInvocation.UI)) {
            Map<String, Object> map = new HashMap<>(16);
            // Example: account "abc" sends account=abc and no device_udid. An empty account sends
            // device_udid instead, unless the device id is empty or equals the fixed zero string.
            if(!TextUtils.isEmpty(account)){
                map.put("account", account);
            }else {
                String device_udid = GiantUtil.getDeviceId(context);
                //此公共参数(udid)为空的处理
                if (!TextUtils.isEmpty(device_udid) && !"000000000000000".equals(device_udid)){
                    map.put("device_udid", device_udid);
                }
            }

            // Both captcha values must be non-empty, or neither is sent.
            if(!TextUtils.isEmpty(captcha_id)&&!TextUtils.isEmpty(captcha_input)){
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
            RetrofitManager.post(GiantConsts.Url.REQ_URL_POST_GUEST_LOGIN,
                    map,
                    invocation.equals(GiantInvocation.INTERFACE)?
                            GiantRequest.requestHeader(GiantInvocation.INTERFACE,null):
                            GiantRequest.requestHeader(null),
                    new ResponseCallback<ResponseBody>() {
                        @Override
                        public void onSuccess( int statusCode,  JSONObject jsonObject, String auth) {
                            if(invocation.equals(GiantInvocation.INTERFACE)){

                                Log.d("LoginGuestPresenter","onSuccess");
                                if(!TextUtils.isEmpty(jsonObject.toString())){
                                    // Passes the shared context as it is, without the Activity
                                    // cast that the auto-login path in AccountSwitchPresenter
                                    // makes.
                                    GiantUtil.vistorLoginOK(GiantInvocation.INTERFACE,IZTLibBase.getInstance().getContext(),jsonObject,auth);
                                }
                            }else {
                                if (getView() != null) {
                                    getView().onGuestSuccess(jsonObject, auth);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String content) {
                            if(invocation.equals(GiantInvocation.INTERFACE)){
                                // Interface callers get -1 and the server content. The HTTP status
                                // is not passed on.
                                ZTLibGiant.sendGiantMessage(-1,content);
                            }else {
                                if (getView() != null) {
                                    getView().onFailure(statusCode, content);
                                }
                            }
                        }

                        @Override
                        public void onNetErrorResponse(Call<ResponseBody> call, Throwable t) {
                            if(invocation.equals(GiantInvocation.INTERFACE)){
                                // For network errors, interface callers get -1 with an empty
                                // message, so the cause is not passed on.
                                ZTLibGiant.sendGiantMessage(-1,"");
                            }else {
                                if (getView() != null) {
                                    getView().onNetError(call, t);
                                }
                            }
                        }

                        @Override
                        public void onVerification( int code,  JSONObject jsonObject) {
                            if(invocation.equals(GiantInvocation.INTERFACE)){
                                // Under INTERFACE, a captcha challenge ends the login with the
                                // same -1 message, so that path never retries with a captcha.
                                ZTLibGiant.sendGiantMessage(-1,"");
                            }else {
                                if (getView() != null) {
                                    // Only UI callers receive the verification code and payload.
                                    getView().onVerificationImage(code, jsonObject);
                                }
                            }
                        }
                    });
        }
    }
}
