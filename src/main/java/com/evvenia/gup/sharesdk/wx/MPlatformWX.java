/*
 * Supplies only the login action id and the share scene; everything else comes from
 * BaseWXPlatform, and MPlatformReflect locates the class in package wx.
 */
package com.evvenia.gup.sharesdk.wx;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.quadania.mobileappsdk.sharesdk.GAShareType;

/**
 * 微信登录与微信好友分享（会话场景）
 */
public class MPlatformWX extends BaseWXPlatform {

    @Override
    protected int getLoginAction() {
        return GAShareType.ACTION_WX_LOGIN;
    }

    @Override
    int getShareType() {
        return SendMessageToWX.Req.WXSceneSession;
    }
}
