/*
 * Entry of the share / third-party login SDK. initSdk keeps the context and the platform settings
 * (WeChat and QQ app ids from the user info). doLogin runs a platform's login, whose result comes
 * back through the given MShareSDKCallback; doShare runs a share, whose result reaches the game
 * as a message numbered by the share action (see MPlatform.marsShareSendMessage).
 */
package com.evvenia.gup.sharesdk;

import android.app.Activity;
import android.content.Context;

import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.evvenia.gup.sharesdk.controller.MPlatformReflect;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;

import java.util.HashMap;
import java.util.Map;

public class MShareSDK {
    // 平台设置键 -> 用户信息里的配置键
    private static final String[][] SETTING_KEYS = {
            {"MAppID", "config.wx.MAppID"},
            {"MAppID_Share", "config.wx.MAppID_Share"},
            {"QQAppID", "config.qq.appid"}};

    private static final MShareSDK instance = new MShareSDK();

    private Context mContext;
    private final Map<String, String> mSettings = new HashMap<String, String>();

    private MShareSDK() {
    }

    public static MShareSDK getInstance() {
        return instance;
    }

    /**
     * 初始化；ZTLibGiant 与 PluginUtils 各调用一次，重复调用只会以同样的来源刷新上下文和设置。
     */
    public static synchronized void initSdk(Context context) {
        instance.mContext = context;
        instance.mSettings.clear();
        for (String[] pair : SETTING_KEYS) {
            instance.mSettings.put(pair[0], IZTLibBase.getUserInfo().get(pair[1]));
        }
        GiantSDKLog.getInstance().d("MShareSDK initSdk");
    }

    public Context getContext() {
        return mContext;
    }

    public String getSetting(String key) {
        return mSettings.get(key);
    }

    /**
     * 第三方登录，platformName 为 "MPlatformWX" 或 MPlatformQQ.NAME
     */
    public void doLogin(Activity activity, String platformName, MShareSDKCallback callback) {
        MPlatformReflect.getMPlatform(platformName).login(activity, callback);
    }

    /**
     * 分享：action 为 GAShareType.ACTION_WX_SHARE（微信好友）或 ACTION_WXMOMENTS_SHARE（朋友圈），
     * shareType 为 GAShareType.GAShareTypeText / GAShareTypeImage / GAShareTypeWebPage。
     * 结果以 action 为消息号发给游戏。
     */
    public void doShare(Activity activity, int action, GAShareParams shareParams, int shareType) {
        MPlatform.actionType = action;
        if (action == GAShareType.ACTION_WX_SHARE) {
            MPlatformReflect.getMPlatform("MPlatformWX").shareInner(activity, shareParams, shareType);
        } else if (action == GAShareType.ACTION_WXMOMENTS_SHARE) {
            MPlatformReflect.getMPlatform("MPlatformWXMoments").shareInner(activity, shareParams, shareType);
        } else {
            MPlatform.marsShareSendMessage(-4, action, "渠道不支持此类型分享");
        }
    }
}
