/*
 * Finishes every login path. The three public login entry points all call handleLogin, which
 * parses the account object from the server JSON and stores it in the database, in preferences
 * and, for visitors, in the backup file, then calls loginConvert. loginConvert posts the uid with
 * the saved auth, copies the returned fields into IZTLibBase user info and reports through
 * GiantSdkApi.onLoginComplete. Failures, including bad login data, go through convertFailure,
 * which informs the screen when the Context implements LoginConvertView and otherwise messages the
 * game.
 */
package com.evvenia.gup.common;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.mvpView.LoginConvertView;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.net.RetrofitManager;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.ui.GiantWebviewActivity;
import com.evvenia.gup.utils.GLog;
import com.google.gson.Gson;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;
import retrofit2.Call;

import org.json.JSONObject;

/**
 * 登录结果处理：保存账号（数据库、偏好设置、游客文件），登录转换，填写给游戏的用户信息，
 * 最后通知 GiantSdkApi.onLoginComplete。
 */
public class GiantUtil {

    private static final String TAG = "GiantUtil";
    /**
     * The whole string must be a 1 followed by exactly ten digits: "12345678901" passes, while a
     * leading "+86" or a space fails.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    /** 用户信息中登录转换填写的键 */
    private static final String[] USER_KEYS = {"token", "sign", "entity", "extra_data", "gaplaySign"};
    /** 登录方式图标，下标为类型 0-4 */
    private static final String[] TYPE_ICONS = {"evvenia_gup_visitor_icon", "evvenia_gup_txz_icon",
            "evvenia_gup_phone_icon", "evvenia_gup_wx_icon", "evvenia_gup_qq_icon"};

    /** 账号登录成功（通行证、手机、游客切换界面等） */
    public static void loginSuccessData(GiantInvocation invocation, Context context, JSONObject json, String auth) {
        // Handles login the same way as loginAutoOrSwitchData; only vistorLoginOK forces visitor
        // storage.
        handleLogin(invocation, context, json, auth, false);
    }

    /** 自动登录、切换账号、第三方登录成功 */
    public static void loginAutoOrSwitchData(GiantInvocation invocation, Activity activity, JSONObject json, String auth) {
        handleLogin(invocation, activity, json, auth, false);
    }

    /** 游客登录成功 */
    public static void vistorLoginOK(GiantInvocation invocation, Context context, JSONObject json, String auth) {
        // visitor=true writes the visitor file and preference even when the returned account type
        // is not 0.
        handleLogin(invocation, context, json, auth, true);
    }

    /**
     * Opens the help page with no mobile number; the overload below passes one.
     */
    public static void gotoWebviewAc(Context context, String account, int type, String authCode, GiantInvocation invocation) {
        // 帮助页（1 忘记密码，6 收不到验证码），打开后等待其结果
        GiantWebviewActivity.openHelp(context, type, account, authCode, null);
    }

    public static void gotoWebviewAc(Context context, String account, int type, String authCode, GiantInvocation invocation, String mobile) {
        GiantWebviewActivity.openHelp(context, type, account, authCode, mobile);
    }

    /** 11 位、以 1 开头的手机号 */
    public static boolean checkPhoneNum(String phone) {
        // A null phone gives false instead of throwing.
        return phone != null && PHONE.matcher(phone).matches();
    }

    /** 清空保存的当前登录账号 */
    public static void saveAccountIntoSPNull(Context context) {
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_UID, "");
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME, "");
        // -1 lies outside the 0 to 4 login types and marks that no account is logged in.
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_LEVEL, -1);
    }

    /** 设备标识（ANDROID_ID），取不到时为 "" */
    public static String getDeviceId(Context context) {
        try {
            // ANDROID_ID may be null; both null and any exception give "".
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /** 登录成功提示：登录方式图标 + “xxx，欢迎进入游戏” */
    public static void showEnterGameToast(Context context, AccountBean bean) {
        try {
            View view = LayoutInflater.from(context).inflate(
                    ResourceUtil.getLayoutId(context, "evvenia_gup_enter_game_toast"), null);
            // The type is clamped into 0 to 4 before indexing, so type 7 shows the QQ icon and -1
            // the visitor icon instead of throwing. An icon id of 0 means not found, and the
            // layout's own image stays.
            int icon = ResourceUtil.getDrawableId(context, TYPE_ICONS[Math.max(0, Math.min(bean.getType(), 4))]);
            if (icon != 0) {
                ((ImageView) view.findViewById(ResourceUtil.getId(context, "evvenia_gup_toast_img"))).setImageResource(icon);
            }
            ((TextView) view.findViewById(ResourceUtil.getId(context, "evvenia_gup_toast_txt")))
                    .setText(bean.getView_name() + "，欢迎进入游戏");
            Toast toast = new Toast(context);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            // Pinned to the top centre, 60 px down.
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 60);
            toast.show();
        } catch (Exception e) {
            // Any failure while building the toast, such as a missing layout id, is only logged,
            // so login continues.
            GLog.e(TAG, "enter game toast " + e);
        }
    }

    private static void handleLogin(final GiantInvocation invocation, final Context context, final JSONObject json,
                                    String auth, boolean visitor) {
        final AccountBean bean;
        try {
            // The login JSON must hold an "account" object. If it is missing or cannot be parsed,
            // the flow stops here with code 600 and nothing is saved.
            bean = new Gson().fromJson(json.getJSONObject("account").toString(), AccountBean.class);
        } catch (Exception e) {
            GLog.e(TAG, "login data " + e);
            convertFailure(context, 600, "登录数据异常");
            return;
        }
        DBManager db = DBManager.getInstance(context);
        // 没有新的登录态时沿用已保存的
        bean.setAuthCode(TextUtils.isEmpty(auth) ? db.queryAuthCode(bean.getUid()) : auth);
        db.saveAccount(bean);
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_UID, bean.getUid());
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME, bean.getView_name());
        // Stores the int type, matching the -1 that saveAccountIntoSPNull writes.
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_LEVEL, bean.getType());
        // Marks the user as logged in again.
        ZTSharedPrefs.putPair(context, "giant_user_is_logout", false);
        if (visitor || bean.getType() == 0) {
            GiantAccountUtil.saveVisitorToFile(context, bean.getAccount());
            ZTSharedPrefs.putPair(context, "giant_visitor_login_info", bean.getAccount());
        }
        // Conversion runs only after all local saves, so the account stays stored even if
        // conversion fails.
        loginConvert(invocation, context, json, bean);
    }

    /** 登录转换：用登录态换取给游戏的 token/sign 等 */
    private static void loginConvert(final GiantInvocation invocation, final Context context, final JSONObject login,
                                     final AccountBean bean) {
        Map<String, Object> map = GiantRequest.commonForm();
        map.put("uid", bean.getUid());
        // Interface calls also send X-Invocation; other invocations send only Authorization.
        RetrofitManager.post(GiantConsts.Url.REQ_URL_POST_LOGIN_CONVERT, map,
                GiantInvocation.INTERFACE.equals(invocation)
                        ? GiantRequest.requestHeader(GiantInvocation.INTERFACE, bean.getAuthCode())
                        : GiantRequest.requestHeader(bean.getAuthCode()),
                new ResponseCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject json, String auth) {
                        // accid falls back to the uid when the response lacks it.
                        IZTLibBase.getUserInfo().set("accid", json.optString("accid", bean.getUid()));
                        for (String key : USER_KEYS) {
                            // has() decides the source, so a key present in the convert response
                            // wins even when its value is empty. A key missing from both responses
                            // becomes "".
                            IZTLibBase.getUserInfo().set(key, json.has(key) ? json.optString(key) : login.optString(key));
                        }
                        // The screen hears of success before the game receives onLoginComplete
                        // with code 0.
                        if (context instanceof LoginConvertView) {
                            ((LoginConvertView) context).loginConvertSuccess();
                        }
                        GiantSdkApi.getInstance().onLoginComplete(invocation, context, 0, bean);
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                        convertFailure(context, statusCode, content);
                    }

                    @Override
                    public void onFailure(int statusCode, String content, JSONObject extra) {
                        convertFailure(context, statusCode, content);
                    }

                    @Override
                    public void onVerification(int code, JSONObject json) {
                        // A 428 picture-captcha demand during conversion is handled as a failure,
                        // using the body's detail as the message.
                        convertFailure(context, code, json.optString("detail"));
                    }

                    @Override
                    public void onNetErrorResponse(Call<ResponseBody> call, Throwable t) {
                        // Uses 600 for network errors, the same code as for bad login data.
                        convertFailure(context, 600, "网络异常，请稍后重试(20005)");
                    }
                });
    }

    /** 界面调用由界面提示；接口调用直接告诉游戏 */
    private static void convertFailure(Context context, int code, String content) {
        GLog.e(TAG, "loginConvert " + code + " " + content);
        // The screen gets only the code. Any other context sends the content to the game with code
        // -1.
        if (context instanceof LoginConvertView) {
            ((LoginConvertView) context).loginConvertFailure(code);
        } else {
            ZTLibGiant.sendGiantMessage(-1, content);
        }
    }
}
