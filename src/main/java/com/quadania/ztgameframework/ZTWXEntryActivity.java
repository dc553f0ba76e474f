/*
 * Receives WeChat OpenSDK callbacks for login and sharing, reports each result through MPlatform,
 * then closes itself. onCreate looks up the MPlatformWX platform object, and initWXApi builds and
 * registers an IWXAPI with an AppID chosen by that platform's callback type. initWXApi then hands
 * the launching intent to the API, which calls back onReq or onResp on this activity. onNewIntent
 * passes later intents to the same API instance. onResp reads config.wx.type to decide what to
 * skip: 3 skips every response, 1 skips login results and 2 skips share results.
 */
package com.quadania.ztgameframework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.evvenia.gup.sharesdk.controller.MPlatformReflect;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sharesdk.GAShareType;

import org.json.JSONObject;

public class ZTWXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created only in initWXApi; it stays null if that setup throws, and onNewIntent then ignores
     * new intents.
     */
    private IWXAPI mIWXAPI;
    // 当前平台
    protected MPlatform mPlatform;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GiantSDKLog.getInstance().d("ZTWXEntryActivity  onCreate");
        // 初始化当前平台
        mPlatform = MPlatformReflect.getMPlatform("MPlatformWX");
        // The null check keeps one API instance per activity object.
        if (mIWXAPI == null)
            initWXApi();
    }

    /**
     * 初始化
     */
    public void initWXApi() {
        // Any failure here, such as a null platform or a missing AppID, is only logged and leaves
        // mIWXAPI null.
        try {
            String wxappid = "";
            // 回调类型0使用分享用的AppID
            if (mPlatform.mCallbackType == 0) {
                wxappid = mPlatform.getMarsPlatform("MAppID_Share");
            } else {
                wxappid = mPlatform.getMarsPlatform("MAppID");
            }
            // The API is created with the share SDK's context, not this activity, and is
            // registered under the same AppID before it parses the intent.
            mIWXAPI = WXAPIFactory.createWXAPI(MShareSDK.getInstance()
                    .getContext(), wxappid);
            mIWXAPI.registerApp(wxappid);
            mIWXAPI.handleIntent(getIntent(), this);
        } catch (Exception e) {
            GiantSDKLog.getInstance().d("ZTWXEntryActivity  onCreate" + e.getMessage());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GiantSDKLog.getInstance().d("ZTWXEntryActivity onNewIntent");
        // Storing the new intent means later getIntent calls return it instead of the launching
        // one.
        setIntent(intent);
        if (mIWXAPI != null) {
            mIWXAPI.handleIntent(intent, this);
        }
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法,启动微信客户端后，点击左上角返回或回到平台的时候进来
    @Override
    public void onResp(BaseResp baseResp) {
        GiantSDKLog.getInstance().d("ZTWXEntryActivity  onResp" + baseResp.errCode
                + "---" + baseResp.errStr);

        // The empty default means an unset or unreadable config matches no skip type, so every
        // result is reported.
        String type = "";
        try {
            type = IZTLibBase.getUserInfo().get("config.wx.type");
        } catch (Exception e) {
        }

        //类型3：直接跳过跳转操作
        if("3".equals(type)){
            // Returning here also bypasses the finish call at the end, as do the other early
            // returns below.
            return;
        }

        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // 类型1直接返回，认为微信调用跳转
            if ("1".equals(type)) {
                return;
            }
            //载的是登录，这里的onResp需要对应解析
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    // auth denied
                    mPlatform.sendErrorMsg(-2, baseResp.errStr);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    // sent cancelled
                    mPlatform.sendCancelMsg();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    // Only a SENDAUTH response reaches this case, so the cast exposes the
                    // authorization code, which is sent as JSON such as {"code":"abc"}.
                    SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                    String code = authResp.code;

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code", code);
                    } catch (Exception e) {
                    }

                    mPlatform.sendSuccessMsg(jsonObject.toString());
                    break;
                default:
                    // 未知错误,还是统一返回失败
                    mPlatform.sendErrorMsg(-2, baseResp.errStr);
                    break;
            }
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            // 类型2直接返回，认为微信调用跳转
            if ("2".equals(type)) {
                return;
            }
            // 如果发送的是分享就调用分享的方法处理
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    // sent failed
                    if (MPlatform.actionType == GAShareType.ACTION_WX_SHARE) {
                        MPlatform.marsShareSendMessage(-4,
                                GAShareType.ACTION_WX_SHARE, "微信分享失败");
                    } else {
                        MPlatform.marsShareSendMessage(-4,
                                GAShareType.ACTION_WXMOMENTS_SHARE, "微信朋友圈分享失败");
                    }
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    // sent cancelled
                    if (MPlatform.actionType == GAShareType.ACTION_WX_SHARE) {
                        MPlatform.marsShareSendMessage(-1,
                                GAShareType.ACTION_WX_SHARE, "取消微信分享");
                    } else {
                        MPlatform.marsShareSendMessage(-1,
                                GAShareType.ACTION_WXMOMENTS_SHARE, "取消微信朋友圈分享");
                    }
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    if (MPlatform.actionType == GAShareType.ACTION_WX_SHARE) {
                        MPlatform.marsShareSendMessage(0,
                                GAShareType.ACTION_WX_SHARE, "微信分享成功");
                    } else {
                        MPlatform.marsShareSendMessage(0,
                                GAShareType.ACTION_WXMOMENTS_SHARE, "微信朋友圈分享成功");
                    }
                    break;
                default:
                    // 未知错误,还是统一返回失败
                    if (MPlatform.actionType == GAShareType.ACTION_WX_SHARE) {
                        MPlatform.marsShareSendMessage(-4,
                                GAShareType.ACTION_WX_SHARE, "微信分享失败");
                    } else {
                        MPlatform.marsShareSendMessage(-4,
                                GAShareType.ACTION_WXMOMENTS_SHARE, "微信朋友圈分享失败");
                    }
                    break;
            }
        }
        // 关闭当前的资源
        finish();
    }
}
