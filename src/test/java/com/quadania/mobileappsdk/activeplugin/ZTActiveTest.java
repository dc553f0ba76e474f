package com.quadania.mobileappsdk.activeplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.galbevel.stubs.ActivationStandIn;
import com.galbevel.stubs.StubServer;
import com.quadania.mobileappsdk.TestGame;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.sun.net.httpserver.Headers;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/** The activation plugin as the game drives it, against the activation stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ZTActiveTest {
    private static final String HOST_KEY = "config.ip." + ZTActiveConstants.NEEDACTIVEURIHOST;
    private final ActivationStandIn service = new ActivationStandIn();
    private TestGame game;
    private ZTActive active;

    @Before
    public void setUp() throws Exception {
        game = TestGame.start();
        // init runs the plugins on a worker: wait until ZTActive holds the game's activity
        Field ctx = ZTActive.class.getDeclaredField("mContext");
        ctx.setAccessible(true);
        for (int i = 0; i < 1000 && ctx.get(null) != game.activity; i++) {
            Thread.sleep(10);
        }
        assertTrue(ctx.get(null) == game.activity);
        IZTLibBase.getUserInfo().set(HOST_KEY, service.start());
        active = ZTActive.getInstance();
    }

    @After
    public void tearDown() {
        service.stop();
    }

    @Test
    public void checkAnswersNotActivated() throws Exception {
        active.checkActived("u1", "1", "acc1");
        ZTMessage msg = game.waitFor(48);
        assertEquals(1, msg.errcode);
        JSONObject reply = msg.getJson_obj();
        assertEquals("0", reply.getString("code"));
        assertEquals("u1", new JSONObject(reply.getString("info")).getString("uid"));
    }

    @Test
    public void screenSubmitsCodeAndShowsRefusal() throws Exception {
        ZTActiveView view = openScreen();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, view.getRequestedOrientation());
        assertEquals(View.VISIBLE, view(view, "evvenia_activeplugin_btn_get_active_code").getVisibility());

        click(view, "evvenia_activeplugin_btn_active_submit");
        assertEquals("激活码不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());

        active.checkActived("u1", "1", "acc1");
        game.waitFor(48);
        ((EditText) view(view, "evvenia_activeplugin_et_active_code")).setText(" AB12 ");
        click(view, "evvenia_activeplugin_btn_active_submit");
        waitToast("激活码AB12无效");
        // the blank code sent nothing: only its own toast and the refusal were shown
        assertEquals(2, ShadowToast.shownToastCount());
        for (TestGame.Received r : game.messages) {
            assertTrue(r.what != 49);
        }
        assertFalse(view.isFinishing());
    }

    @Test
    public void closeIconBackAndCloseActiveView() {
        ZTActiveView view = openScreen();
        click(view, "evvenia_activeplugin_iv_quadania_act_close");
        assertEquals(0, game.waitFor(50).errcode);
        assertFalse(view.isFinishing());
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(view.isFinishing());
        active.closeActiveView();
        assertTrue(view.isFinishing());
    }

    @Test
    public void getCodeWithoutUrlOnlyLogs() {
        ZTActive.get_active_url = "";
        ZTActiveView view = openScreen();
        click(view, "evvenia_activeplugin_btn_get_active_code");
        assertNull(shadowOf(game.activity).getNextStartedActivity());
        assertNull(shadowOf(view).getNextStartedActivity());
        assertEquals(ZTActiveConstants.QUADANIA_ACTIVE_URL_EMPTY, ShadowLog.getLogsForTag("ztactive").get(0).msg);
    }

    @Test
    public void unreachableServiceToasts() throws Exception {
        service.stop();
        active.checkActived("u1", "1", "acc1");
        waitToast(ZTActiveConstants.FailContentNull);

        // a gateway that answers with pages instead of the service's JSON
        StubServer gateway = new StubServer() {
            @Override
            protected Answer answer(String path, Map<String, String> form, Headers headers) {
                boolean check = path.endsWith("is-activated");
                return new Answer(check ? 200 : 502, "<html><body>" + path + " 网关错误 " + form.keySet() + "</body></html>");
            }
        };
        IZTLibBase.getUserInfo().set(HOST_KEY, gateway.start());
        try {
            active.checkActived("u1", "1", "acc1");
            waitToast(ZTActiveConstants.SuccessJSONException);
            active.doActive("AB12");
            waitToast("网络异常，请稍后重试(10001)");
        } finally {
            gateway.stop();
        }
        for (TestGame.Received r : game.messages) {
            assertTrue(r.what != 48 && r.what != 49);
        }
    }

    @Test
    public void toastInfoRules() throws Exception {
        Method m = ZTActive.class.getDeclaredMethod("getToastInfo", String.class, int.class);
        m.setAccessible(true);
        assertEquals("超时(10001)", m.invoke(active, "超时", -1));
        assertEquals("网络异常，请稍后重试(10502)", m.invoke(active, null, 502));
        assertEquals("网络异常，请稍后重试(10500)", m.invoke(active, new String(new char[51]).replace('\0', 'x'), 500));
        assertEquals("账号已封禁(20003)", m.invoke(active, "账号已封禁(20003)", 403));
    }

    private ZTActiveView openScreen() {
        active.showActiveView();
        Intent intent = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(ZTActiveView.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ZTActiveView.class, intent).setup().get();
    }

    private static View view(ZTActiveView view, String name) {
        return view.findViewById(ResourceUtil.getId(view, name));
    }

    private static void click(ZTActiveView view, String name) {
        view(view, name).performClick();
        TestGame.idle();
    }

    private static void waitToast(String text) throws InterruptedException {
        for (int i = 0; i < 1000 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            TestGame.idle();
            Thread.sleep(10);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
