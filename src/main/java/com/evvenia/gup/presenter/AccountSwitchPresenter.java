/*
 * Sends login requests on behalf of an MVP view. There are two kinds: an automatic login that
 * reuses an auth token, and a guest login that uses an account or the device id. Both build a form
 * map with channel, ad and login-channel values taken from IZTLibBase and GiantRequest, post it
 * through RetrofitManager, and route each callback outcome. autoLoginAuth can also run without a
 * view when invoked as INTERFACE; its results then go to GiantUtil or ZTLibGiant.sendGiantMessage
 * instead of the view. Network errors in autoLoginAuth become one of several fixed messages and
 * are also sent as a "pt.2001" event.
 */
package com.evvenia.gup.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantRequest;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpView.AccountSwitchView;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.net.RetrofitManager;
import com.evvenia.gup.utils.GLog;
import retrofit2.Call;
import okhttp3.ResponseBody;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.quadania.mobileappsdk.common.IZTLibBase;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountSwitchPresenter extends MvpBasePresenter<AccountSwitchView>{

    /**
     * Shortcut that runs as a UI call, so the results go to the attached view.
     */
    public void autoLoginAuth(String auth, String channel_id, String ad_id){
       autoLoginAuth(GiantInvocation.UI,auth,channel_id,ad_id);
    }

    public void autoLoginAuth( final GiantInvocation invocation,String auth, String channel_id, String ad_id) {
        // A UI call is dropped silently when no view is attached. Any other invocation goes ahead,
        // because it does not depend on the view.
        if(isViewAttached()||!invocation.equals(GiantInvocation.UI)) {
            Map<String, Object> map = new HashMap<>();
            map.put("type", "auth");
            // getPlatform returns an int, so the string is never empty and channel_id is always
            // sent.
            String platform = IZTLibBase.getInstance().getPlatform() + "";
            if (!TextUtils.isEmpty(platform))
                map.put("channel_id", platform);

            // The ad id comes from the stored user config rather than from the method arguments.
            String ad = IZTLibBase.getUserInfo().get("config.ad_id");
            if (!TextUtils.isEmpty(ad))
                map.put("ad_id", ad);
            map.put("channel_login", GiantRequest.CHANNEL_LOGIN);
            // Only INTERFACE selects the interface header variant. UI and any other invocation use
            // the plain header built from the same auth token.
            RetrofitManager.post(GiantConsts.Url.REQ_URL_POST_AUTH,
                    map,
                    invocation.equals(GiantInvocation.INTERFACE)?
                    GiantRequest.requestHeader(GiantInvocation.INTERFACE,auth):
                    GiantRequest.requestHeader(auth),new ResponseCallback<ResponseBody>() {

                        @Override
                        public void onSuccess( int statusCode,  JSONObject jsonObject, String auth) {
                            if(invocation.equals(GiantInvocation.INTERFACE)){

                                if(!TextUtils.isEmpty(jsonObject.toString())){
                                    // The shared context is cast to Activity, so under INTERFACE
                                    // it must be an Activity or this throws ClassCastException.
                                    GiantUtil.loginAutoOrSwitchData(GiantInvocation.INTERFACE,
                                            (Activity)IZTLibBase.getInstance().getContext(),jsonObject,auth);
                                }
                            }else {
                                // The view can detach while the request is in flight, so it is
                                // checked again before use.
                                if (getView() != null) getView().onAutoLoginSuccess(jsonObject, auth);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String content) {
                            if(invocation.equals(GiantInvocation.INTERFACE)){
                                ZTLibGiant.sendGiantMessage(-1,content);
                            }else {
                                if (getView() != null) getView().onFailure(statusCode, content);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String content, JSONObject extra) {
                            // The base callback handles the extra data first, and then the outcome
                            // is routed the same way as the two-argument failure.
                            super.onFailure(statusCode, content, extra);
                            if(invocation.equals(GiantInvocation.INTERFACE)){
                                ZTLibGiant.sendGiantMessage(-1,content);
                            }else {
                                if (getView() != null) getView().onFailure(statusCode, content, extra);
                            }
                        }

                        @Override
                        public void onNetErrorResponse(Call<ResponseBody> call, Throwable t) {
                            // This default is kept when t is null or matches none of the types
                            // below.
                            String errormsg = "网络异常，请稍后重试(20005)";
                            try{
                                if(t!=null){
                                    // The order of these checks matters because the types nest.
                                    // SocketTimeoutException and UnknownHostException are
                                    // IOExceptions, and ConnectException is a SocketException. A
                                    // ConnectException yields 20007 only because it is tested
                                    // before SocketException, and any other IOException falls
                                    // through to 20004.
                                    if (t instanceof SocketTimeoutException) {
                                        //判断超时异常
                                        errormsg = "网络异常，请稍后重试(20003)";
                                    }else if(t instanceof ConnectException) {
                                        errormsg = "网络异常，请稍后重试(20007)";
                                    }else if (t instanceof SocketException){
                                        errormsg = "网络异常，请稍后重试(20002)";
                                    }else if (t instanceof UnknownHostException) {
                                        errormsg = "网络异常，请稍后重试(20001)";
                                    }else if (t instanceof IOException) {
                                        errormsg = "网络异常，请稍后重试(20004)";
                                    }
                                }

                                // Reporting this event is best effort. A failure while building or
                                // sending it is printed, and the error is still delivered below.
                                String gameId = IZTLibBase.getUserInfo().get("game_id");
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("account_switch_net_exception", t.toString());
                                IZTLibBase.getInstance().onGAEvent(gameId, "pt.2001",jsonObject.toString() , 0, true);


                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                            if(invocation.equals(GiantInvocation.INTERFACE)){
                                ZTLibGiant.sendGiantMessage(-1,errormsg);
                            }else {
                                // 600 is passed as the status code here because there is no HTTP
                                // status for a network error.
                                if (getView() != null) getView().onFailure(600, errormsg);
                                GLog.e("AccountSwitchPresenter", "网络问题 ：" + t.toString()) ;
                            }
                        }
                    });
        }
    }

    /**
     * 游客登录：账号不为空时直接带入账号，否则使用设备标识
     * @param context
     * @param account
     */
    public void guestLogin(Context context,String account,String captcha_id,String captcha_input){
        // Unlike autoLoginAuth, this method has no non-UI path, so nothing is sent unless a view
        // is attached.
        if(isViewAttached()) {
            Map<String, Object> map = new HashMap<>();
            // A given account takes precedence. The device id is used only when the account is
            // empty, and it is left out when it is empty or equal to the fixed string checked
            // below.
            if(!TextUtils.isEmpty(account)){
                map.put("account", account);
            }else {
                String device_udid = GiantUtil.getDeviceId(context);
                //此公共参数(udid)为空的处理
                if (!TextUtils.isEmpty(device_udid) && !"000000000000000".equals(device_udid)){
                    map.put("device_udid", device_udid);
                }
            }

            // The captcha fields are sent only as a pair. If either value is empty, both are left
            // out.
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
                    GiantRequest.requestHeader(null),
                    new ResponseCallback<ResponseBody>() {
                        @Override
                        public void onSuccess( int statusCode,  JSONObject jsonObject, String auth) {
                            if (getView() != null) {
                                getView().onGuestSuccess(jsonObject, auth);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String content) {
                            if (getView() != null) {
                                getView().onFailure(statusCode, content);
                            }
                        }

                        @Override
                        public void onNetErrorResponse(Call<ResponseBody> call, Throwable t) {
                            if (getView() != null) {
                                getView().onNetError(call,t);
                            }
                        }

                        @Override
                        public void onVerification( int code,  JSONObject jsonObject) {
                            if (getView() != null) {
                                getView().onVerificationImage(code,jsonObject);
                            }
                        }
                    });
        }
    }

}
