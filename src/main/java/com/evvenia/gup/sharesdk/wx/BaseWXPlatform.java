/*
 * Implements WeChat login and sharing through the WeChat open SDK on top of the platform base
 * class. Each entry point creates an IWXAPI and registers it with an app id read from
 * getMarsPlatform, then sets mCallbackType and checks that WeChat is installed. It then builds a
 * WXMediaMessage for the requested content and sends it in a SendMessageToWX.Req whose scene comes
 * from the subclass's getShareType. Image, web page, audio and video payloads are built on a
 * ThreadUtils CPU thread, and their sendReq is posted back to the activity's UI thread. The shared
 * api field is detached in onDestroy.
 */
package com.evvenia.gup.sharesdk.wx;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.evvenia.gup.sharesdk.handler.BaseShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;
import com.quadania.mobileappsdk.utils.ThreadUtils;

public abstract class BaseWXPlatform extends MPlatform implements BaseShareHandler {
    /**
     * This field is replaced on every loginInner and shareInner call, so it holds the client for
     * the most recent app id. The share methods use whatever client the last such call left here.
     */
    private IWXAPI api;

    /**
     * 10 * 1024 * 1024 = 10485760. Together with the 600 by 800 pair, it is passed to
     * WXUtils.buildThumbData when a full image is built as bytes.
     */
    private static final int IMAGE_MAX = 10 * 1024 * 1024;
    private static final int IMAGE_WIDTH = 600;
    private static final int IMAGE_HEIGHT = 800;

    @Override
    public String getVersion() {
        return "v5.1.4";
    }

    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
        // Only logs the intent; no result is read or forwarded here.
        Log.i("giant", "handleResult：" + data);
    }

    @Override
    public void loginInner(Activity activity) {
        try {
            // Login uses the "MAppID" key while sharing uses "MAppID_Share", so the two flows can
            // register different app ids. A failure here is logged, as in shareInner.
            api = WXAPIFactory.createWXAPI(activity, getMarsPlatform("MAppID"));
            // 将应用的appId注册到微信
            api.registerApp(getMarsPlatform("MAppID"));
        } catch (Exception e) {
            Log.e("giant", "Wx loginInner createWXAPI registerApp Exception");
        }
        // Marks the login flow as 1; shareInner sets 0 and userInner sets 2.
        mCallbackType = 1;
        // The not-installed toast appears when no client could be made or WeChat is missing, so
        // no request goes to a missing client.
        if (api == null || !api.isWXAppInstalled()) {
            Toast.makeText(activity, "您尚未安装微信应用，无法登录", Toast.LENGTH_SHORT).show();
        } else {
            // send oauth request
            final SendAuth.Req req = new SendAuth.Req();
            // Requests the user-info scope, and sends a fixed state string with the request.
            req.scope = "snsapi_userinfo";
            req.state = "marssdk_wx_login";
            // A false return from sendReq is only logged; no failure is reported through the SDK
            // callbacks.
            boolean sendResult = api.sendReq(req);
            if (!sendResult) {
                Log.e("giant", "Wx login sendReq fail");
            }
        }
    }

    @Override
    public void logout() {
        // Only logs; this code changes no state.
        Log.i("giant", "logout,微信清除缓存成功");
    }

    @Override
    public void shareInner(Activity activity, GAShareParams shareParams, int type) {
        try {
            // Unlike login, a failure here is logged before the flow continues.
            api = WXAPIFactory.createWXAPI(activity, getMarsPlatform("MAppID_Share"));
            // 将应用的appId注册到微信
            api.registerApp(getMarsPlatform("MAppID_Share"));
        } catch (Exception e) {
            Log.e("giant", "Wx shareInner createWXAPI registerApp Exception");
        }

        mCallbackType = 0;

        // Only text, image and web page types are dispatched from here. Any other type is answered
        // with code -4 through marsShareSendMessage. So shareAudio, shareVideo and shareApp are
        // never reached through this method. With no client, as with WeChat missing, only the
        // not-installed toast shows.
        if (api == null || !api.isWXAppInstalled()) {
            Toast.makeText(activity, "您尚未安装微信应用，无法分享", Toast.LENGTH_SHORT).show();
        } else if (type == GAShareType.GAShareTypeText) {
            shareText(activity, shareParams);
        } else if (type == GAShareType.GAShareTypeImage) {
            shareImage(activity, shareParams);
        } else if (type == GAShareType.GAShareTypeWebPage) {
            shareWebPage(activity, shareParams);
        } else {
            marsShareSendMessage(-4, actionType, "渠道不支持此类型分享");
            Log.e("giant", "返回渠道不支持此类型分享");
        }
    }

    @Override
    public void userInner(Object o) {
        // Sets the user flow marker and does nothing else.
        mCallbackType = 2;

    }

    private static String buildTransaction(final String type) {
        // The ternary yields only the current millis for a null type; otherwise the type is
        // prefixed. For example, "text" at millis 12345 gives "text12345", and null gives "12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    /**
     * 微信文本分享
     * 微信文本分享，title与text均不能为空，text为分享内容。
     *
     * @param activity    调起分享的activity
     * @param shareParams 分享内容
     */
    @Override
    public void shareText(Activity activity, GAShareParams shareParams) {
        // Both title and text must be non-empty, or -4 is reported and nothing is sent. Only the
        // text is placed in the message, though.
        if (TextUtils.isEmpty(shareParams.getTitle()) ||
                TextUtils.isEmpty(shareParams.getText())) {
            Log.e("giant", "WeChat text sharing title or description can not be empty");
            marsShareSendMessage(-4, actionType, "targetUrl、title不能为空");
        } else {
            WXTextObject textObj = new WXTextObject();
            textObj.text = shareParams.getText();
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            // The same text serves as both the text object's body and the message description.
            msg.description = shareParams.getText();

            // WXUtils.checkMsgArgs gates the send; when it fails, nothing is sent and no error is
            // reported here.
            if (WXUtils.checkMsgArgs(msg)) {
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("text");
                req.message = msg;
                req.scene = getShareType();
                // 调用api接口，发送数据到微信
                api.sendReq(req);
            }
        }
    }

    /**
     * 微信图片分享
     *
     * @param activity    调起分享的activity
     * @param shareParams 分享内容
     */
    @Override
    public void shareImage(final Activity activity, final GAShareParams shareParams) {
        // Building the image and thumbnail bytes runs on a ThreadUtils CPU thread. The api.sendReq
        // call is posted back to the activity's UI thread.
        ThreadUtils.executeByCpu(new ThreadUtils.SimpleTask<String>() {
            @Override
            public String doInBackground() throws Throwable {
                String result = null;
                // A media type of -1 means no image was supplied. The -4 report is then made from
                // the worker thread.
                if (shareParams.getObjMediaType() == GAShareParams.MEDIA_NONE) {
                    Log.e("giant", "WeChat image sharing pictures can not be empty");
                    marsShareSendMessage(-4, actionType, "image不能为空");
                } else {

                    final WXMediaMessage msg = new WXMediaMessage();

                    if (!TextUtils.isEmpty(shareParams.getTitle())) {
                        msg.title = shareParams.getTitle();
                    }

                    if (!TextUtils.isEmpty(shareParams.getText())) {
                        msg.description = shareParams.getText();
                    }

                    // Media type 2 sets a file path; any other type is converted to bytes (see
                    // buildWXImageObject).
                    final WXImageObject imgObj = buildWXImageObject(shareParams);

                    // If checkImageArgs fails, mediaObject stays unset and checkMsgArgs alone
                    // decides whether anything is sent.
                    if (WXUtils.checkImageArgs(imgObj)) {
                        msg.mediaObject = imgObj;
                    }

                    // The thumbnail is built with WXUtils.buildThumbData's own limits, separate
                    // from the full image limits above.
                    msg.thumbData = WXUtils.buildThumbData(shareParams);

                    if (WXUtils.checkMsgArgs(msg)) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = buildTransaction("img");
                                req.message = msg;
                                req.scene = getShareType();
                                // 调用api接口，发送数据到微信
                                api.sendReq(req);
                            }
                        };
                        activity.runOnUiThread(runnable);
                        // The result is "ok" only when a send was posted. Otherwise null reaches
                        // onSuccess and is logged as "result=null".
                        result = "ok";
                    }
                }
                return result;
            }

            @Override
            public void onSuccess(String result) {
                this.cancel();
                GiantSDKLog.getInstance().d("result=" + result);
            }
        });
    }

    /**
     * 微信网页分享
     * 网页分享，targetUrl为网页地址。<br/>
     * title为分享标题，text为分享纯文本内容。
     *
     * @param activity    调起分享的activity
     * @param shareParams 分享内容
     */
    @Override
    public void shareWebPage(final Activity activity, final GAShareParams shareParams) {
        ThreadUtils.executeByCpu(new ThreadUtils.SimpleTask<Void>() {
            @Override
            public Void doInBackground() throws Throwable {
                // An empty target url reports -4 and sends nothing.
                if (TextUtils.isEmpty(shareParams.getTargetUrl())) {
                    Log.e("giant", "WeChat webPage sharing url can not be empty");
                    marsShareSendMessage(-4, actionType, "targetUrl不能为空");
                } else {

                    WXWebpageObject webpageObject = new WXWebpageObject();
                    webpageObject.webpageUrl = shareParams.getTargetUrl();
                    // The constructor attaches the web page object, so no separate mediaObject
                    // assignment is needed.
                    final WXMediaMessage msg = new WXMediaMessage(webpageObject);

                    if (!TextUtils.isEmpty(shareParams.getTitle())) {
                        msg.title = shareParams.getTitle();
                    } else {
                        // The title is forced to an empty string rather than left unset when none
                        // is given.
                        msg.title = "";
                    }

                    if (!TextUtils.isEmpty(shareParams.getText())) {
                        msg.description = shareParams.getText();
                    }

                    msg.thumbData = WXUtils.buildThumbData(shareParams);

                    if (WXUtils.checkMsgArgs(msg)) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = buildTransaction("webpage");
                                req.message = msg;
                                req.scene = getShareType();
                                // 调用api接口，发送数据到微信
                                api.sendReq(req);
                            }
                        };
                        activity.runOnUiThread(runnable);
                    }
                }
                return null;
            }

            @Override
            public void onSuccess(Void result) {
                this.cancel();
                GiantSDKLog.getInstance().d("ok");
            }
        });
    }

    /**
     * 微信音乐分享
     * 音乐分享，targetUrl为音乐的网络链接。<br/>
     * title为分享标题，text为分享纯文本内容。
     *
     * @param activity    调起分享的activity
     * @param shareParams 分享内容
     */
    @Override
    public void shareAudio(final Activity activity, final GAShareParams shareParams) {
        ThreadUtils.executeByCpu(new ThreadUtils.SimpleTask<Void>() {
            @Override
            public Void doInBackground() throws Throwable {
                // Unlike the web page share, an empty url here is only logged; no -4 is reported
                // to the caller.
                if (TextUtils.isEmpty(shareParams.getTargetUrl())) {
                    Log.e("giant", "WeChat audio sharing url can not be empty");
                } else {
                    WXMusicObject musicObject = new WXMusicObject();
                    musicObject.musicUrl = shareParams.getTargetUrl();
                    final WXMediaMessage msg = new WXMediaMessage(musicObject);
                    // The music object is attached by the constructor and assigned again here;
                    // both refer to the same object.
                    msg.mediaObject = musicObject;

                    if (!TextUtils.isEmpty(shareParams.getTitle())) {
                        msg.title = shareParams.getTitle();
                    }

                    if (!TextUtils.isEmpty(shareParams.getText())) {
                        msg.description = shareParams.getText();
                    }

                    msg.thumbData = WXUtils.buildThumbData(shareParams);

                    if (WXUtils.checkMsgArgs(msg)) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                // Each share kind uses its own transaction prefix ("text", "img",
                                // "webpage", "music", "video").
                                req.transaction = buildTransaction("music");
                                req.message = msg;
                                req.scene = getShareType();
                                // 调用api接口，发送数据到微信
                                api.sendReq(req);
                            }
                        };
                        activity.runOnUiThread(runnable);
                    }
                }
                return null;
            }

            @Override
            public void onSuccess(Void result) {
                this.cancel();
                GiantSDKLog.getInstance().d("ok");
            }
        });
    }

    /**
     * 微信视频分享
     *
     * @param activity    调起分享的activity
     * @param shareParams 分享内容
     */
    @Override
    public void shareVideo(final Activity activity, final GAShareParams shareParams) {
        ThreadUtils.executeByCpu(new ThreadUtils.SimpleTask<Void>() {
            @Override
            public Void doInBackground() throws Throwable {
                // As with audio, an empty url is only logged and no callback message is sent.
                if (TextUtils.isEmpty(shareParams.getTargetUrl())) {
                    Log.e("giant", "WeChat video sharing url can not be empty");
                } else {
                    WXVideoObject videoObject = new WXVideoObject();
                    videoObject.videoUrl = shareParams.getTargetUrl();
                    final WXMediaMessage msg = new WXMediaMessage(videoObject);

                    if (!TextUtils.isEmpty(shareParams.getTitle())) {
                        msg.title = shareParams.getTitle();
                    }

                    if (!TextUtils.isEmpty(shareParams.getText())) {
                        msg.description = shareParams.getText();
                    }

                    msg.thumbData = WXUtils.buildThumbData(shareParams);

                    if (WXUtils.checkMsgArgs(msg)) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = buildTransaction("video");
                                req.message = msg;
                                req.scene = getShareType();
                                // 调用api接口，发送数据到微信
                                api.sendReq(req);
                            }
                        };
                        activity.runOnUiThread(runnable);
                    }
                }
                return null;
            }

            @Override
            public void onSuccess(Void result) {
                this.cancel();
                GiantSDKLog.getInstance().d("ok");
            }
        });
    }

    /**
     * 微信小程序分享
     *
     * @param activity    调起分享的activity
     * @param shareParams 分享内容
     */
    @Override
    public void shareApp(final Activity activity, final GAShareParams shareParams) {
        // All three extras, wx_mini_app_id, wx_mini_app_path and wx_mini_app_webpage, must be
        // non-empty; otherwise only a log line is written. Each value is cast to String, so a
        // non-String value in the map throws ClassCastException here.
        if (TextUtils.isEmpty((String) shareParams.getExtraMap().get("wx_mini_app_id")) ||
                TextUtils.isEmpty((String) shareParams.getExtraMap().get("wx_mini_app_path")) ||
                TextUtils.isEmpty((String) shareParams.getExtraMap().get("wx_mini_app_webpage"))) {
            Log.e("giant", "WeChat mini app sharing mini_app_id or mini_app_path and mini_app_webpage can not be empty");
        } else {
            WXMiniProgramObject wxMiniProgramObject = new WXMiniProgramObject();
            wxMiniProgramObject.webpageUrl = (String) shareParams.getExtraMap().get("wx_mini_app_webpage"); //兼容低版本的网页链接
            wxMiniProgramObject.userName = (String) shareParams.getExtraMap().get("wx_mini_app_id");        //小程序原始id
            wxMiniProgramObject.path = (String) shareParams.getExtraMap().get("wx_mini_app_path");          //小程序页面路径；
            final WXMediaMessage msg = new WXMediaMessage(wxMiniProgramObject);

            if (!TextUtils.isEmpty(shareParams.getTitle())) {
                msg.title = shareParams.getTitle();
            }

            if (!TextUtils.isEmpty(shareParams.getText())) {
                msg.description = shareParams.getText();
            }

            // The thumbnail comes from the same shareParams image as in the other share types.
            msg.thumbData = WXUtils.buildThumbData(shareParams);

            // The message is built on the calling thread; only the send is posted to the UI
            // thread.
            if (WXUtils.checkMsgArgs(msg)) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // This reuses the "webpage" prefix, so mini program and web page
                        // transactions share the same prefix.
                        req.transaction = buildTransaction("webpage");
                        req.message = msg;
                        // The scene is fixed at WXSceneSession here instead of coming from
                        // getShareType, so the subclass's target scene does not apply to mini
                        // program shares.
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        // 调用api接口，发送数据到微信
                        api.sendReq(req);
                    }
                };
                activity.runOnUiThread(runnable);
            }
        }
    }

    /**
     * With null shareParams, an empty WXImageObject is returned. Media type 2 uses
     * getFile().getPath(). Other types are converted to bytes by WXUtils.buildThumbData, using
     * IMAGE_MAX, IMAGE_WIDTH and IMAGE_HEIGHT with false as the last argument.
     */
    protected WXImageObject buildWXImageObject(GAShareParams shareParams) {
        final WXImageObject imgObj = new WXImageObject();

        if (shareParams != null) {
            // 媒体类型 2 时直接使用文件路径
            if (shareParams.getObjMediaType() == GAShareParams.MEDIA_FILE) {
                imgObj.setImagePath(shareParams.getFile().getPath());
            } else {
                imgObj.imageData = WXUtils.buildThumbData(shareParams, IMAGE_MAX, IMAGE_WIDTH, IMAGE_HEIGHT, false);
            }
        }
        return imgObj;
    }

    /**
     * 分享目标场景，用作 req.scene
     */
    abstract int getShareType();

    @Override
    public void onDestroy() {
        // The base class cleanup runs first; then the WeChat client is detached.
        super.onDestroy();
        // api stays null if no login or share ran, or if creating the client threw, so the null
        // check is needed before calling detach.
        if (null != api) {
            api.detach();
        }
    }
}
