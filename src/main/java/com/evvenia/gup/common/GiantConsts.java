/*
 * Holds the login and pay endpoints, the SMS type sent with code requests, and the preference keys
 * under which GiantUtil stores the logged-in account. All login endpoints are built on one HOST,
 * which RetrofitManager also uses as its base URL. The pay order endpoint is on its own host.
 */
package com.evvenia.gup.common;

/**
 * 常量：登录服务地址、短信类型、本地保存的登录信息键
 */
public class GiantConsts {

    public static final class Url {
        /** 登录服务域名，经 ZTDomainSwitch 可切换到其他地址 */
        public static final String HOST = "passport.sdk.example";
        /**
         * Built at class init, so changing HOST changes every login endpoint below at once.
         */
        private static final String BASE = "https://" + HOST;
        /** 登录态（auth）自动登录 */
        public static final String REQ_URL_POST_AUTH = BASE + "/api/login/auth";
        /** 游客登录 */
        public static final String REQ_URL_POST_GUEST_LOGIN = BASE + "/api/login/guest";
        /** 账号密码登录 */
        public static final String REQ_URL_POST_PASSPORT_LOGIN = BASE + "/api/login/passport";
        /** 查询手机号下的账号 */
        public static final String REQ_URL_POST_QUERY_ACCOUNT = BASE + "/api/account/query";
        /** 发送短信验证码 */
        public static final String REQ_URL_POST_SEND_SMS = BASE + "/api/sms/send";
        /** 手机号验证码登录（新号码即注册） */
        public static final String REQ_URL_POST_MOBILE_LOGIN = BASE + "/api/login/mobile";
        /** 微信/QQ 登录 */
        public static final String REQ_URL_POST_THIRD_LOGIN = BASE + "/api/login/third";
        /** 图片验证码 */
        public static final String REQ_URL_POST_CAPTCHA = BASE + "/api/captcha";
        /** 登录转换 */
        public static final String REQ_URL_POST_LOGIN_CONVERT = BASE + "/api/login/convert";
        /** 支付下单（支付服务域名，同样可经 ZTDomainSwitch 切换） */
        public static final String REQ_URL_POST_PAY_ORDER = "https://pay.sdk.example/api/pay/order";
    }

    public static final class SmsType {
        /** 注册/登录短信 */
        public static final String GIANT_SMS_REGISTER = "register";
    }

    /**
     * GiantUtil writes these keys after login and saveAccountIntoSPNull resets them. Uid and view
     * name are stored as strings and level as an int.
     */
    public static final class UserInfo {
        public static final String GIANT_USER_UID = "giant_user_uid";
        public static final String GIANT_USER_VIEW_NAME = "giant_user_view_name";
        /** 登录方式 0 游客,1 通行证,2 手机,3 微信,4 QQ */
        public static final String GIANT_USER_LEVEL = "giant_user_level";
    }
}
