/*
 * Drives WeChat and QQ login buttons and WeChat sharing through MShareSDK under Robolectric,
 * checking the outcome through toasts, game.waitFor and game.messages. WeChat's side is played by
 * the helpers: installWeChat registers a package signed with the SDK's expected signature,
 * sentToWeChat polls for the intent a share started and decodes its request, and reply builds a
 * response intent and hands it to WXEntryActivity. A test calls doShare or clicks a login button
 * first, then feeds replies, so each reply meets a pending request.
 */
package com.evvenia.gup.sharesdk.wx;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.ui.AccountSwitchActivity;
import com.evvenia.gup.ui.MainGiantActivity;
import com.galbevel.gamesdk.wxapi.WXEntryActivity;
import com.quadania.mobileappsdk.TestGame;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareLoginTest extends TestGame.WithSignIn {

    @Before
    public void setUp() {
        // Runs before every test so the login buttons clicked below see login ways 3 and 4
        // configured.
        IZTLibBase.getUserInfo().set("config.login_ways", "3,4");
    }

    /**
     * Builds and fully sets up the screen, finds the view from its resource name through
     * ResourceUtil, clicks it, then idles so that work posted by the click runs before the caller
     * asserts.
     */
    private static Activity click(Class<? extends Activity> screen, String id) {
        Activity a = Robolectric.buildActivity(screen).setup().get();
        a.findViewById(ResourceUtil.getId(a, id)).performClick();
        TestGame.idle();
        return a;
    }

    /** Delivers a reply to the entry screen as WeChat sends it; returns whether the screen closed. */
    private static boolean reply(BaseResp resp) throws Exception {
        Bundle b = new Bundle();
        // The response writes its own fields into the bundle, and the extras below are added next
        // to them on the same intent.
        resp.toBundle(b);
        String content = "weixin://sendresp";
        int ver = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", ver)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, ver, "com.tencent.mm"));
        Activity a = Robolectric.buildActivity(WXEntryActivity.class, i).setup().get();
        TestGame.idle();
        // A false result means the entry screen stayed open; wxTypeSkipRules relies on this to
        // tell which replies the screen handles.
        return a.isFinishing();
    }

    private static SendAuth.Resp auth(int err, String code) {
        SendAuth.Resp r = new SendAuth.Resp();
        r.errCode = err;
        // An error text is set only on failure, for example "授权失败" followed by the error code;
        // weChatAuthDeniedAndCancelled expects exactly this text as the toast.
        r.errStr = err == 0 ? null : "授权失败" + err;
        r.code = code;
        return r;
    }

    private static SendMessageToWX.Resp shared(int err) {
        SendMessageToWX.Resp r = new SendMessageToWX.Resp();
        r.errCode = err;
        return r;
    }

    /** Makes the WeChat app (its package with WeChat's signature) present on the device. */
    private static void installWeChat() throws Exception {
        // The signature is read by reflection from the SDK's private static field, so the
        // registered package carries whatever signature the SDK compares against.
        Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.tencent.mm";
        pi.signatures = new Signature[]{new Signature((String) f.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
    }

    /** The share request that reached WeChat (its entry screen was started with it). */
    private static SendMessageToWX.Req sentToWeChat() throws Exception {
        // Polls with a ten-second deadline, idling and sleeping 10 ms per pass; the assert fails
        // the test once the deadline passes with nothing started.
        long end = System.currentTimeMillis() + 10000;
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null) {
            assertTrue(System.currentTimeMillis() < end);
            TestGame.idle();
            Thread.sleep(10);
        }
        // The started intent has to target WeChat's package; its extras are decoded back into a
        // request with fromBundle so scene and message can be checked.
        assertEquals("com.tencent.mm", i.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(i.getExtras());
        return req;
    }

    private int share(int action, GAShareParams p, int type) {
        // Returns the error code of the message the game receives for that action, and blocks
        // until it arrives.
        MShareSDK.getInstance().doShare(game.activity, action, p, type);
        return game.waitFor(action).errcode;
    }

    private static GAShareParams params(String title, String text, String url) {
        GAShareParams p = new GAShareParams();
        p.setTitle(title);
        p.setText(text);
        p.setTargetUrl(url);
        return p;
    }

    @Test
    public void weChatLoginNotInstalledShowsToastOnBothScreens() {
        click(MainGiantActivity.class, "evvenia_gup_login_by_phone");
        assertEquals("您尚未安装微信应用，无法登录", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(AccountSwitchActivity.class, "evvenia_gup_login_by_visitor_switch");
        assertEquals("您尚未安装微信应用，无法登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatAuthReplyLogsIn() throws Exception {
        click(MainGiantActivity.class, "evvenia_gup_login_by_phone");
        // A successful auth reply closes the entry screen and yields login message 1 with error
        // code 0.
        assertTrue(reply(auth(BaseResp.ErrCode.ERR_OK, "wxcode1")));
        assertEquals(0, game.waitFor(1).errcode);
        assertTrue(game.sdk.isLogined());
    }

    @Test
    public void weChatAuthDeniedAndCancelled() throws Exception {
        click(MainGiantActivity.class, "evvenia_gup_login_by_phone");
        // A denied auth shows its error text as a toast; a cancelled auth also closes the screen,
        // and neither reply sends the game a message or logs in.
        assertTrue(reply(auth(BaseResp.ErrCode.ERR_AUTH_DENIED, null)));
        assertEquals("授权失败" + BaseResp.ErrCode.ERR_AUTH_DENIED, ShadowToast.getTextOfLatestToast());
        assertTrue(reply(auth(BaseResp.ErrCode.ERR_USER_CANCEL, null)));
        assertTrue(game.messages.isEmpty());
        assertFalse(game.sdk.isLogined());
    }

    @Test
    public void wxTypeSkipRules() throws Exception {
        click(MainGiantActivity.class, "evvenia_gup_login_by_phone");
        // WeChat is not installed in this test, so this share is only meant to leave a pending
        // share before the replies below.
        MShareSDK.getInstance().doShare(game.activity, GAShareType.ACTION_WX_SHARE, params("t", "x", null),
                GAShareType.GAShareTypeText);
        // With config.wx.type 3 the screen stays open for both an auth and a share reply; with 1
        // it closes only for the share reply, and with 2 only for the auth reply, which then logs
        // in.
        IZTLibBase.getUserInfo().set("config.wx.type", "3");
        assertFalse(reply(auth(BaseResp.ErrCode.ERR_OK, "wxcode3")));
        assertFalse(reply(shared(BaseResp.ErrCode.ERR_OK)));
        IZTLibBase.getUserInfo().set("config.wx.type", "1");
        assertFalse(reply(auth(BaseResp.ErrCode.ERR_OK, "wxcode1")));
        assertTrue(reply(shared(BaseResp.ErrCode.ERR_OK)));
        IZTLibBase.getUserInfo().set("config.wx.type", "2");
        assertFalse(reply(shared(BaseResp.ErrCode.ERR_OK)));
        // Across those five replies the game has received only one message, and it is for the
        // WeChat share action.
        assertEquals(1, game.messages.size());
        assertEquals(GAShareType.ACTION_WX_SHARE, game.messages.get(0).what);
        assertTrue(reply(auth(BaseResp.ErrCode.ERR_OK, "wxcode2")));
        assertEquals(0, game.waitFor(1).errcode);
    }

    @Test
    public void qqLoginFromBothScreens() {
        click(MainGiantActivity.class, "evvenia_gup_login_by_visitor");
        assertEquals(0, game.waitFor(1).errcode);
        assertTrue(game.sdk.isLogined());
        click(AccountSwitchActivity.class, "evvenia_gup_login_by_passport_switch");
        assertEquals(0, game.waitFor(1).errcode);
    }

    @Test
    public void weChatShareNotInstalledShowsToast() {
        MShareSDK.getInstance().doShare(game.activity, GAShareType.ACTION_WX_SHARE, params("t", "x", null),
                GAShareType.GAShareTypeText);
        // The not-installed check posts its toast, so the looper is idled before the toast is
        // read.
        TestGame.idle();
        assertEquals("您尚未安装微信应用，无法分享", ShadowToast.getTextOfLatestToast());
        assertTrue(game.messages.isEmpty());
    }

    @Test
    public void weChatShareMissingArgumentsAndUnsupportedType() throws Exception {
        installWeChat();
        int friends = GAShareType.ACTION_WX_SHARE, moments = GAShareType.ACTION_WXMOMENTS_SHARE;
        // Each case fails with -4 before anything is sent: a text share without a title, a moments
        // web page without a URL, an image share without a bitmap, the unknown type 9, and a QQ
        // action given to the WeChat path.
        assertEquals(-4, share(friends, params(null, "x", null), GAShareType.GAShareTypeText));
        assertEquals(-4, share(moments, params("t", "x", null), GAShareType.GAShareTypeWebPage));
        assertEquals(-4, share(friends, params("t", "x", null), GAShareType.GAShareTypeImage));
        assertEquals(-4, share(moments, params("t", "x", null), 9));
        assertEquals(-4, share(GAShareType.ACTION_QQ_SHARE, params("t", "x", null), GAShareType.GAShareTypeText));
    }

    @Test
    public void weChatShareRepliesReachTheGame() throws Exception {
        installWeChat();
        int friends = GAShareType.ACTION_WX_SHARE, moments = GAShareType.ACTION_WXMOMENTS_SHARE;
        MShareSDK.getInstance().doShare(game.activity, friends, params("t", "x", null), GAShareType.GAShareTypeText);
        // Scene 0 is a share to a friend chat; the moments action sends scene 1, as the image
        // share below shows.
        assertEquals(0, sentToWeChat().scene);
        assertTrue(reply(shared(BaseResp.ErrCode.ERR_OK)));
        assertEquals(0, game.waitFor(friends).errcode);
        GAShareParams image = params("t", "x", "https://game.example/s");
        // A 1200 by 1600 bitmap is shared as an image; the request carries an image object and a
        // thumbnail built from the bitmap.
        image.setBitmap(Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888));
        MShareSDK.getInstance().doShare(game.activity, moments, image, GAShareType.GAShareTypeImage);
        SendMessageToWX.Req req = sentToWeChat();
        assertEquals(1, req.scene);
        assertTrue(req.message.mediaObject instanceof WXImageObject);
        assertNotNull(req.message.thumbData);
        assertTrue(reply(shared(BaseResp.ErrCode.ERR_USER_CANCEL)));
        // Replies map to game codes: success to 0, user cancel to -1 and send failure to -4.
        assertEquals(-1, game.waitFor(moments).errcode);
        MShareSDK.getInstance().doShare(game.activity, moments, image, GAShareType.GAShareTypeWebPage);
        assertEquals("https://game.example/s", ((WXWebpageObject) sentToWeChat().message.mediaObject).webpageUrl);
        assertTrue(reply(shared(BaseResp.ErrCode.ERR_SENT_FAILED)));
        assertEquals(-4, game.waitFor(moments).errcode);
    }

    @Test
    public void wxUtilsChecksFollowWeChatLimits() {
        WXTextObject text = new WXTextObject();
        text.text = "x";
        WXMediaMessage msg = new WXMediaMessage(text);
        assertTrue(WXUtils.checkMsgArgs(msg));
        // A title one character over TITLE_LENGTH_LIMIT fails the check, and so do a thumbnail one
        // byte over THUMB_LENGTH_LIMIT, a message with no media object and an image object with no
        // data.
        msg.title = new String(new char[WXMediaMessage.TITLE_LENGTH_LIMIT + 1]);
        assertFalse(WXUtils.checkMsgArgs(msg));
        msg.title = null;
        msg.thumbData = new byte[WXMediaMessage.THUMB_LENGTH_LIMIT + 1];
        assertFalse(WXUtils.checkMsgArgs(msg));
        assertFalse(WXUtils.checkMsgArgs(new WXMediaMessage()));
        assertFalse(WXUtils.checkImageArgs(new WXImageObject()));

        GAShareParams p = new GAShareParams();
        // A 2000 by 2000 bitmap still gives a thumbnail no larger than THUMB_LENGTH_LIMIT, so
        // buildThumbData shrinks it to fit.
        p.setBitmap(Bitmap.createBitmap(2000, 2000, Bitmap.Config.ARGB_8888));
        byte[] thumb = WXUtils.buildThumbData(p);
        assertNotNull(thumb);
        assertTrue(thumb.length <= WXMediaMessage.THUMB_LENGTH_LIMIT);
        // The five-argument overload with the values shown yields data that the image-object check
        // accepts.
        assertTrue(WXUtils.checkImageArgs(new WXImageObject(WXUtils.buildThumbData(p, 10485760, 600, 800, false))));
    }
}
