/*
 * Builds the result object passed to the game's listener. It carries an integer code, string pairs
 * read back with get, and an optional nested JSON object, and toString flattens all of them into
 * one JSON text.
 */
package com.quadania.mobileappsdk.common;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 发给游戏的消息：errcode、键值对和可选的 JSON 对象。
 */
public class ZTMessage {
    public int errcode;
    /**
     * Insertion order is kept, so toString lists the keys in the order they were put.
     */
    private final Map<String, String> mValues = new LinkedHashMap<String, String>();
    private JSONObject json_obj;

    public void put(String key, String value) {
        mValues.put(key, value);
    }

    public String get(String key) {
        return mValues.get(key);
    }

    public void setJson_obj(JSONObject json) {
        this.json_obj = json;
    }

    public JSONObject getJson_obj() {
        return json_obj;
    }

    @Override
    public String toString() {
        // errcode is written first, and a later string entry with the key "errcode" replaces it.
        // For example, errcode 0 plus put("accid","u7") gives {"errcode":0,"accid":"u7"}, and a
        // set json_obj is nested under the key "json_obj".
        JSONObject json = new JSONObject();
        try {
            json.put("errcode", errcode);
            for (Map.Entry<String, String> e : mValues.entrySet()) {
                json.put(e.getKey(), e.getValue());
            }
            if (json_obj != null) {
                json.put("json_obj", json_obj);
            }
        } catch (JSONException e) {
            // keys are never null here
        }
        return json.toString();
    }
}
