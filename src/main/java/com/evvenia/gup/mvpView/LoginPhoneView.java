package com.evvenia.gup.mvpView;


/**
 * 登录态过期后的验证，与手机注册 / 短信登录同样的回调；onSuccess 为短信已发送
 */
public interface LoginPhoneView extends LoginRegisterView {
}
