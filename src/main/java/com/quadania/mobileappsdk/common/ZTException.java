package com.quadania.mobileappsdk.common;

import android.text.TextUtils;

/**
 * 把服务器返回的错误说明和错误码拼成给用户看的提示。
 */
public class ZTException {

    /**
     * "detail(code)"; an empty detail gives the generic text, and a detail that already ends with
     * its own "(...)" code is kept as it is.
     */
    public static String ServerFail(String detail, int code) {
        if (TextUtils.isEmpty(detail)) {
            return "服务器异常，请稍后重试(" + code + ")";
        }
        if (detail.contains("(") && detail.endsWith(")")) {
            return detail;
        }
        return detail + "(" + code + ")";
    }
}
