/*
 * Holds the package names of the WeChat, Alipay and UnionPay apps, along with the fully qualified
 * class names of the optional plugins that PluginUtils resolves by reflection at run time.
 */
package com.quadania.mobileappsdk.utils.constant;

@SuppressWarnings("unused")
public final class PackageConstants {

    /**
     * 微信
     */
    public static final String WEIXIN_PACKAGE = "com.tencent.mm";

    /**
     * 支付宝
     */
    public static final String ALI_PAY_PACKAGE = "com.eg.android.AlipayGphone";

    /**
     * 银联支付
     */
    public static final String UMPAY_PACKAGE = "com.umspay.nocard.websdk";

    /**
     * 数据统计包插件的名字
     */
    public static final String GIANT_DATA_PLUGIN = "com.quadania.mobileappsdk.datasdk.api.GADCSDKApi";

    /**
     * active 插件
     */
    public static final String ACTIVE_PLUGIN = "com.quadania.mobileappsdk.activeplugin.ZTActive";

    /**
     * 分享
     */
    public static final String SHARE_PLUGIN = "com.evvenia.gup.sharesdk.MShareSDK";

    public static final String SHARE_PLUGIN_UI = "com.evvenia.gup.sharesdk.ui.ShareUIDelegate";
}
