package com.quadania.mobileappsdk.common;

/**
 * 游戏的回调：SDK 的结果消息（1 登录、3 支付、48/49/50 激活）在主线程送到这里。
 */
public interface IZTListener {
    void onFinished(int what, ZTMessage message);
}
