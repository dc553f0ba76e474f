/*
 * Sends every login and pay request as a form POST through one lazily built Retrofit service whose
 * callbacks run on the main thread. post drops null form values, rewrites the URL host through
 * ZTDomainSwitch and enqueues the call, and the result reaches the caller's ResponseCallback.
 */
package com.evvenia.gup.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evvenia.gup.common.GiantConsts;
import com.quadania.mobileappsdk.sdk.ipswitch.ZTDomainSwitch;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 登录、支付服务请求：表单 POST，结果在主线程回调。域名切换有地址时替换请求的主机。
 */
public class RetrofitManager {

    interface FormService {
        @FormUrlEncoded
        @POST
        Call<ResponseBody> post(@Url String url, @FieldMap Map<String, Object> form,
                                @HeaderMap Map<String, String> headers);
    }

    private static FormService service;

    /**
     * synchronized so that concurrent first calls build only one service.
     */
    private static synchronized FormService getService() {
        if (service == null) {
            final Handler main = new Handler(Looper.getMainLooper());
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
            // Retrofit requires a base URL ending in a slash even though every call passes an
            // absolute @Url.
            service = new Retrofit.Builder()
                    .baseUrl("https://" + GiantConsts.Url.HOST + "/")
                    .client(client)
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            // Posting to the main looper lets callbacks touch views directly.
                            main.post(command);
                        }
                    })
                    .build()
                    .create(FormService.class);
        }
        return service;
    }

    public static void post(String url, Map<String, Object> form, Map<String, String> headers,
                            ResponseCallback<ResponseBody> cb) {
        // 表单不接受空值：值为 null 的参数不发送
        Map<String, Object> fields = new HashMap<String, Object>();
        for (Map.Entry<String, Object> e : form.entrySet()) {
            if (e.getValue() != null) {
                fields.put(e.getKey(), e.getValue());
            }
        }
        // enqueue returns at once; the callback fires later on the main thread.
        getService().post(switchHost(url), fields, headers).enqueue(cb);
    }

    /** 域名切换：ZTDomainSwitch 给出 "ip[:port]" 时替换主机（和端口） */
    private static String switchHost(String url) {
        // A URL that cannot be parsed is sent unchanged.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            return url;
        }
        // Looks up a replacement address for this URL's host; an empty result keeps the original.
        String ip = ZTDomainSwitch.getInstance().getRequestIP(httpUrl.host());
        if (TextUtils.isEmpty(ip)) {
            return url;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        int colon = ip.lastIndexOf(':');
        if (colon > 0 && ip.indexOf(':') == colon) {
            builder.host(ip.substring(0, colon)).port(Integer.parseInt(ip.substring(colon + 1)));
        } else {
            builder.host(ip);
        }
        // Scheme, path and query are kept.
        return builder.build().toString();
    }
}
