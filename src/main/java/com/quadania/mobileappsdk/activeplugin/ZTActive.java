/*
 * Runs a game's activation-code check against a remote service and drives the activation screen.
 * The game calls initWithGameId to store the Activity, game id and orientation. It then calls
 * checkActived to store user, channel and account and ask the server whether the user is already
 * activated; the answer goes back through IZTLibBase as message 48. ZTActiveView's buttons call
 * queryActiveURL, doActive and shouldClosed here, and a successful doActive finishes every
 * registered view and sends message 49. All state lives in one shared instance plus the static
 * Activity and URL fields.
 */
package com.quadania.mobileappsdk.activeplugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quadania.mobileappsdk.http.ZTNewAsyncHttpResponseHandler;
import com.quadania.mobileappsdk.sdk.ipswitch.ZTDomainSwitch;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class ZTActive {

    /**
     * Single shared instance, created lazily by getInstance; ZTActiveView reaches this class only
     * through it.
     */
    private static ZTActive mInstance = null;
    /**
     * Static so the static showWebPage and the anonymous HTTP handlers can use it; it stays null
     * until initWithGameId runs, and every request, toast and startActivity depends on it.
     */
    private static Activity mContext = null;
    /**
     * Read by ZTActiveView.onCreate to choose landscape or portrait.
     */
    private boolean isLandscape;
    private String mGameId = null;

    /**
     * Set by checkActived and sent as request parameters by both userIsActivated and doActive, so
     * checkActived must run before doActive.
     */
    private String mChannalId = null;
    private String mUid = null;
    private String account = "";
    /**
     * Filled by a checkActived reply whose status is "1"; queryActiveURL opens it, and while it is
     * empty only an error is logged.
     */
    public static String get_active_url = "";
    private boolean islog = true;

    public String getZTActiveVersion() {
        return ZTActiveConstants.QUADANIA_ACTIVE_VERSION;
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    public void isDebugMode() {
        islog = true;
    }

    public boolean getDebugMode() {
        return IZTLibBase.getInstance().getDebugMode();
    }

    /**
     * Views registered through addActivity; close finishes them all and empties the list, so a
     * view added later survives until the next close.
     */
    private ArrayList<Activity> mActivities = new ArrayList<>();

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    /**
     * Creates the instance on the first call; every later call returns the same object.
     */
    public static ZTActive getInstance() {
        if (mInstance == null) {
            mInstance = new ZTActive();
        }
        return mInstance;
    }

    /**
     * 初始化参数
     *
     * @param gameId
     */
    public void initWithGameId(Activity ctx, String gameId, boolean isLandscape) {
        ZTLog.d("init", "quadania version"
                + ZTActiveConstants.QUADANIA_ACTIVE_VERSION);
        this.isLandscape = isLandscape;
        this.mGameId = gameId;
        // Assigns the static Activity; every later request, toast and intent uses this Activity.
        this.mContext = ctx;
        // The empty-gameId check only logs; the value is stored anyway and later sent as game_id.
        if (TextUtils.isEmpty(gameId)) {
            Log.e("ztactive", "gameId不能为空");
        }
        if (TextUtils.isEmpty(gameId)) {
            Log.e("ztactive", "gameId不能为空");
        }
        ZTLog.d("initWithGameId", "gameId:" + gameId + "isLandscape:"
                + isLandscape);
    }

    /**
     * 用户是否已经激活
     *
     * @param userId
     * @param channelId
     * @param account
     */
    public void checkActived(String userId, String channelId, String account) {
        // Values are stored before the checks, and the checks only log, so empty values are still
        // sent to the server.
        this.mChannalId = channelId;
        this.mUid = userId;
        this.account = account;
        if (TextUtils.isEmpty(userId)) {
            Log.e("ztactive", "userId不能为空");
        }
        if (TextUtils.isEmpty(channelId)) {
            Log.e("ztactive", "channelId不能为空");
        }
        if (TextUtils.isEmpty(account)) {
            Log.e("ztactive", "account不能为空");
        }

        // 查询用户是否已经激活，结果通过回调发给游戏
        userIsActivated(new ZTNewAsyncHttpResponseHandler(mContext, ZTActiveConstants.NEEDACTIVEURIHOST) {

            @Override
            public void onSuccess(int statusCode, String response) {
                // errcode starts at 1 and becomes 0 only when code is "0" and info.status is "1";
                // for example code "0" with status "0" leaves it at 1.
                ZTMessage msg = new ZTMessage();
                msg.errcode = 1;
                try {
                    ZTLog.d("checkActived", response);
                    JSONObject json_objJson = new JSONObject(response);
                    String code = json_objJson.getString("code");

                    {
                        if ("0".equals(code)) {
                            // info holds nested JSON, so it is read as a string and parsed again.
                            String infoString = json_objJson.getString("info");
                            JSONObject info_json = new JSONObject(infoString);
                            String status = info_json.getString("status");

                            if ("1".equals(status)) {//已激活
                                String url = info_json.getString("url");
                                // Kept for queryActiveURL; a not-activated reply leaves any
                                // earlier value in place.
                                get_active_url = url;
                                msg.errcode = 0;
                            }
                        }
                    }
                    msg.setJson_obj(json_objJson);
                    // Message 48 is sent for any parseable reply, with the whole JSON attached, so
                    // the game can read code and info itself.
                    IZTLibBase.getInstance().sendMessage(48, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A reply that is not JSON or lacks code, info, status or url ends here:
                    // message 48 is not sent and the user only sees the 40012 toast.
                    ZTToast.showShort(ZTActive.mContext, ZTActiveConstants.SuccessJSONException);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Transport or HTTP errors go to onFialure, which only shows a toast; no message
                // reaches the game.
                ZTActive.this.onFialure(content);
            }
        });
    }

    /**
     * 获取激活码页面地址
     */
    public void queryActiveURL() {
        // Empty until a checkActived reply reports status "1", so calling this earlier only logs.
        if (TextUtils.isEmpty(get_active_url)) {
            Log.e("ztactive", ZTActiveConstants.QUADANIA_ACTIVE_URL_EMPTY);
        } else {
            showWebPage(get_active_url);
        }
    }

    /**
     * 显示激活界面
     */
    public void showActiveView() {
        ZTLog.d("showActiveWindow", "显示激活界面");
        // Requires initWithGameId to have set mContext.
        Intent showWindowIntent = new Intent(mContext, ZTActiveView.class);
        mContext.startActivity(showWindowIntent);
    }

    /**
     * 关闭激活界面
     */
    public void closeActiveView() {
        ZTLog.d("closeActiveWindow", "关闭激活界面");
        // Finishes every view registered through addActivity.
        close();
    }

    /**
     * 激活码激活
     *
     * @param cdkey
     */
    public void doActive(String cdkey) {
        ZTLog.i("doActive", "doActive 开始调用");
        // cdkey must not be null.
        cdkey = cdkey.trim();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // uid, channel_id and account come from the last checkActived call.
        params.put("game_id", mGameId);
        params.put("uid", mUid);
        params.put("channel_id", mChannalId);
        params.put("cdkey", cdkey);
        params.put("account", account);
        List<Header> headers = new ArrayList<Header>();
        headers.add(new BasicHeader("X-SDK-Version", ZTActiveConstants.QUADANIA_ACTIVE_VERSION));
        String url = ZTActiveConstants.activeURI;
        // When the domain switch returns an IP for the service host, the request goes to that IP
        // over HTTPS with the same path; otherwise it goes to the fixed activeURI.
        String ip = ZTDomainSwitch.getInstance().getRequestIP(ZTActiveConstants.NEEDACTIVEURIHOST);
        if (!TextUtils.isEmpty(ip)) {
            url = ZTConsts.Config.HTTPS + ip + "/game-cdkey/active";
        }
        ZTLog.d("active", url + "?" + params.toString());
        client.post(mContext, url,
                headers.toArray(new Header[headers.size()]), params, null,
                new ZTNewAsyncHttpResponseHandler(mContext, ZTActiveConstants.NEEDACTIVEURIHOST) {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        try {
                            ZTLog.d("doActive", response);
                            JSONObject json_obj = new JSONObject(response);
                            String code = json_obj.getString("code");
                            // Codes "0" and "4" both count as success: views are closed and
                            // message 49 carries the full reply. Any other code only toasts the
                            // server's info text, and nothing is sent to the game.
                            if ("0".equals(code) || "4".equals(code)) {//激活码匹配成功
                                ZTActive.this.close();
                                ZTMessage msg = new ZTMessage();
                                msg.errcode = 0;
                                msg.setJson_obj(json_obj);
                                IZTLibBase
                                        .getInstance()
                                        .sendMessage(
                                                49,
                                                msg);
                            } else {
                                String info = "";
                                // info is optional; when it is absent or empty, no toast is shown
                                // at all.
                                if (json_obj.has("info")) {
                                    info = json_obj.getString("info");
                                }
                                if (!TextUtils.isEmpty(info)) {
                                    ZTToast.showShort(ZTActive.mContext, info);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ZTToast.showShort(ZTActive.mContext, ZTActiveConstants.SuccessJSONException);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        ZTActive.this.onFialure(content);
                    }
                });
    }

    /**
     * 用户是否已经激活
     *
     * @param mAsyncHttpResponseHandler
     */
    private void userIsActivated(AsyncHttpResponseHandler mAsyncHttpResponseHandler) {
        // The whole setup is wrapped, so a failure while building the request is only printed and
        // the handler is never called.
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("game_id", mGameId);
            params.put("account", account);
            params.put("uid", mUid);
            params.put("channel_id", mChannalId);
            List<Header> headers = new ArrayList<Header>();
            headers.add(new BasicHeader("X-SDK-Version", ZTActiveConstants.QUADANIA_ACTIVE_VERSION));
            String url = ZTActiveConstants.NEEDACTIVEURI;
            // Same IP switch as doActive, keeping the is-activated path.
            String ip = ZTDomainSwitch.getInstance().getRequestIP(ZTActiveConstants.NEEDACTIVEURIHOST);
            if (!TextUtils.isEmpty(ip)) {
                url = ZTConsts.Config.HTTPS + ip + "/game-cdkey/is-activated";
            }
            ZTLog.d("isActived", url + "?" + params.toString());
            client.post(mContext,
                    url, headers.toArray(new Header[headers.size()]),
                    params, null, mAsyncHttpResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 展示网页
    private static void showWebPage(String url) {
        try {
            ZTLog.i("showWebPage", "开始调用");
            // Hands the URL to whatever app handles ACTION_VIEW; a missing handler or a null
            // mContext is caught and only printed.
            Intent webpageIntent = new Intent(Intent.ACTION_VIEW);
            webpageIntent.setData(Uri.parse(url));

            mContext.startActivity(webpageIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shouldClosed() {
        ZTLog.d("giant", "should close view called");
        // Only tells the game, through message 50 with errcode 0; it does not finish any view.
        ZTMessage msg = new ZTMessage();
        msg.errcode = 0;
        IZTLibBase.getInstance().sendMessage(50, msg);
    }

    public void close() {
        try {
            // Any exception while finishing is swallowed silently.
            if (mActivities != null) {
                if (mActivities.size() > 0) {
                    for (Activity w : mActivities) {
                        Log.i("giant", "finish ..... ");
                        w.finish();
                    }
                    mActivities.clear();
                }
            }
        } catch (Exception e) {
        }
    }

    private void onFialure(String content) {
        try {
            // Empty content shows the fixed 40013 text.
            if (TextUtils.isEmpty(content)) {
                ZTToast.showShort(mContext, ZTActiveConstants.FailContentNull);
            } else {
                // Text that is not JSON and ends with ")" is passed on with code -1; for example
                // "timeout(5)" comes back unchanged from getToastInfo because it contains "(" and
                // ends with ")".
                if (!content.startsWith("{") && content.endsWith(")")) {
                    ZTToast.showShort(mContext, getToastInfo(content, -1));
                } else {
                    // Otherwise the content is parsed as JSON, with detail defaulting to the whole
                    // object and status to -1; content that does not parse lands in the catch and
                    // is toasted raw with code -1.
                    JSONObject json = new JSONObject(content);
                    String detail = json.toString();
                    int status = -1;
                    if (json.has("detail")) {
                        detail = json.getString("detail");
                    }
                    if (json.has("status")) {
                        status = json.getInt("status");
                    }
                    ZTToast.showShort(mContext, getToastInfo(detail, status));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ZTToast.showShort(mContext, getToastInfo(content, -1));
        }
    }

    private String getToastInfo(String content, int code) {
        // The 40018 text is returned only if building the message throws.
        String s = ZTActiveConstants.getToastInfoException;
        try {
            String mcode = "";
            // A code of -1 becomes "001", giving the suffix (10001); a status of 502 gives
            // (10502).
            if (code == -1) {
                mcode = "001";
            } else {
                mcode = "" + code;
            }
            if (TextUtils.isEmpty(content)) {
                s = "网络异常，请稍后重试(10" + mcode + ")";
            } else {
                ZTLog.e("giant", content);
                // Content over 50 characters is replaced by the generic text before suffixing; for
                // example a long error page with status 500 becomes the generic text followed by
                // (10500).
                if (content.length() > 50) {
                    content = "网络异常，请稍后重试";
                }
                // Text that already ends with its own parenthesised code is returned unchanged,
                // without a second code.
                if (content.contains("(") && content.endsWith(")")) {
                    s = content;
                } else {
                    s = content + "(10" + mcode + ")";
                }
            }
        } catch (Exception e) {
        }
        return s;
    }
}
