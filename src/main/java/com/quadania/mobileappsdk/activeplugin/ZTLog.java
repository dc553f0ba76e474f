/*
 * Writes to the Android log at debug, info or error level with no switch. The caller's tag is
 * prefixed, so tag Net logs as ZTActive-Net.
 */
package com.quadania.mobileappsdk.activeplugin;

import android.util.Log;

/**
 * 激活插件的日志。
 */
public class ZTLog {
    private static final String TAG = "ZTActive-";

    public static void d(String tag, String msg) {
        Log.d(TAG + tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(TAG + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(TAG + tag, msg);
    }
}
