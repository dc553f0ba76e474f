package com.quadania.mobileappsdk.sdk.ipswitch;

import android.util.Log;

import com.quadania.mobileappsdk.common.IZTLibBase;

import java.util.HashMap;
import java.util.Map;

/**
 * 域名切换：设置 config.ip.<host> 给出服务域名要改用的地址（如 "127.0.0.1:8443"），空则不切换。
 */
public class ZTDomainSwitch {
    private static final String TAG = "ZTDomainSwitch";
    private static ZTDomainSwitch sInstance;
    private final Map<String, Integer> mFailures = new HashMap<String, Integer>();

    public static synchronized ZTDomainSwitch getInstance() {
        if (sInstance == null) {
            sInstance = new ZTDomainSwitch();
        }
        return sInstance;
    }

    /** The address set for host, or "" when there is no switch. */
    public String getRequestIP(String host) {
        String ip = IZTLibBase.getUserInfo().get("config.ip." + host);
        return ip == null ? "" : ip.trim();
    }

    /** A request to host failed: counted and logged. */
    public synchronized void reportFailure(String host) {
        Integer n = mFailures.get(host);
        n = n == null ? 1 : n + 1;
        mFailures.put(host, n);
        Log.w(TAG, "request failed: " + host + " -> " + getRequestIP(host) + " (" + n + ")");
    }
}
