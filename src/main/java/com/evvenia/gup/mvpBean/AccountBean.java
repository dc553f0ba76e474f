/*
 * Account record that Gson fills from the login response's "account" object, matching fields by
 * name, so renaming a field such as view_name stops it from being filled. An absent type leaves
 * the int at 0, which GiantUtil treats as a visitor. GiantUtil sets authCode after parsing and
 * saves it with the account.
 */
package com.evvenia.gup.mvpBean;

import java.io.Serializable;

/**
 * 账号信息，字段名与服务端 JSON 一致；authCode 为登录态
 */
public class AccountBean implements Serializable {

    private String uid;
    private String account;
    private String view_name;
    private String mobile;
    /** 0 游客,1 通行证,2 手机,3 微信,4 QQ */
    private int type;
    private String authCode;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getView_name() {
        return view_name;
    }

    public void setView_name(String view_name) {
        this.view_name = view_name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
}
