/*
 * Stores user and configuration values as a string map that is safe to share across threads.
 */
package com.quadania.mobileappsdk.common;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户信息：配置（config.*）、game_id 以及登录结果（accid、token、sign ...）的键值表。
 */
public class ZTUserInfo {
    /**
     * Every access is synchronized on this instance, so readers on other threads see the latest
     * set and clear.
     */
    private final Map<String, String> mValues = new HashMap<String, String>();

    public synchronized String get(String key) {
        return mValues.get(key);
    }

    /**
     * A null value removes the key.
     */
    public synchronized void set(String key, String value) {
        if (value == null) {
            mValues.remove(key);
        } else {
            mValues.put(key, value);
        }
    }

    synchronized void clear() {
        mValues.clear();
    }
}
