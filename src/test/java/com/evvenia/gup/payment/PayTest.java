/*
 * Robolectric payment tests: setUp starts TestGame and a local pay-order server and points the
 * SDK's pay host setting at it, and tearDown resets the static PayTask.paid flag and stops the
 * server. `pay` sends a JSON order through payQuadaNia and returns the errcode of the pay message
 * the game receives. Other tests drive the WeChat result screen with built result intents, feed
 * Alipay result maps straight into AliPaySdk's handler, and read the server's WeChat order
 * directly over HTTPS.
 */
package com.evvenia.gup.payment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Handler;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.evvenia.gup.payment.ali.AliPaySdk;
import com.evvenia.gup.payment.api.PayPlatformSdk;
import com.galbevel.gamesdk.wxapi.WXPayEntryActivity;
import com.galbevel.stubs.PayOrderStandIn;
import com.quadania.mobileappsdk.TestGame;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.utils.ParseOrderUtils;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private final PayOrderStandIn server = new PayOrderStandIn();
    private TestGame game;

    @Before
    public void setUp() throws Exception {
        game = TestGame.start();
        // The address returned by server.start() becomes the SDK's pay host setting, so
        // payQuadaNia's order request goes to this server.
        IZTLibBase.getUserInfo().set("config.ip.pay.sdk.example", server.start());
    }

    @After
    public void tearDown() {
        // PayTask.paid is static and survives between tests, so it is cleared here; otherwise a
        // later Alipay test would start as paid.
        PayTask.paid = false;
        server.stop();
    }

    private static JSONObject order(int viewtype) throws Exception {
        // Every field here is fixed except viewtype, which selects the pay path: 1 leads to
        // Alipay's PayTask and 2 leads to WeChat in the tests below.
        return new JSONObject().put("appid", "1001").put("pid", "p1").put("timestamp", "1700000000")
                .put("notify", "https://game.example/notify").put("uid", "u1").put("fee", "6")
                .put("order3rd", "g-1").put("viewtype", viewtype).put("v", "1").put("sign", "s");
    }

    /** The game's pay call; returns the errcode of the pay message. */
    private int pay(JSONObject extra) {
        ZTPayInfo info = new ZTPayInfo();
        info.setJsonExtra(extra);
        // Clearing first makes waitFor(3) return this payment's message rather than one left over
        // from an earlier call.
        game.messages.clear();
        IZTLibBase.getInstance().payQuadaNia(info);
        return game.waitFor(3).errcode;
    }

    @Test
    public void alipayUnpaidUnlessTestSetsPaid() throws Exception {
        // Without PayTask.paid the Alipay path reports 50; after setting it, the same order
        // reports 10.
        assertEquals(50, pay(order(1)));
        PayTask.paid = true;
        assertEquals(10, pay(order(1)));
    }

    @Test
    public void wxPayWithoutWeChatAsksToInstall() throws Exception {
        // The test environment has no WeChat installed, so the WeChat path shows the install toast
        // and reports 50.
        assertEquals(50, pay(order(2)));
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wxPayResultScreenReportsTheCode() {
        // The result screen is given the server's WeChat app id before it is built.
        PayPlatformSdk.getInstance().setAppid(PayOrderStandIn.WX_APPID);
        // Each pair is a WeChat errCode and the errcode the game expects: 0 gives 10, -2 gives 50
        // and -1 gives 20.
        int[][] cases = {{0, 10}, {-2, 50}, {-1, 20}};
        for (int[] c : cases) {
            game.messages.clear();
            // A new result screen is built for each case, each with its own intent.
            Robolectric.buildActivity(WXPayEntryActivity.class, payResult(c[0])).setup();
            assertEquals(c[1], game.waitFor(3).errcode);
        }
    }

    @Test
    public void refusedOrderReachesTheGame() throws Exception {
        // a missing field (-1) is CoreTest.payWithMissingFieldSendsPayFailure
        assertEquals(20, pay(order(1).put("fee", "0")));
    }

    @Test
    public void aliResultStatusMapping() throws Exception {
        AliPaySdk ali = new AliPaySdk(new HashMap<String, String>(), game.activity);
        Field f = AliPaySdk.class.getDeclaredField("mHandler");
        f.setAccessible(true);
        // The handler is private and is read by reflection; a message with what=1 and a result map
        // is the shape it handles as an Alipay result.
        Handler handler = (Handler) f.get(ali);
        String[] status = {"9000", "8000", "6001", "4000"};
        // Statuses map by index: 9000 gives 10, 8000 gives 60, 6001 gives 50 and 4000 gives 20.
        int[] codes = {10, 60, 50, 20};
        for (int i = 0; i < status.length; i++) {
            Map<String, String> result = new HashMap<String, String>();
            result.put("resultStatus", status[i]);
            game.messages.clear();
            handler.sendMessage(Message.obtain(handler, 1, result));
            assertEquals(codes[i], game.waitFor(3).errcode);
        }
        // no Alipay order string: nothing to pay, only the toast
        ali.doPay();
        assertEquals("订单失效，请退出重新尝试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void parseOrderReadsTheStandInsWxOrder() throws Exception {
        // The order is posted straight to the server's order endpoint as a form with viewtype=2,
        // bypassing the SDK.
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://" + server.address()
                + "/api/pay/order").openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(("appid=1001&pid=p1&timestamp=1&notify=n&uid=u1&fee=6&order3rd=g-2&viewtype=2&v=1&sign=s")
                .getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        // The \A delimiter makes Scanner return the whole response body as one token.
        JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        // wxstr is Base64 text (flags 0, the default) that decodes to a key=value string, which
        // ParseOrderUtils turns into a map of exactly 7 entries.
        Map<String, String> order = ParseOrderUtils.parse(new String(Base64.decode(json.getString("wxstr"), 0)));
        assertEquals(PayOrderStandIn.WX_APPID, order.get("appid"));
        // The prepay id is "wx" followed by the order id the server returned in the same response.
        assertEquals("wx" + json.getString("order_id"), order.get("prepayid"));
        assertEquals("Sign=WXPay", order.get("package"));
        assertEquals(7, order.size());
    }

    /** A pay result as WeChat sends it to the pay-result screen. */
    private static Intent payResult(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle b = new Bundle();
        // The PayResp fields go into the bundle, and the extras added below set WeChat's package
        // as the app package and command type 5, which is the form of a pay response.
        resp.toBundle(b);
        String pkg = "com.tencent.mm";
        Intent intent = new Intent().putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", "")
                .putExtra("_mmessage_sdkVersion", 0)
                .putExtra("_mmessage_appPackage", pkg)
                .putExtra("_wxapi_command_type", 5)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a("", 0, pkg));
        return intent;
    }
}
