/*
 * Starts the optional plugins on a CPU worker thread. It first calls the data-statistics SDK
 * directly, then reaches the active plugin and the share plugin by reflection, using the class
 * names in PackageConstants. Each plugin is wrapped in its own try block, so a plugin that is
 * absent or throws only logs a line and the rest still initialise. The class is a static holder
 * and cannot be instantiated.
 */
package com.quadania.mobileappsdk.utils;

import android.content.Context;
import android.util.Log;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.datasdk.api.GADCSDKApi;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.constant.PackageConstants;

/**
 * 插件初始化
 */
public class PluginUtils {
    private PluginUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }
    /**
     * 初始化插件
     */
    public static void doPlugin(final Context context, final String gameId, final boolean isLandscape) {
        ThreadUtils.executeByCpu(new ThreadUtils.SimpleTask<Void>() {
            @Override
            public Void doInBackground() throws Throwable {
                PluginUtils.init(context, gameId, isLandscape);
                return null;
            }

            @Override
            public void onSuccess(Void result) {
                cancel();
                GiantSDKLog.getInstance().d("doPlugin onSuccess");
            }
        });

    }

    /**
     * 初始化第三方插件
     */
    public static void init(Context context, String gameId, boolean isLandscape) {
        //1、初始化数据统计插件
        try {
            // Debug mode is enabled before registerSDK, so registration runs with debugging
            // already on.
            if (IZTLibBase.getInstance().getDebugModeGame()) {
                GADCSDKApi.instance(context).isEnableDebug(true);
            }

            Log.d("PluginUtils", "plugindata init ");
            GADCSDKApi.instance(context).registerSDK(gameId);
        } catch (Exception e) {
            ZTGiantCommonUtils.ZTLog.d(" no data plugin");
        }

        //2、初始化 active 插件
        try {
            // Calls the static getInstance on the active plugin class and then initWithGameId on
            // the returned object. It passes the SDK's stored context, not the context argument.
            ReflectUtils.reflect(PackageConstants.ACTIVE_PLUGIN).method("getInstance").method("initWithGameId", IZTLibBase.getInstance().getContext(), gameId, isLandscape);
            Log.d("PluginUtils", "activeplugin init ");
        }catch (Exception e){
            ZTGiantCommonUtils.ZTLog.d(" no data plugin");
        }

        //3、初始化分享插件
        try {
            // Calls the static initSdk on the share plugin class with the SDK's stored context.
            ReflectUtils.reflect(PackageConstants.SHARE_PLUGIN).method("initSdk", IZTLibBase.getInstance().getContext());
        } catch (Exception e) {
            ZTGiantCommonUtils.ZTLog.d(" no share plugin");
        }
    }

    /**
     * Invokes methodName on className with the given arguments through ReflectUtils. Unlike init,
     * it does not catch exceptions here.
     */
    public static void callfunction(String className, String methodName, Object... arg) {
        ReflectUtils.reflect(className).method(methodName, arg);
    }
}
