package com.quadania.mobileappsdk.sharesdk;

/**
 * 分享类型类
 */
public final class GAShareType {
    
    /**
     * 内部调起分享界面
     */
    public final static int ACTION_USER_INFO = 0;
    /**
     * QQ登陆
     */
    public final static int ACTION_QQ_LOGIN = 1;
    /**
     * QQ分享
     */
    public final static int ACTION_QQ_SHARE = 2;
    /**
     * QQzone分享
     */
    public final static int ACTION_QZONE_SHARE = 3;
    /**
     * 微信登陆
     */
    public final static int ACTION_WX_LOGIN = 4;
    /**
     * 微信分享
     */
    public final static int ACTION_WX_SHARE = 5;
    /**
     * 微信朋友圈
     */
    public final static int ACTION_WXMOMENTS_SHARE = 6;
    /**
     * 微信收藏
     */
    public final static int ACTION_WX_FAVORITE = 7;
    
    /**
     * 分享的类型
     * 图片
     */
    public static int GAShareTypeImage = 2;
    /**
     * 网址
     */
    public static int GAShareTypeWebPage = 3;
    /**
     * 字符串
     */
    public static int GAShareTypeText = 1;
}
