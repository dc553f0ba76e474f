package com.galbevel.gamesdk.wxapi;

import com.quadania.ztgameframework.ZTWXEntryActivity;

/**
 * 微信登录/分享回调界面（微信按 包名.wxapi.WXEntryActivity 调起）
 */
public class WXEntryActivity extends ZTWXEntryActivity {
}
