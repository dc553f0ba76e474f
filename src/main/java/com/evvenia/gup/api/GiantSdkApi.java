/*
 * Singleton facade that carries the SDK's login, account, payment, quit and web-page calls.
 * Screen-starting, dialog and float-ball calls use the Activity stored by onCreate or setActivity.
 * Those calls therefore belong between that call and onDestroy, which clears the stored Activity.
 * The login, SMS, account-list and delete calls take IZTLibBase's context instead. Outcomes reach
 * the game as ZTMessage objects through IZTLibBase.sendMessage (code 1 for login and SMS, 4 for
 * the quit dialog) or through ZTLibGiant.sendGiantMessage with -1 on failure, while payment
 * outcomes go to PayPlatformSdk.callback.
 */
package com.evvenia.gup.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.common.GiantAccountUtil;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantRequest;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.net.RetrofitManager;
import com.evvenia.gup.payment.api.PayPlatformSdk;
import com.evvenia.gup.payment.base.BasePayStrategy;
import com.evvenia.gup.payment.bean.GiantPayReq;
import com.evvenia.gup.presenter.AccountSwitchPresenter;
import com.evvenia.gup.presenter.LoginGuestPresenter;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.ui.AccountSwitchActivity;
import com.evvenia.gup.ui.GiantWebviewActivity;
import com.evvenia.gup.ui.MainGiantActivity;
import com.evvenia.gup.ui.ProgressActivity;
import com.evvenia.gup.utils.GLog;
import com.evvenia.gup.widget.GiantFloatBall;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTBaseApplication;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.sdk.view.ConfirmTwoDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * SDK 对外接口：登录、切换账号、支付、用户中心、悬浮窗等。
 */
public class GiantSdkApi {

    private static GiantSdkApi mInstance;
    /**
     * Activity used to start SDK screens, show the quit dialog and float ball, and build payment
     * strategies. It is null before onCreate or setActivity and after onDestroy.
     */
    private Activity mActivity;

    /**
     * Created lazily on the first call. The method is synchronized, so concurrent first calls
     * still share one instance.
     */
    public static synchronized GiantSdkApi getInstance() {
        if (mInstance == null) {
            mInstance = new GiantSdkApi();
        }
        return mInstance;
    }

    public void onCreate(Activity activity) {
        mActivity = activity;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void onResume() {
        // 游戏回到前台，恢复悬浮窗
        GiantFloatBall.getInstance().onResume(mActivity);
    }

    public void onPause() {
        GiantFloatBall.getInstance().onPause();
    }

    public void onDestroy() {
        // 释放悬浮窗和当前 Activity
        GiantFloatBall.getInstance().release();
        mActivity = null;
    }

    public void doLogin(boolean isAutoLogin) {
        // 自动登录：当前（或最近）保存的账号有登录态且没有主动注销时走 ProgressActivity
        List<AccountBean> list = DBManager.getInstance(mActivity).queryAll();
        Intent intent;
        // With no saved accounts the main login screen opens.
        if (list.isEmpty()) {
            intent = new Intent(mActivity, MainGiantActivity.class);
        } else {
            // Otherwise the default is the last stored row. It is replaced by whichever row
            // matches the saved GIANT_USER_UID, and with duplicate matches the last one wins.
            // Example: rows A, B, C with saved uid A picks A. ProgressActivity then opens only if
            // isAutoLogin is true, A has an auth code and the logout flag is not set; in every
            // other case the switch screen opens.
            AccountBean last = list.get(list.size() - 1);
            String uid = ZTSharedPrefs.getString(mActivity, GiantConsts.UserInfo.GIANT_USER_UID);
            for (AccountBean bean : list) {
                if (bean.getUid() != null && bean.getUid().equals(uid)) {
                    last = bean;
                }
            }
            if (isAutoLogin && !TextUtils.isEmpty(last.getAuthCode())
                    && !ZTSharedPrefs.getBoolean(mActivity, "giant_user_is_logout")) {
                intent = new Intent(mActivity, ProgressActivity.class);
                intent.putExtra("AccountBean", last);
            } else {
                intent = new Intent(mActivity, AccountSwitchActivity.class);
            }
        }
        mActivity.startActivity(intent);
    }

    public void doSwitch() {
        boolean hasAccount = !DBManager.getInstance(mActivity).queryAll().isEmpty();
        mActivity.startActivity(new Intent(mActivity, hasAccount ? AccountSwitchActivity.class : MainGiantActivity.class));
    }

    /**
     * The logout flag set here is the one doLogin reads to skip auto-login. offlineLogin sets it
     * back to false.
     */
    public void doLogout() {
        // 清除登录信息，注销标记使切换账号不可用、下次登录不自动登录
        for (String key : new String[]{"accid", "token", "sign", "entity", "extra_data", "gaplaySign"}) {
            IZTLibBase.getUserInfo().set(key, null);
        }
        ZTSharedPrefs.putPair(mActivity, "giant_user_is_logout", true);
    }

    /**
     * accid is taken from IZTLibBase's user info, not from bean, so a caller must store it before
     * calling. offlineLogin does this. On success the game's own context is preferred for the
     * toast, falling back to the context passed in when the game has none.
     */
    public void onLoginComplete(GiantInvocation invocation, Context context, int code, AccountBean bean) {
        // 结果以消息 1 发给游戏；成功时带上账号，关闭 SDK 界面并提示进入游戏
        ZTMessage msg = new ZTMessage();
        msg.errcode = code;
        if (code == 0 && bean != null) {
            msg.put("accid", IZTLibBase.getUserInfo().get("accid"));
            msg.put("account", bean.getAccount());
            msg.put("view_name", bean.getView_name());
            msg.put("type", String.valueOf(bean.getType()));
        }
        IZTLibBase.getInstance().sendMessage(1, msg);
        if (code == 0 && bean != null) {
            if (null != ZTBaseApplication.getInstance()) {
                ZTBaseApplication.getInstance().clearActivity();
            }
            Context game = IZTLibBase.getInstance().getContext();
            GiantUtil.showEnterGameToast(game != null ? game : context, bean);
        }
    }

    /**
     * A non-empty uid takes priority over type. Keys missing from map are sent as null values.
     * Every failure, including an unknown type, reaches the game through InterfaceCallback or
     * sendGiantMessage as -1, while success goes to GiantUtil.loginSuccessData in INTERFACE mode.
     */
    public void login(int type, Map<String, String> map) {
        // 无界面登录：map 带 uid 时用该账号保存的登录态；否则 type 0 游客(account 可选)，
        // 1 通行证(account, password)，2 手机验证码(mobile, code)
        if (map == null) {
            map = new HashMap<String, String>();
        }
        final Context context = IZTLibBase.getInstance().getContext();
        String uid = map.get("uid");
        // Only an account with a stored auth code can be re-logged in this way. An unknown uid, or
        // one without an auth code, fails immediately with no request sent.
        if (!TextUtils.isEmpty(uid)) {
            String auth = DBManager.getInstance(context).queryAuthCode(uid);
            if (TextUtils.isEmpty(auth)) {
                ZTLibGiant.sendGiantMessage(-1, "账号不存在或登录已失效");
            } else {
                new AccountSwitchPresenter().autoLoginAuth(GiantInvocation.INTERFACE, auth, null, null);
            }
        } else if (type == 0) {
            new LoginGuestPresenter().guestLogin(GiantInvocation.INTERFACE, context, map.get("account"),
                    map.get("captcha_id"), map.get("captcha_input"));
        } else if (type == 1 || type == 2) {
            Map<String, Object> form = GiantRequest.commonForm();
            // Exactly two form fields are copied for the chosen type: type 1 sends account and
            // password, type 2 sends mobile and code.
            for (String key : type == 1 ? new String[]{"account", "password"} : new String[]{"mobile", "code"}) {
                form.put(key, map.get(key));
            }
            RetrofitManager.post(type == 1 ? GiantConsts.Url.REQ_URL_POST_PASSPORT_LOGIN : GiantConsts.Url.REQ_URL_POST_MOBILE_LOGIN,
                    form, GiantRequest.requestHeader(GiantInvocation.INTERFACE, null), new InterfaceCallback() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject json, String auth) {
                            GiantUtil.loginSuccessData(GiantInvocation.INTERFACE, context, json, auth);
                        }
                    });
        } else {
            ZTLibGiant.sendGiantMessage(-1, "不支持的登录方式");
        }
    }

    public void sendMobileCode(final String mobile, Map<String, String> map) {
        // 结果以消息 1 告诉游戏：成功 errcode 0 带 lock_time（秒），失败 -1 带 error
        Map<String, Object> form = GiantRequest.commonForm();
        form.put("mobile", mobile);
        String type = map == null ? null : map.get("type");
        // An absent map, or an empty "type", falls back to the register SMS type. Failures reach
        // the game as -1 through InterfaceCallback.
        form.put("type", TextUtils.isEmpty(type) ? GiantConsts.SmsType.GIANT_SMS_REGISTER : type);
        RetrofitManager.post(GiantConsts.Url.REQ_URL_POST_SEND_SMS, form,
                GiantRequest.requestHeader(GiantInvocation.INTERFACE, null), new InterfaceCallback() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject json, String auth) {
                        ZTMessage msg = new ZTMessage();
                        msg.errcode = 0;
                        msg.put("mobile", mobile);
                        msg.put("lock_time", json.optString("lock_time"));
                        IZTLibBase.getInstance().sendMessage(1, msg);
                    }
                });
    }

    public String getGaAccountList() {
        // 保存的账号（最近登录的在前），不含登录态
        JSONArray array = new JSONArray();
        List<AccountBean> list = DBManager.getInstance(IZTLibBase.getInstance().getContext()).queryAll();
        try {
            // Rows are walked from last to first, so the array lists the most recent account
            // first, and an empty table gives "[]". If a JSONException interrupts the loop, the
            // array built so far is still returned.
            for (int i = list.size() - 1; i >= 0; i--) {
                AccountBean bean = list.get(i);
                JSONObject json = new JSONObject();
                json.put("uid", bean.getUid());
                json.put("account", bean.getAccount());
                json.put("view_name", bean.getView_name());
                json.put("mobile", bean.getMobile());
                json.put("type", bean.getType());
                array.put(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    /**
     * An empty or null uid is ignored.
     */
    public void deleteAccountByUid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        Context context = IZTLibBase.getInstance().getContext();
        DBManager.getInstance(context).deleteByUID(uid);
        // Deleting the account saved as current also clears the saved account, so doLogin and
        // offlineLogin no longer match that uid. The account file is then rewritten from the
        // database in either case.
        if (uid.equals(ZTSharedPrefs.getString(context, GiantConsts.UserInfo.GIANT_USER_UID))) {
            GiantUtil.saveAccountIntoSPNull(context);
        }
        GiantAccountUtil.readDBDateToFile(context);
    }

    public void doPay(GiantPayReq req) {
        // 向支付服务下单：200 返回支付方式 paytype 和对应的支付数据，其它状态的 detail 为失败原因
        RetrofitManager.post(GiantConsts.Url.REQ_URL_POST_PAY_ORDER, new HashMap<String, Object>(req.toMap()),
                GiantRequest.requestHeader(null), new ResponseCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject json, String auth) {
                        // Every top-level field of the response is copied as a string, so the
                        // chosen strategy sees the whole order data along with "paytype".
                        Map<String, String> payMap = new HashMap<String, String>();
                        Iterator<String> keys = json.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            payMap.put(key, json.optString(key));
                        }
                        BasePayStrategy pay = PayPlatformSdk.getInstance()
                                .createPay(payMap.get("paytype"), payMap, mActivity);
                        // A paytype with no matching strategy, HTTP failure and network error all
                        // report through the same callback with 20. An empty failure body is
                        // replaced by a default message.
                        if (pay == null) {
                            PayPlatformSdk.getInstance().callback("不支持的支付方式", 20);
                        } else {
                            pay.doPay();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                        PayPlatformSdk.getInstance().callback(TextUtils.isEmpty(content) ? "下单失败" : content, 20);
                    }

                    @Override
                    public void onNetErrorResponse(Call<ResponseBody> call, Throwable t) {
                        GLog.e("GiantSdkApi-doPay", "order failed : " + t);
                        PayPlatformSdk.getInstance().callback("网络异常，请稍后重试", 20);
                    }
                });
    }

    public void doQuit() {
        // 退出确认：结果以消息 4 告知游戏，errcode 0 确定退出，1 取消
        ConfirmTwoDialog dialog = new ConfirmTwoDialog(mActivity, "确定要退出游戏吗？");
        // Each button produces exactly one message 4 to the game; the dialog itself does not quit
        // anything.
        dialog.setDialogCallback(new ConfirmTwoDialog.ConfirmDialogCallback() {
            @Override
            public void onClickConfirmBtn(View view) {
                sendQuitMessage(0);
            }

            @Override
            public void onClickCancelBtn(View view) {
                sendQuitMessage(1);
            }
        });
        dialog.show();
    }

    public void doUserCenter() {
        openWebPage(mActivity, "/usercenter", "用户中心");
    }

    public void showOrHideFloating(boolean show) {
        if (show) {
            GiantFloatBall.getInstance().show(mActivity);
        } else {
            GiantFloatBall.getInstance().hide();
        }
    }

    public void offlineLogin(Activity activity) {
        // 不联网，用最后登录的账号（取法同切换账号界面）登录，结果以消息 1 告知游戏
        String uid = ZTSharedPrefs.getString(activity, GiantConsts.UserInfo.GIANT_USER_UID);
        AccountBean last = null;
        // With no saved uid, the last stored row is chosen. With a saved uid, the last row whose
        // uid matches is chosen, so a saved uid with no matching row leaves last null. Example: no
        // saved uid and rows A, B picks B.
        for (AccountBean bean : DBManager.getInstance(activity).queryAll()) {
            if (TextUtils.isEmpty(uid) || uid.equals(bean.getUid())) {
                last = bean;
            }
        }
        if (last == null) {
            ZTLibGiant.sendGiantMessage(-1, "没有可离线登录的账号");
            return;
        }
        // accid is stored and the logout flag cleared before onLoginComplete, which reads accid
        // from user info. No network request is made.
        IZTLibBase.getUserInfo().set("accid", last.getUid());
        ZTSharedPrefs.putPair(activity, "giant_user_is_logout", false);
        onLoginComplete(GiantInvocation.INTERFACE, activity, 0, last);
    }

    public void realNameAuth(Activity activity) {
        openWebPage(activity, "/realname", "实名认证");
    }

    public void bindPhone() {
        openWebPage(mActivity, "/bindphone", "绑定手机");
    }

    /**
     * 在网页界面打开当前登录账号的页面（带上账号的 auth）；未登录时提示先登录
     */
    public void openWebPage(Activity activity, String path, String title) {
        // A guest or logged-out player gets only a toast and no page.
        if (!IZTLibBase.getInstance().isLogined()) {
            ZTGiantCommonUtils.ZTToast.showShort(activity, "请先登录");
            return;
        }
        String auth = DBManager.getInstance(activity).queryAuthCode(IZTLibBase.getUserInfo().get("accid"));
        GiantWebviewActivity.start(activity, Uri.parse("https://" + GiantConsts.Url.HOST + "/h5" + path).buildUpon()
                .appendQueryParameter("auth", auth == null ? "" : auth).build().toString(), title);
    }

    private void sendQuitMessage(int code) {
        ZTMessage msg = new ZTMessage();
        msg.errcode = code;
        IZTLibBase.getInstance().sendMessage(4, msg);
    }

    /** 无界面调用的失败都以消息 1（errcode -1）告诉游戏 */
    private abstract static class InterfaceCallback extends ResponseCallback<ResponseBody> {
        @Override
        public void onFailure(int statusCode, String content) {
            ZTLibGiant.sendGiantMessage(-1, content);
        }

        @Override
        public void onFailure(int statusCode, String content, JSONObject extra) {
            ZTLibGiant.sendGiantMessage(-1, content);
        }

        @Override
        public void onNetErrorResponse(Call<ResponseBody> call, Throwable t) {
            ZTLibGiant.sendGiantMessage(-1, "");
        }

        @Override
        public void onVerification(int code, JSONObject json) {
            ZTLibGiant.sendGiantMessage(-1, json.optString("detail"));
        }
    }
}
