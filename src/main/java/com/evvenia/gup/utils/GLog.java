/*
 * Gates SDK debug and warning output behind a switch that is read again on every call. Debug mode
 * comes first, from the settings IZTLibBase loaded; otherwise the switch is a boolean in
 * ZTSharedPrefs under the giant_log_all key, which setLogLevel writes. Error output skips the
 * switch entirely.
 */
package com.evvenia.gup.utils;

import android.content.Context;
import android.util.Log;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTBaseApplication;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

/**
 * SDK 日志。d / w 只在打开日志时输出：调试模式（config.debug），或本地存储里 getLogAll() 键为 true
 * （调试模式初始化时写入，或在手机号输入框输入该键名打开）；e 总是输出。
 */
public class GLog {
    private static final String TAG = "GLog";
    /**
     * The same string is both the preference name and the text that must be typed to set it, so
     * changing it changes both.
     */
    private static final String LOG_ALL = "giant_log_all";

    public static String getLogAll() {
        return LOG_ALL;
    }

    /** Typing the key itself turns logging on for this install. */
    public static void setLogLevel(Context context, String input) {
        if (LOG_ALL.equals(input)) {
            ZTSharedPrefs.putPair(context, LOG_ALL, true);
        }
    }

    /**
     * Debug mode is checked first so no preference read is needed. If there is no application
     * context yet, logging stays off.
     */
    private static boolean isLogOn() {
        if (IZTLibBase.getInstance().getDebugMode()) {
            return true;
        }
        Context context = ZTBaseApplication.getAppContext();
        return context != null && ZTSharedPrefs.getBoolean(context, LOG_ALL);
    }

    public static void d(String msg) {
        if (isLogOn()) {
            Log.d(TAG, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (isLogOn()) {
            Log.w(tag, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
