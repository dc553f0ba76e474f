/*
 * Phone-account requests of AccountMobileRegisterActivity and AccountLoginSwitchActivity; the
 * requests are those of LoginSmsPresenter.
 */
package com.evvenia.gup.presenter;

import com.evvenia.gup.mvpView.LoginRegisterView;

public class LoginRegisterPresenter extends LoginSmsPresenter<LoginRegisterView> {
}
