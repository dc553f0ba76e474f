/*
 * Collects the order fields the game passes for a pay order and turns them into form fields. The
 * eleven required fields come through the constructor; subject and paypeople start empty and are
 * set only when needed.
 */
package com.evvenia.gup.payment.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 下单请求：游戏传入的订单字段，subject 和 paypeople 可选。
 */
public class GiantPayReq {

    private String appid;
    private String pid;
    private String timestamp;
    private String mbid;
    private String notify;
    private String uid;
    private String fee;
    private String order3rd;
    // 1 支付宝，2 微信
    private String viewtype;
    private String v;
    private String sign;
    /**
     * The empty defaults keep these fields out of toMap until they are set.
     */
    private String subject = "";
    private String paypeople = "";

    public GiantPayReq(String appid, String pid, String timestamp, String mbid, String notify,
                       String uid, String fee, String order3rd, String viewtype, String v, String sign) {
        this.appid = appid;
        this.pid = pid;
        this.timestamp = timestamp;
        this.mbid = mbid;
        this.notify = notify;
        this.uid = uid;
        this.fee = fee;
        this.order3rd = order3rd;
        this.viewtype = viewtype;
        this.v = v;
        this.sign = sign;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setPaypeople(String paypeople) {
        this.paypeople = paypeople;
    }

    /** 下单时提交的表单字段（空值不提交） */
    public Map<String, String> toMap() {
        // A HashMap, so the order of fields in the map is not fixed.
        Map<String, String> map = new HashMap<String, String>();
        // keys and values are parallel arrays: each index names the value at the same index, so a
        // new field must be added to both at the same position.
        String[] keys = {"appid", "pid", "timestamp", "mbid", "notify", "uid", "fee", "order3rd",
                "viewtype", "v", "sign", "subject", "paypeople"};
        String[] values = {appid, pid, timestamp, mbid, notify, uid, fee, order3rd,
                viewtype, v, sign, subject, paypeople};
        for (int i = 0; i < keys.length; i++) {
            // Null and empty values are skipped, so an unset subject or a null fee is absent from
            // the form.
            if (values[i] != null && values[i].length() > 0) {
                map.put(keys[i], values[i]);
            }
        }
        return map;
    }
}
