/*
 * Holds the activation service endpoints, the SDK version sent in the X-SDK-Version header, and
 * the toast texts whose numeric suffixes tell failure paths apart.
 */
package com.quadania.mobileappsdk.activeplugin;

import com.quadania.mobileappsdk.common.ZTConsts;

public class ZTActiveConstants {
    /**
     * Also the key for ZTDomainSwitch lookups and for the response handlers; ZTActive rebuilds
     * both paths against an IP when one is returned.
     */
    public static final String NEEDACTIVEURIHOST = "api.activation.example";
    // 用户是否需要激活
    public static final String NEEDACTIVEURI = ZTConsts.Config.HTTPS +
            ZTActiveConstants.NEEDACTIVEURIHOST + "/game-cdkey/is-activated";

    // 激活码激活
    public static final String activeURI = ZTConsts.Config.HTTPS +
            ZTActiveConstants.NEEDACTIVEURIHOST + "/game-cdkey/active";

    public static final String QUADANIA_ACTIVE_VERSION = "1.1.2_2018072615";

    public static final String QUADANIA_ACTIVE_URL_EMPTY = "请联系sdk配置该游戏的获取激活码的网址！";

    public static final String QUADANIA_ACTIVE_CODE_EMPTY = "请输入激活码";

    /**
     * Same text with distinct codes, so a reported code points to the path that produced it.
     */
    public static final String SuccessContentNull = "网络异常，请稍后重试(40011)";
    public static final String SuccessJSONException = "网络异常，请稍后重试(40012)";
    public static final String FailContentNull = "网络异常，请稍后重试(40013)";
    public static final String FailJSONException = "网络异常，请稍后重试(40014)";
    public static final String JSONException = "网络异常，请稍后重试(40015)";
    public static final String CatchException = "网络异常，请稍后重试(40016)";
    public static final String SuccessCodeException = "网络异常，请稍后重试(40017)";
    public static final String getToastInfoException = "网络异常，请稍后重试(40018)";
}
