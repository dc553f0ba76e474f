/*
 * Re-verification requests of AccountVerificationActivity; the requests are those of
 * LoginSmsPresenter.
 */
package com.evvenia.gup.presenter;

import com.evvenia.gup.mvpView.LoginPhoneView;

public class LoginPhonePresenter extends LoginSmsPresenter<LoginPhoneView> {
}
