/*
 * getLoginAction is inherited, so a login through this class also reports ACTION_WX_LOGIN.
 */
package com.evvenia.gup.sharesdk.wx;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * 微信朋友圈分享（朋友圈场景）
 */
public class MPlatformWXMoments extends MPlatformWX {

    @Override
    int getShareType() {
        return SendMessageToWX.Req.WXSceneTimeline;
    }
}
