/*
 * The start: a small game under Robolectric that does only the game's part. Its Activity creates
 * the SDK through IZTLibBase (setActivity, initQuadaNia), forwards its lifecycle, and its listener
 * prints every message. The stand-ins in stubs/server are started and the settings point the
 * service hosts at them. Each game call is printed with what it led to: screens started, toasts
 * and messages. The Unity helpers are called as Unity calls them.
 * Run: mvn -B test -Dtest=GameExample
 */
package com.galbevel.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import com.galbevel.stubs.StubServer;
import com.prirador.callsensor.CallSensorMethod;
import com.quadania.mobileappsdk.activeplugin.ZTActive;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.yangapi.API;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /** Messages the game received, counted to wait for new ones. */
    static final List<String> received = new ArrayList<String>();

    /** The game's screen: its part of the SDK integration. */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            IZTLibBase sdk = IZTLibBase.getInstance();
            sdk.setActivity(this);
            sdk.initQuadaNia("1", "示例游戏", true, new IZTListener() {
                @Override
                public void onFinished(int what, ZTMessage message) {
                    String line = "message " + what + " " + message;
                    received.add(line);
                    System.out.println("  <- " + line);
                }
            });
        }

        @Override
        protected void onResume() {
            super.onResume();
            IZTLibBase.getInstance().onResumeQuadaNia();
        }

        @Override
        protected void onPause() {
            IZTLibBase.getInstance().onPauseQuadaNia();
            super.onPause();
        }

        @Override
        protected void onDestroy() {
            IZTLibBase.getInstance().destroyQuadaNia();
            super.onDestroy();
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            IZTLibBase.getInstance().onActivityResultQuadaNia(requestCode, resultCode, data);
        }
    }

    private int toastsSeen;

    @Test
    public void run() throws Exception {
        System.out.println("== GameExample: a game using the SDK ==");
        final ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class);
        final List<StubServer> servers = new ArrayList<StubServer>();
        try {
            step("init (onCreate: setActivity + initQuadaNia) and onResume", new Runnable() {
                public void run() {
                    game.setup();
                }
            }, 500);
            final IZTLibBase sdk = IZTLibBase.getInstance();
            System.out.println("  adapter " + sdk.getAdapter() + " " + sdk.getChannelSDKVersion()
                    + ", platform " + sdk.getPlatform() + ", debug " + sdk.getDebugMode());
            // the stand-ins, and the settings that point the service hosts at them
            startStandIn(servers, "com.galbevel.stubs.SignInStandIn", "passport.sdk.example");
            startStandIn(servers, "com.galbevel.stubs.PayOrderStandIn", "pay.sdk.example");
            startStandIn(servers, "com.galbevel.stubs.ActivationStandIn", "api.activation.example");

            step("loginQuadaNia(\"1\", \"一区\", false)", new Runnable() {
                public void run() {
                    sdk.loginQuadaNia("1", "一区", false);
                }
            }, 1000);
            System.out.println("  isLogined " + sdk.isLogined() + ", accid "
                    + sdk.getLoginUserInfo().getAccid());
            step("role events: loginOk, createRole, roleLevelUp", new Runnable() {
                public void run() {
                    Map<String, Object> extra = new HashMap<String, Object>();
                    extra.put("vip", "0");
                    sdk.loginOkQuadaNia("r1", "勇者", "1", "1", "一区", extra);
                    sdk.createRoleQuadaNia("r1", "勇者", "1", "1", "一区", null);
                    sdk.roleLevelUpQuadaNia("r1", "勇者", "1", "一区", "2", null);
                    System.out.println("  role " + IZTLibBase.getUserInfo().get("role_name")
                            + " level " + IZTLibBase.getUserInfo().get("role_level"));
                }
            }, 0);
            step("payQuadaNia (Alipay order)", new Runnable() {
                public void run() {
                    sdk.payQuadaNia(payInfo(true));
                }
            }, 5000);
            step("payQuadaNia (order without sign)", new Runnable() {
                public void run() {
                    sdk.payQuadaNia(payInfo(false));
                }
            }, 5000);
            step("activation check (ZTActive.checkActived)", new Runnable() {
                public void run() {
                    ZTActive.getInstance().checkActived("u1", String.valueOf(sdk.getPlatform()), "player1");
                }
            }, 5000);
            step("toolBarQuadaNia / hideToolBar", new Runnable() {
                public void run() {
                    sdk.toolBarQuadaNia();
                    sdk.hideToolBar();
                }
            }, 0);
            step("enterCenterQuadaNia", new Runnable() {
                public void run() {
                    sdk.enterCenterQuadaNia();
                }
            }, 500);
            step("switchAccountQuadaNia", new Runnable() {
                public void run() {
                    sdk.switchAccountQuadaNia();
                }
            }, 500);
            step("Unity: CallSensorMethod.Instance().init(activity), onResume, getMagneticAngle()",
                    new Runnable() {
                        public void run() {
                            CallSensorMethod compass = CallSensorMethod.Instance();
                            System.out.println("  init " + compass.init(game.get()));
                            compass.onResume();
                            System.out.println("  magnetic angle " + compass.getMagneticAngle()
                                    + " (720 = no sensor event yet)");
                            compass.onPause();
                        }
                    }, 0);
            step("Unity: com.quadania.yangapi.API.init(activity)", new Runnable() {
                public void run() {
                    System.out.println("  init " + API.init(game.get()));
                }
            }, 0);
            step("logoutQuadania", new Runnable() {
                public void run() {
                    sdk.logoutQuadania();
                }
            }, 500);
            step("quitQuadaNia", new Runnable() {
                public void run() {
                    sdk.quitQuadaNia();
                }
            }, 500);
            step("onPause / onDestroy", new Runnable() {
                public void run() {
                    game.pause().stop().destroy();
                }
            }, 0);
        } finally {
            for (StubServer s : servers) {
                s.stop();
            }
        }
        System.out.println("== GameExample done ==");
    }

    private static ZTPayInfo payInfo(boolean signed) {
        try {
            JSONObject order = new JSONObject().put("appid", "1001").put("pid", "p1")
                    .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                    .put("notify", "https://game.example/notify").put("uid", "u1").put("fee", "6")
                    .put("order3rd", "game-order-1").put("viewtype", 1).put("v", "1")
                    .put("subject", "60钻石");
            if (signed) {
                order.put("sign", "game-sign");
            }
            ZTPayInfo info = new ZTPayInfo();
            info.setJsonExtra(order);
            return info;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts a stand-in when it exists and points the host's setting at it. */
    private static void startStandIn(List<StubServer> servers, String className, String host) {
        try {
            StubServer server = (StubServer) Class.forName(className).newInstance();
            String address = server.start();
            servers.add(server);
            IZTLibBase.getUserInfo().set("config.ip." + host, address);
            System.out.println("  stand-in " + className + " for " + host + " at " + address);
        } catch (ClassNotFoundException e) {
            System.out.println("  (no stand-in " + className + " yet)");
        } catch (Exception e) {
            System.out.println("  stand-in " + className + " failed: " + e);
        }
    }

    /**
     * Runs one game call, idles the main looper (until a new message or waitMs), and prints what it
     * led to.
     */
    private void step(String title, Runnable call, long waitMs) throws InterruptedException {
        System.out.println("-> " + title);
        int before = received.size();
        try {
            call.run();
        } catch (UnsupportedOperationException e) {
            System.out.println("  not done yet: " + e.getMessage());
        } catch (RuntimeException e) {
            System.out.println("  failed: " + e);
        }
        long end = System.currentTimeMillis() + waitMs;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (received.size() > before) {
                break;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("  screen started: " + started.getComponent().getClassName());
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        if (toasts.size() > toastsSeen) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast()
                    + (toasts.size() - toastsSeen > 1 ? " (latest of " + (toasts.size() - toastsSeen) + ")" : ""));
            toastsSeen = toasts.size();
        }
    }
}
