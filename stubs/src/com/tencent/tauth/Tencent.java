/*
 * Stand-in for the QQ open SDK's entry (com.tencent.tauth.Tencent), with only the members
 * MPlatformQQ calls. The QQ app, which the real SDK hands the login to, can't be had here, so
 * login answers itself on the main thread, computed from its input: the openid from the app id
 * and the calling app's package, a fresh access token; an empty app id is refused.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import java.security.MessageDigest;

public class Tencent {
    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(final Activity activity, String scope, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mAppId)) {
                    listener.onError(new UiError(-6, "appid is empty"));
                    return;
                }
                try {
                    String openId = md5(mAppId + "|" + activity.getPackageName());
                    JSONObject answer = new JSONObject();
                    answer.put("ret", 0);
                    answer.put("openid", openId);
                    answer.put("access_token", md5(openId + System.nanoTime()));
                    answer.put("expires_in", 7776000);
                    answer.put("msg", "");
                    listener.onComplete(answer);
                } catch (Exception e) {
                    listener.onError(new UiError(-1, e.toString()));
                }
            }
        });
        return 0;
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
