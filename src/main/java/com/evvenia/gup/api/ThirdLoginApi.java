/*
 * Posts a WeChat or QQ authorisation result to the login service. An actionId equal to
 * GAShareType.ACTION_QQ_LOGIN is sent as platform "qq" and any other id as "wx", and a null
 * responseData is sent as an empty string.
 */
package com.evvenia.gup.api;

import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantRequest;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.net.RetrofitManager;
import com.quadania.mobileappsdk.sharesdk.GAShareType;

import java.util.Map;

import okhttp3.ResponseBody;

/**
 * 微信/QQ 授权结果发给登录服务
 */
public class ThirdLoginApi {

    public static void thirdLogin(int actionId, String responseData, ResponseCallback<ResponseBody> cb) {
        Map<String, Object> map = GiantRequest.commonForm();
        map.put("platform", actionId == GAShareType.ACTION_QQ_LOGIN ? "qq" : "wx");
        map.put("data", responseData == null ? "" : responseData);
        RetrofitManager.post(GiantConsts.Url.REQ_URL_POST_THIRD_LOGIN, map, GiantRequest.requestHeader(null), cb);
    }
}
