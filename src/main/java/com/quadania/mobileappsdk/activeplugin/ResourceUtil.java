/*
 * Forwards layout, view id and string lookups by name to common.ResourceUtil, so both classes
 * return the same id for the same name.
 */
package com.quadania.mobileappsdk.activeplugin;

import android.content.Context;

/**
 * 激活插件的资源查找，与 common.ResourceUtil 相同。
 */
public class ResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return com.quadania.mobileappsdk.common.ResourceUtil.getLayoutId(context, name);
    }

    public static int getId(Context context, String name) {
        return com.quadania.mobileappsdk.common.ResourceUtil.getId(context, name);
    }

    public static int getStringId(Context context, String name) {
        return com.quadania.mobileappsdk.common.ResourceUtil.getStringId(context, name);
    }
}
