/*
 * GiantUtil calls these when its Context implements this view: success just before the game is
 * notified, and failure with only the status code.
 */
package com.evvenia.gup.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;


/**
 * 登录转换结果
 */
public interface LoginConvertView extends MvpView {

    void loginConvertSuccess();

    void loginConvertFailure(int code);
}
