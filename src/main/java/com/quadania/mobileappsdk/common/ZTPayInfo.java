/*
 * Carries the game's payment request as one JSON object, stored and returned as the same
 * reference.
 */
package com.quadania.mobileappsdk.common;

import org.json.JSONObject;

/**
 * 游戏的支付请求：订单字段放在 JSON extra 里（appid、pid、timestamp、notify、uid、fee、order3rd、
 * viewtype、v、sign，可选 subject、paypeople）。
 */
public class ZTPayInfo {
    private JSONObject jsonExtra;

    public JSONObject getJsonExtra() {
        return jsonExtra;
    }

    public void setJsonExtra(JSONObject jsonExtra) {
        this.jsonExtra = jsonExtra;
    }
}
