/*
 * Stands in for the outside data-statistics SDK (GADC) that PluginUtils starts first: it has no
 * server here, so registration and events are only logged.
 */
package com.quadania.mobileappsdk.datasdk.api;

import android.content.Context;
import android.util.Log;

public class GADCSDKApi {
    private static final String TAG = "GADCSDKApi";
    private static GADCSDKApi sInstance;
    private Context mContext;
    private boolean mDebug;
    private String mGameId;

    public static synchronized GADCSDKApi instance(Context context) {
        if (sInstance == null) {
            sInstance = new GADCSDKApi();
        }
        if (context != null) {
            sInstance.mContext = context.getApplicationContext();
        }
        return sInstance;
    }

    public void isEnableDebug(boolean debug) {
        mDebug = debug;
    }

    public void registerSDK(String gameId) {
        mGameId = gameId;
        Log.i(TAG, "registerSDK gameId:" + gameId + " debug:" + mDebug + " package:"
                + (mContext == null ? null : mContext.getPackageName()));
    }

    public void onEvent(String gameId, String eventId, String json) {
        Log.i(TAG, "event " + eventId + " gameId:" + (gameId == null ? mGameId : gameId) + " " + json);
    }
}
