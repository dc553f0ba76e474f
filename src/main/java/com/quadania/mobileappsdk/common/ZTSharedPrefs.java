/*
 * Reads and writes SDK values in one private preferences file, with overloads for boolean, int and
 * String. Each call opens the file by name through the context it is given.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的本地存储（SharedPreferences）。
 */
public class ZTSharedPrefs {
    private static final String NAME = "zt_sdk_prefs";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putPair(Context context, String key, boolean value) {
        // apply() updates the in-memory copy at once and writes to disk later, so a read straight
        // after a put already sees the new value.
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static void putPair(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static void putPair(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    /** "" when missing. */
    public static String getString(Context context, String key) {
        // A missing key gives the default, so "" for strings, 0 for ints and false for booleans
        // cannot be told apart from a stored default.
        return sp(context).getString(key, "");
    }

    public static int getInt(Context context, String key) {
        return sp(context).getInt(key, 0);
    }

    public static boolean getBoolean(Context context, String key) {
        return sp(context).getBoolean(key, false);
    }
}
