/*
 * Adapts the common IZTLibBase game-SDK interface to GiantSdkApi: each overridden hook runs the
 * base behaviour and then forwards to the GiantSdkApi singleton, using the mActivity held by the
 * base class. Login entry points first record a login-way value under the "giant_user_login_ways"
 * preference. They then check network access or permissions before starting the SDK login. Payment
 * reads the order fields from the pay info's JSON extra, and any failure is reported back as
 * message 3. Static helpers let callers send result messages through the base instance or reach
 * account actions without an instance.
 */
package com.evvenia.gup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.payment.bean.GiantPayReq;
import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.utils.GLog;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.sdk.GiantUserInfo;
import com.quadania.mobileappsdk.utils.NetworkUtils;
import com.quadania.mobileappsdk.utils.PermissionUtils;
import com.quadania.mobileappsdk.utils.helper.PermissionHelper;

import java.math.BigInteger;
import java.util.Map;

import org.json.JSONObject;

public class ZTLibGiant extends IZTLibBase {

    @Override
    public String getAdapter() {
        return "quadania3";
    }

    @Override
    public String getChannelSDKVersion() {
        return "1.1.4_2018091316";
    }

    @Override
    public int getPlatform() {
        // Stays 1 when the id is above the threshold or when reading or parsing it throws, since
        // the catch swallows every Throwable.
        int platId = 1;
        try {
            BigInteger channelId = new BigInteger(getUserInfo().get("config.channel_id"));
            // Channel ids above this threshold keep the default platform id
            if (channelId == null
                    || channelId.compareTo(BigInteger.valueOf(1000000000L)) != 1) {
                // Reached only for ids up to 1000000000, which fit in an int; for example "12"
                // gives 12, while "2000000000" compares as 1 and leaves 1.
                platId = Integer.parseInt(getUserInfo().get("config.channel_id"));
            }
        } catch (Throwable e) {

        }
        return platId;
    }

    @Override
    public void initQuadaNia(String gameId, String appName, boolean isLandScape,
            IZTListener listener) {

        // Base init runs first; the debug log preference, the SDK's onCreate and the share SDK
        // init follow in that order.
        super.initQuadaNia(gameId, appName, isLandScape, listener);

        /**
         *
         * 如果游戏客户需要在init的时候输出log，需要在init中加上如下几行代码。
         */

        if (IZTLibBase.getInstance().getDebugMode()) {
            // In debug mode, stores true under the key GLog.getLogAll() returns, so logging is on
            // from init onward.
            ZTSharedPrefs.putPair(mActivity, GLog.getLogAll(), true);
        }

        GiantSdkApi.getInstance().onCreate(mActivity);

        MShareSDK.initSdk(mActivity);

    }

    @Override
    public void loginQuadaNia(String zoneId, String zoneName, boolean isAutoLogin) {
        super.loginQuadaNia(zoneId, zoneName, isAutoLogin);
        GLog.w("loginQuadaNia", "开始登录 - isAutoLogin : " + isAutoLogin);

        /**
         * 进行登录操作
         */

        ZTSharedPrefs.putPair(mActivity, "giant_user_login_ways", 1);
        // Value 1 is recorded before login starts, so the stored login way is already set when the
        // SDK login runs.
        login(isAutoLogin);

    }

    @Override
    public void scanCodeLogin() {
        GLog.w("scanCodeLogin", "开始扫码登录");

        /**
         * 扫码登录操作
         */
        ZTSharedPrefs.putPair(mActivity, "giant_user_login_ways", 25);
        // Scan-code login stores value 25 instead of 1 and always requests a non-automatic login.
        login(false);

    }

    @Override
    public void switchAccountQuadaNia() {
        super.switchAccountQuadaNia();

        // Switches only when the base reports a login and the "giant_user_is_logout" flag is not
        // set; otherwise only the base switch runs.
        if (IZTLibBase.getInstance().isLogined() && !ZTSharedPrefs.getBoolean(mActivity,
                "giant_user_is_logout")) {

            /**
             * 进行切号操作
             */

            ZTSharedPrefs.putPair(mActivity, "giant_user_login_ways", 1);
            switchAccount();
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected void postPayQuadaNia() {

        ZTPayInfo pay = getPayInfo();

        try {

            // getString and getInt throw JSONException for a missing key, and a null extra throws
            // too; either way control goes to the catch below.
            JSONObject json = pay.getJsonExtra();

            String appid = json.getString("appid");
            String pid = json.getString("pid");
            String timestamp = json.getString("timestamp");
            // mbid is always passed as null.
            String mbid = null;
            String notify = json.getString("notify");
            String uid = json.getString("uid");
            String fee = json.getString("fee");
            String order3rd = json.getString("order3rd");
            // viewtype is read as a number and passed to the request as its decimal string, for
            // example 2 becomes "2".
            String viewtype = json.getInt("viewtype") + "";

            String v = json.getString("v");
            String sign = json.getString("sign");

            GiantPayReq giantPayReq = new GiantPayReq(appid, pid, timestamp, mbid,
                    notify, uid, fee, order3rd, viewtype, v, sign);

            // subject and paypeople are optional; the request keeps its defaults when they are
            // absent.
            if (json.has("subject")) {
                giantPayReq.setSubject(json.getString("subject"));
            }
            if (json.has("paypeople")) {
                giantPayReq.setPaypeople(json.getString("paypeople"));
            }

            GiantSdkApi.getInstance().doPay(giantPayReq);

        } catch (Exception e) {
            e.printStackTrace();
            GLog.e("ZTLibGiant-postPayQuadaNia", "exception : " + e.toString());
            // Any failure while building or starting the payment is reported as message type 3
            // with errcode -1.
            ZTMessage msg = new ZTMessage();
            msg.errcode = -1;
            sendMessage(3, msg);
        }
    }

    @Override
    public void onResumeQuadaNia() {
        // Each lifecycle hook below calls the base first and then the matching GiantSdkApi method.
        super.onResumeQuadaNia();

        GiantSdkApi.getInstance().onResume();
    }

    @Override
    public void onPauseQuadaNia() {
        super.onPauseQuadaNia();

        GiantSdkApi.getInstance().onPause();
    }

    @Override
    public void destroyQuadaNia() {
        super.destroyQuadaNia();

        GiantSdkApi.getInstance().onDestroy();
    }

    @Override
    public void quitQuadaNia() {
        super.quitQuadaNia();

        GiantSdkApi.getInstance().doQuit();
    }

    @Override
    public void logoutQuadania() {
        super.logoutQuadania();

        GiantSdkApi.getInstance().doLogout();

    }

    @Override
    public void enterCenterQuadaNia() {
        super.enterCenterQuadaNia();

        GiantSdkApi.getInstance().doUserCenter();
    }

    @Override
    public boolean isHasCenterQuadaNia() {
        return true;
    }

    @Override
    public boolean isHasSwitchAccountQuadaNia() {
        return true;
    }

    @Override
    public void toolBarQuadaNia() {
        super.toolBarQuadaNia();
        // true shows the floating toolbar; hideToolBar passes false to hide it.
        GiantSdkApi.getInstance().showOrHideFloating(true);
    }

    @Override
    public void hideToolBar() {
        super.hideToolBar();

        GiantSdkApi.getInstance().showOrHideFloating(false);
    }

    @Override
    public void loginOkQuadaNia(String roleId, String roleName, String roleLevel, String zoneId,
            String zoneName, Map<String, Object> map) {
        super.loginOkQuadaNia(roleId, roleName, roleLevel, zoneId, zoneName, map);

        // The extra map is optional and is only logged; nothing in it is forwarded to the SDK.
        if (map != null) {
            GLog.d("loginOkQuadaNia  map = " + map.toString());
        }

    }

    @Override
    public void createRoleQuadaNia(String roleId, String roleName, String roleLevel, String zoneId,
            String zoneName, Map<String, Object> map) {
        super.createRoleQuadaNia(roleId, roleName, roleLevel, zoneId, zoneName, map);

        if (map != null) {
            GLog.d("createRoleQuadaNia  map = " + map.toString());
        }

    }

    @Override
    public void roleLevelUpQuadaNia(String roleId, String roleName, String zoneId, String zoneName,
            String level, Map<String, Object> map) {
        super.roleLevelUpQuadaNia(roleId, roleName, zoneId, zoneName, level, map);

        if (map != null) {
            GLog.d("roleLevelUpQuadaNia  map = " + map.toString());
        }

    }

    /**
     * Without a network connection, only a toast with code 20007 is shown and doLogin is never
     * called.
     */
    private void login(boolean isAutoLogin) {
        if (!NetworkUtils.isConnected()) {
            ZTGiantCommonUtils.ZTToast.showShort(mActivity, "网络异常，请稍后重试(20007)");
        } else {
            GiantSdkApi.getInstance().doLogin(isAutoLogin);

        }
    }

    /**
     * Same network check as login, then the SDK account switch.
     */
    private void switchAccount() {
        if (!NetworkUtils.isConnected()) {
            ZTGiantCommonUtils.ZTToast.showShort(mActivity, "网络异常，请稍后重试(20007)");
        } else {
            GiantSdkApi.getInstance().doSwitch();
        }

    }

    /**
     * Builds a message with the given errcode and adds "error" only for a non-empty text, then
     * sends it as type 1 through the base instance.
     */
    public static void sendGiantMessage(int code, String strMessage) {
        ZTMessage m = new ZTMessage();
        m.errcode = code;

        if (!TextUtils.isEmpty(strMessage)) {
            m.put("error", strMessage);
        }

        getInstance().sendMessage(1, m);
    }

    @Override
    public GiantUserInfo getLoginUserInfo() {
        // Returns an empty info object when not logged in; if reading fails partway, the fields
        // set so far are kept and the exception is only printed.
        GiantUserInfo mGiantUserInfo = new GiantUserInfo();
        if (isLogined()) {
            try {
                String accId = IZTLibBase.getUserInfo().get("accid");
                String entity = IZTLibBase.getUserInfo().get("entity");
                String extraData = IZTLibBase.getUserInfo().get("extra_data");
                String gaplaySign = IZTLibBase.getUserInfo().get("gaplaySign");
                String token = IZTLibBase.getUserInfo().get("token");
                String sign = IZTLibBase.getUserInfo().get("sign");

                mGiantUserInfo.setAccid(accId);
                // The channel comes from getPlatform, so it is 1 unless config.channel_id is a
                // small enough number.
                mGiantUserInfo.setChannel(getPlatform());
                mGiantUserInfo.setSign(sign);
                mGiantUserInfo.setToken(token);
                mGiantUserInfo.setEntity(entity);
                mGiantUserInfo.setExtraData(extraData);
                mGiantUserInfo.setGaplaySign(gaplaySign);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mGiantUserInfo;
    }

    /**
     * 判断是否有离线登录，根据SDK而定
     */
    @Override
    public boolean isHasOfflineLogin() {
        return true;
    }

    /**
     * 开放给开发者调用的离线登录接口
     */
    @Override
    public void offlineLogin() {
        super.offlineLogin();
        GiantSdkApi.getInstance().offlineLogin(mActivity);
    }

    /**
     * 判断是否有实名认证，根据SDK而定
     */
    @Override
    public boolean isHasRealNameAuth() {
        return true;
    }

    @Override
    public void realNameAuth() {
        super.realNameAuth();
        GiantSdkApi.getInstance().realNameAuth(mActivity);
    }

    @Override
    public void login(final int type, final Map<String, String> map) {
        super.login(type, map);
        // This login path records login way 1 whatever the type argument is.
        ZTSharedPrefs.putPair(mActivity, "giant_user_login_ways", 1);


        // The permission request only prompts the user; both the granted and denied callbacks go
        // on to the same SDK login, so login always proceeds.
        if (!PermissionUtils.isGranted("android.permission-group.STORAGE", "android.permission-group.PHONE")) {
            PermissionHelper.requestStorage(new PermissionHelper.OnPermissionGrantedListener() {
                @Override
                public void onPermissionGranted() {
                    Log.d("login", "onGranted");
                    GiantSdkApi.getInstance().login(type, map);
                }
            }, new PermissionHelper.OnPermissionDeniedListener() {
                @Override
                public void onPermissionDenied() {
                    Log.e("login", "onDenied");
                    GiantSdkApi.getInstance().login(type, map);
                }
            });
        } else {
            GiantSdkApi.getInstance().login(type, map);
        }

    }

    @Override
    public String getGaAccountList() {
        return GiantSdkApi.getInstance().getGaAccountList();
    }

    @Override
    public void sendMobileCode(final String mobile, final Map<String, String> map) {
        super.sendMobileCode(mobile, map);

        // Same prompt-then-proceed pattern as login: the code is sent whether permission is
        // granted or denied.
        if (!PermissionUtils.isGranted("android.permission-group.STORAGE", "android.permission-group.PHONE")) {
            PermissionHelper.requestStorage(new PermissionHelper.OnPermissionGrantedListener() {
                @Override
                public void onPermissionGranted() {
                    Log.d("sendMobileCode", "onGranted");
                    GiantSdkApi.getInstance().sendMobileCode(mobile, map);
                }
            }, new PermissionHelper.OnPermissionDeniedListener() {
                @Override
                public void onPermissionDenied() {
                    Log.e("sendMobileCode", "onDenied");
                    GiantSdkApi.getInstance().sendMobileCode(mobile, map);
                }
            });
        } else {
            GiantSdkApi.getInstance().sendMobileCode(mobile, map);
        }

    }

    /**
     * <p>Description：删除账号 </p>
     *
     * @param map 参数 uid  <br/>
     */
    public static void deleteAccountByUid(final Map<String, String> map) {
        // map must be non-null; a missing "uid" entry is passed on as null.
        GiantSdkApi.getInstance().deleteAccountByUid(map.get("uid"));
    }

    /**
     * <p>Description：绑定手机 </p>
     *
     * @param map 参数 <br/>
     */
    public static void bindPhone(final Map<String, String> map) {
        // The map argument is ignored.
        GiantSdkApi.getInstance().bindPhone();
    }

    /**
     * 判断是否有手机绑定
     */
    public static boolean isHasBindPhone() {
        return true;
    }

    @Override
    public void setActivity(Activity activity) {
        super.setActivity(activity);

        // Base first, then the SDK gets the same activity, so both hold the current one.
        GiantSdkApi.getInstance().setActivity(activity);

    }
}
