/*
 * Finds a platform by its class simple name and keeps one instance per name, so the WeChat entry
 * screen sees the mCallbackType that login or share set. A platform lives in the package named
 * by the two letters after "MPlatform": MPlatformWX* in sharesdk.wx, MPlatformQQ in sharesdk.qq.
 */
package com.evvenia.gup.sharesdk.controller;

import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MPlatformReflect {
    private static final String PREFIX = "MPlatform";
    private static final Map<String, MPlatform> platforms = new HashMap<String, MPlatform>();

    public static synchronized MPlatform getMPlatform(String simpleName) {
        MPlatform platform = platforms.get(simpleName);
        if (platform == null) {
            try {
                String pkg = simpleName.substring(PREFIX.length(), PREFIX.length() + 2).toLowerCase(Locale.US);
                platform = (MPlatform) Class.forName("com.evvenia.gup.sharesdk." + pkg + "." + simpleName).newInstance();
                platforms.put(simpleName, platform);
            } catch (Exception e) {
                GiantSDKLog.getInstance().d("getMPlatform " + simpleName + " fail: " + e);
            }
        }
        return platform;
    }
}
