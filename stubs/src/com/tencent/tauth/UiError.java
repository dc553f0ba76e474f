/*
 * Stand-in for the QQ open SDK's error holder (com.tencent.tauth.UiError); only the members
 * MPlatformQQ uses.
 */
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
