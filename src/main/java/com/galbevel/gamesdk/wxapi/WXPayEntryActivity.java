package com.galbevel.gamesdk.wxapi;

import com.evvenia.gup.payment.wx.WxPayEntryActivity;

/** 微信支付结果回调页（微信只回调 <包名>.wxapi.WXPayEntryActivity） */
public class WXPayEntryActivity extends WxPayEntryActivity {
}
