/*
 * The abstract entry point the game calls. getInstance creates one subclass by class name and
 * caches it, and that subclass supplies the abstract channel methods. A static ZTUserInfo holds
 * both session values and settings. initQuadaNia stores the listener, clears that store, loads the
 * assets properties file into it under config. keys, stores game_id and starts the plugins, all
 * through the activity given to setActivity, so that call must come first. The debug flags and the
 * login check read this store, payment records the pay info before handing off to the subclass,
 * and sendMessage delivers results to the game on the main thread. Many lifecycle and account
 * methods here only log unless a subclass overrides them.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.evvenia.gup.widget.GiantFloatBall;
import com.quadania.mobileappsdk.datasdk.api.GADCSDKApi;
import com.quadania.mobileappsdk.sdk.GiantUserInfo;
import com.quadania.mobileappsdk.utils.PluginUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Properties;

/**
 * 游戏调用 SDK 的入口：getInstance() 返回渠道适配器（ZTLibGiant），游戏先 setActivity 再
 * initQuadaNia；结果通过 sendMessage 在主线程回调给游戏的 IZTListener。
 */
public abstract class IZTLibBase {
    private static final String TAG = "IZTLibBase";
    /** The channel adapter, created by name in getInstance. */
    private static final String ADAPTER_CLASS = "com.evvenia.gup.ZTLibGiant";
    /** Settings file in assets, loaded at init as config.<key>. */
    private static final String CONFIG_FILE = "zt_config.properties";

    private static IZTLibBase sInstance;
    /**
     * Static and final, so the same store outlives repeated init calls; initQuadaNia clears it
     * rather than replacing it.
     */
    private static final ZTUserInfo sUserInfo = new ZTUserInfo();

    protected Activity mActivity;
    private IZTListener mListener;
    private ZTPayInfo mPayInfo;

    /**
     * Synchronized so that concurrent first calls create a single adapter. A missing class or a
     * failing constructor becomes an IllegalStateException, and since nothing is cached, the next
     * call tries again.
     */
    public static synchronized IZTLibBase getInstance() {
        if (sInstance == null) {
            try {
                sInstance = (IZTLibBase) Class.forName(ADAPTER_CLASS).newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("no adapter " + ADAPTER_CLASS, e);
            }
        }
        return sInstance;
    }

    public static ZTUserInfo getUserInfo() {
        return sUserInfo;
    }

    public abstract String getAdapter();

    public abstract String getChannelSDKVersion();

    public abstract int getPlatform();

    public abstract void scanCodeLogin();

    protected abstract void postPayQuadaNia();

    public abstract boolean isHasCenterQuadaNia();

    public abstract boolean isHasSwitchAccountQuadaNia();

    public abstract GiantUserInfo getLoginUserInfo();

    public abstract boolean isHasOfflineLogin();

    public abstract boolean isHasRealNameAuth();

    public abstract String getGaAccountList();

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public Context getContext() {
        return mActivity;
    }

    /**
     * Replaces listener and settings: the user info is emptied, the settings file is loaded as
     * config.<key>, game_id is stored and the plugins start in the background.
     */
    public void initQuadaNia(String gameId, String appName, boolean isLandScape,
            IZTListener listener) {
        mListener = listener;
        // Clearing before the load means settings removed from the file do not linger from an
        // earlier init. Settings are stored with a config. prefix and game_id without one, so the
        // two cannot collide.
        sUserInfo.clear();
        loadConfig(mActivity);
        sUserInfo.set("game_id", gameId);
        Log.d(TAG, "initQuadaNia " + appName + " " + getAdapter() + " " + getChannelSDKVersion() + " gameId:" + gameId);
        PluginUtils.doPlugin(mActivity, gameId, isLandScape);
    }

    /**
     * A missing or unreadable file is logged and leaves no config. keys. The file is read as
     * UTF-8, and each value is trimmed, so debug=true followed by trailing spaces is stored as
     * config.debug with the value true.
     */
    private static void loadConfig(Context context) {
        Properties props = new Properties();
        try {
            InputStream in = context.getAssets().open(CONFIG_FILE);
            try {
                props.load(new InputStreamReader(in, "UTF-8"));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "no " + CONFIG_FILE + ": " + e);
        }
        for (String key : props.stringPropertyNames()) {
            sUserInfo.set("config." + key, props.getProperty(key).trim());
        }
    }

    /** config.debug=true */
    public boolean getDebugMode() {
        // The comparison ignores case, so TRUE or True turn debug mode on. An absent key or any
        // other value leaves it off.
        return "true".equalsIgnoreCase(sUserInfo.get("config.debug"));
    }

    /** The game's debug flag: the same setting. */
    public boolean getDebugModeGame() {
        return getDebugMode();
    }

    public boolean isLogined() {
        // Logged in means the shared store holds a non-empty accid value.
        return !TextUtils.isEmpty(sUserInfo.get("accid"));
    }

    /**
     * Delivers to the game's listener on the main thread.
     */
    public void sendMessage(final int what, final ZTMessage message) {
        // The listener is captured now, so a later initQuadaNia with a new listener does not
        // redirect a message that is already posted.
        final IZTListener listener = mListener;
        Log.d(TAG, "sendMessage " + what + " " + message);
        if (listener == null) {
            Log.e(TAG, "no listener, initQuadaNia first");
            return;
        }
        // Posting defers delivery even when called on the main thread, so the game's callback
        // never runs inside the SDK call that sent it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFinished(what, message);
            }
        });
    }

    public void payQuadaNia(ZTPayInfo info) {
        // The pay info is stored before postPayQuadaNia runs, so the subclass can read it through
        // getPayInfo.
        mPayInfo = info;
        postPayQuadaNia();
    }

    public ZTPayInfo getPayInfo() {
        return mPayInfo;
    }

    /** Reports a game event through the data-statistics plugin. */
    public void onGAEvent(String gameId, String eventId, String json, int type, boolean now) {
        // Only the game id, event id and JSON go to GADCSDKApi, which is created for the current
        // activity context.
        GADCSDKApi.instance(getContext()).onEvent(gameId, eventId, json);
    }

    public void onActivityResultQuadaNia(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResultQuadaNia " + requestCode + " " + resultCode);
        // 悬浮窗权限设置页的结果交给悬浮窗工具栏（AlertWindowHelper）
        GiantFloatBall.getInstance().onActivityResultQuadaNia(requestCode, resultCode, data);
    }

    public void loginQuadaNia(String zoneId, String zoneName, boolean isAutoLogin) {
        Log.d(TAG, "loginQuadaNia " + zoneId + " " + zoneName);
    }

    public void switchAccountQuadaNia() {
        Log.d(TAG, "switchAccountQuadaNia");
    }

    public void onResumeQuadaNia() {
        Log.d(TAG, "onResumeQuadaNia");
    }

    public void onPauseQuadaNia() {
        Log.d(TAG, "onPauseQuadaNia");
    }

    public void destroyQuadaNia() {
        Log.d(TAG, "destroyQuadaNia");
    }

    public void quitQuadaNia() {
        Log.d(TAG, "quitQuadaNia");
    }

    public void logoutQuadania() {
        Log.d(TAG, "logoutQuadania");
    }

    public void enterCenterQuadaNia() {
        Log.d(TAG, "enterCenterQuadaNia");
    }

    public void toolBarQuadaNia() {
        Log.d(TAG, "toolBarQuadaNia");
    }

    public void hideToolBar() {
        Log.d(TAG, "hideToolBar");
    }

    public void loginOkQuadaNia(String roleId, String roleName, String roleLevel, String zoneId,
            String zoneName, Map<String, Object> map) {
        Log.d(TAG, "loginOkQuadaNia " + roleId + " " + roleName + " " + roleLevel + " " + zoneId);
    }

    public void createRoleQuadaNia(String roleId, String roleName, String roleLevel, String zoneId,
            String zoneName, Map<String, Object> map) {
        Log.d(TAG, "createRoleQuadaNia " + roleId + " " + roleName + " " + roleLevel + " " + zoneId);
    }

    public void roleLevelUpQuadaNia(String roleId, String roleName, String zoneId, String zoneName,
            String level, Map<String, Object> map) {
        Log.d(TAG, "roleLevelUpQuadaNia " + roleId + " " + roleName + " " + level + " " + zoneId);
    }

    public void offlineLogin() {
        Log.d(TAG, "offlineLogin");
    }

    public void realNameAuth() {
        Log.d(TAG, "realNameAuth");
    }

    public void login(int type, Map<String, String> map) {
        Log.d(TAG, "login type:" + type);
    }

    public void sendMobileCode(String mobile, Map<String, String> map) {
        Log.d(TAG, "sendMobileCode");
    }
}
