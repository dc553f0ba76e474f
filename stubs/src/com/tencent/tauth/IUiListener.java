/*
 * Stand-in for the QQ open SDK's login listener (com.tencent.tauth.IUiListener); only the members
 * MPlatformQQ uses. The QQ open SDK is not served by any registry here.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
