/*
 * Writes SDK log lines at debug, info or error level under one fixed tag.
 */
package com.quadania.mobileappsdk.log;

import android.util.Log;

/**
 * SDK 日志。
 */
public class GiantSDKLog {
    private static final String TAG = "GiantSDK";
    private static GiantSDKLog sInstance;

    /**
     * The instance is created lazily on first call, under the class lock, so callers on any thread
     * get the same object.
     */
    public static synchronized GiantSDKLog getInstance() {
        if (sInstance == null) {
            sInstance = new GiantSDKLog();
        }
        return sInstance;
    }

    public void d(String msg) {
        Log.d(TAG, msg);
    }

    public void i(String msg) {
        Log.i(TAG, msg);
    }

    public void e(String msg) {
        Log.e(TAG, msg);
    }
}
