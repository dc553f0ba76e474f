/*
 * Response handler for the SDK's loopj requests. It keeps the service host the request was built
 * for and, on any failure, reports that host to ZTDomainSwitch before the usual failure chain ends
 * in onFailure(Throwable, String). Successes end in onSuccess(int, String) as in loopj 1.4.4.
 */
package com.quadania.mobileappsdk.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quadania.mobileappsdk.sdk.ipswitch.ZTDomainSwitch;

import org.apache.http.Header;

public class ZTNewAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

    // 请求的服务域名，失败时上报给域名切换
    private final String mHost;

    public ZTNewAsyncHttpResponseHandler(Context context, String host) {
        super();
        this.mHost = host;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        ZTDomainSwitch.getInstance().reportFailure(mHost);
        super.onFailure(statusCode, headers, responseBody, error);
    }
}
