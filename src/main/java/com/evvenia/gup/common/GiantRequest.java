/*
 * Builds the header and form maps that login requests send. Each call returns a new mutable map
 * that callers may extend, as GiantUtil does by adding uid to commonForm.
 */
package com.evvenia.gup.common;

import android.text.TextUtils;

import com.evvenia.gup.api.GiantInvocation;
import com.quadania.mobileappsdk.common.IZTLibBase;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求头与公共参数
 */
public class GiantRequest {

    /** 登录渠道（channel_login 参数） */
    public static final String CHANNEL_LOGIN = "giant_sdk";

    /** 登录态放在 Authorization 头中 */
    public static Map<String, String> requestHeader(String auth) {
        Map<String, String> headers = new HashMap<String, String>();
        // A null or empty auth leaves the map empty rather than sending a blank Authorization
        // header.
        if (!TextUtils.isEmpty(auth)) {
            headers.put("Authorization", auth);
        }
        return headers;
    }

    /** 接口调用（无界面）时多带调用方式 */
    public static Map<String, String> requestHeader(GiantInvocation invocation, String auth) {
        Map<String, String> headers = requestHeader(auth);
        // The enum name is lower-cased, so INTERFACE is sent as "interface".
        headers.put("X-Invocation", invocation.name().toLowerCase());
        return headers;
    }

    /** 公共参数：channel_id、ad_id、channel_login */
    public static Map<String, Object> commonForm() {
        Map<String, Object> map = new HashMap<String, Object>();
        // The platform id is sent as a string.
        map.put("channel_id", IZTLibBase.getInstance().getPlatform() + "");
        String ad = IZTLibBase.getUserInfo().get("config.ad_id");
        // ad_id is left out when the user info has no config.ad_id.
        if (!TextUtils.isEmpty(ad))
            map.put("ad_id", ad);
        map.put("channel_login", CHANNEL_LOGIN);
        return map;
    }
}
