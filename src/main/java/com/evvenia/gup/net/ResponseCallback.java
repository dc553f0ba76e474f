/*
 * Turns each Retrofit result into one login outcome. onResponse reads the success or error body as
 * JSON, then calls onSuccess for 2xx, onVerification for 428, and the two- or three-argument
 * onFailure otherwise. Transport errors and unreadable bodies both end in onNetErrorResponse.
 * Subclasses must implement onSuccess and the two-argument onFailure; the other hooks only log
 * unless overridden.
 */
package com.evvenia.gup.net;

import com.evvenia.gup.utils.GLog;

import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 登录服务的结果分发：2xx 成功（带响应头 Authorization），428 图片验证码，其他状态为失败
 * （有 extra 时走三参数 onFailure），网络异常或无法解析走 onNetErrorResponse。
 */
public abstract class ResponseCallback<T> implements Callback<T> {

    private static final String TAG = "ResponseCallback";

    public abstract void onSuccess(int statusCode, JSONObject json, String auth);

    public abstract void onFailure(int statusCode, String content);

    /** 带附加数据的失败；默认只记录附加数据，由子类决定如何提示 */
    public void onFailure(int statusCode, String content, JSONObject extra) {
        // This does not forward to the two-argument onFailure, so a subclass must override it to
        // react to failures that carry extras.
        GLog.e(TAG, "onFailure " + statusCode + " " + content + " extra=" + extra);
    }

    public void onNetErrorResponse(Call<T> call, Throwable t) {
        GLog.e(TAG, "onNetErrorResponse " + t);
    }

    /** 需要图片验证码 */
    public void onVerification(int code, JSONObject json) {
        GLog.e(TAG, "onVerification " + code + " " + json);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        int code = response.code();
        JSONObject json;
        try {
            // Non-2xx bodies come from errorBody, which still carries the server's JSON.
            Object body = response.isSuccessful() ? response.body() : response.errorBody();
            // Any T other than ResponseBody gives "", and an empty or non-JSON body makes the
            // JSONObject constructor throw, so these become network errors. string() consumes the
            // body, so it can be read only once.
            String text = body instanceof ResponseBody ? ((ResponseBody) body).string() : "";
            json = new JSONObject(text);
        } catch (Exception e) {
            onNetErrorResponse(call, e);
            return;
        }
        if (response.isSuccessful()) {
            // auth is null when the server sends no Authorization header.
            onSuccess(code, json, response.headers().get("Authorization"));
        } else if (code == 428) {
            onVerification(code, json);
        } else {
            // optString gives "" when detail is missing.
            String detail = json.optString("detail");
            JSONObject extra = json.optJSONObject("extra");
            if (extra != null) {
                onFailure(code, detail, extra);
            } else {
                onFailure(code, detail);
            }
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Transport failures use the same hook as an unparsable body.
        onNetErrorResponse(call, t);
    }
}
