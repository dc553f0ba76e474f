package com.quadania.mobileappsdk;

import com.evvenia.gup.ZTLibGiant;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.sdk.ipswitch.ZTDomainSwitch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initCreatesAdapterLoadsSettingsStartsPluginsAndDeliversMessages() throws Exception {
        TestGame game = TestGame.start();
        assertTrue(IZTLibBase.getInstance() instanceof ZTLibGiant);
        assertEquals("2,0,1,3,4", IZTLibBase.getUserInfo().get("config.login_ways"));
        assertEquals(TestGame.GAME_ID, IZTLibBase.getUserInfo().get("game_id"));
        long end = System.currentTimeMillis() + 10000;
        while (!(logged("GADCSDKApi", "registerSDK gameId:" + TestGame.GAME_ID)
                && logged("PluginUtils", "activeplugin init") && logged("GiantSDK", "doPlugin onSuccess"))) {
            assertTrue("plugins not started", System.currentTimeMillis() < end);
            TestGame.idle();
            Thread.sleep(10);
        }
        ZTLibGiant.sendGiantMessage(7, "hello");
        ZTMessage m = game.waitFor(1);
        assertEquals(7, m.errcode);
        assertEquals("hello", m.get("error"));
    }

    @Test
    public void platformIsChannelIdUpToOneBillionElseOne() {
        TestGame.start();
        IZTLibBase sdk = IZTLibBase.getInstance();
        // the edge, just above it, and an id that is no number
        String[] ids = {"1000000000", "1000000001", "x"};
        int[] want = {1000000000, 1, 1};
        for (int i = 0; i < ids.length; i++) {
            IZTLibBase.getUserInfo().set("config.channel_id", ids[i]);
            assertEquals(ids[i], want[i], sdk.getPlatform());
        }
    }

    @Test
    public void payWithMissingFieldSendsPayFailure() throws Exception {
        TestGame game = TestGame.start();
        ZTPayInfo info = new ZTPayInfo();
        info.setJsonExtra(new JSONObject().put("appid", "1001").put("pid", "p1"));
        IZTLibBase.getInstance().payQuadaNia(info);
        assertEquals(-1, game.waitFor(3).errcode);
    }

    @Test
    public void domainSwitchOnAndOff() {
        TestGame.start();
        String host = "api.activation.example";
        assertEquals("", ZTDomainSwitch.getInstance().getRequestIP(host));
        IZTLibBase.getUserInfo().set("config.ip." + host, "127.0.0.1:8443");
        assertEquals("127.0.0.1:8443", ZTDomainSwitch.getInstance().getRequestIP(host));
        IZTLibBase.getUserInfo().set("config.ip." + host, "");
        assertEquals("", ZTDomainSwitch.getInstance().getRequestIP(host));
    }
}
