/*
 * The start: a small game under Robolectric that does only the game's part. Its Activity creates
 * the SDK through IZTLibBase (setActivity, initQuadaNia), forwards its lifecycle, and its listener
 * prints every message. The stand-ins in stubs/server are started and the settings point the
 * service hosts at them. After each game call the example prints what it led to: screens
 * started, dialogs, toasts and messages. The Unity helpers are called as Unity calls them.
 * Run: mvn -B test -Dtest=GameExample
 */
package com.galbevel.example;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.sharesdk.MShareSDK;
import com.galbevel.stubs.ActivationStandIn;
import com.galbevel.stubs.PayOrderStandIn;
import com.galbevel.stubs.SignInStandIn;
import com.galbevel.stubs.StubServer;
import com.prirador.callsensor.CallSensorMethod;
import com.quadania.mobileappsdk.activeplugin.ZTActive;
import com.quadania.mobileappsdk.activeplugin.ZTActiveConstants;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;
import com.quadania.yangapi.API;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs as a single JUnit test under Robolectric. The static counter received is the only link
 * between the SDK's listener inside GameActivity and the test body. ledTo snapshots it before
 * waiting and treats any increase as a sign that the step's message arrived. It is static because
 * the listener lives in a static nested Activity that holds no reference to the test instance.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /** Messages the game received so far. */
    static int received;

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
                    received++;
                    System.out.println("  <- message " + what + " " + message);
                }
            });
        }

        @Override
        protected void onResume() {
            super.onResume();
            // super.onResume runs first, so the SDK is resumed only after the Activity itself is
            // resumed. onPause below uses the opposite order.
            IZTLibBase.getInstance().onResumeQuadaNia();
        }

        @Override
        protected void onPause() {
            // The SDK is paused while the Activity is still resumed, before super.onPause.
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
            // Every result is forwarded whatever its requestCode or resultCode, with no filtering
            // here.
            IZTLibBase.getInstance().onActivityResultQuadaNia(requestCode, resultCode, data);
        }
    }

    /**
     * Number of toasts already printed. ledTo compares ShadowToast.shownToastCount against it, so
     * a toast is reported by the step that showed it and not again later.
     */
    private int toasts;
    /**
     * Last dialog printed by ledTo, so a dialog still showing from an earlier step is not reported
     * twice.
     */
    private Dialog dialog;

    @Test
    public void run() throws Exception {
        // All three servers are constructed before the try, so the finally block can call stop on
        // each even if a later step throws. They are only started when their addresses are written
        // into the settings.
        StubServer signIn = new SignInStandIn(), payOrder = new PayOrderStandIn(), activation = new ActivationStandIn();
        try {
            // setup drives create, start and resume. onCreate and onResume therefore hand the
            // Activity and lifecycle to the SDK before any game call is made, and the 500 ms ledTo
            // wait gives the init message time to arrive.
            ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
            Activity activity = controller.get();
            IZTLibBase sdk = IZTLibBase.getInstance();
            ledTo("init: setActivity + initQuadaNia (onCreate), onResumeQuadaNia (onResume)", 500);
            System.out.println("  adapter " + sdk.getAdapter() + " " + sdk.getChannelSDKVersion()
                    + ", platform " + sdk.getPlatform());
            // Each start() result becomes the value of a "config.ip." setting. These are written
            // after init and before the login, pay and activation calls that follow.
            IZTLibBase.getUserInfo().set("config.ip." + GiantConsts.Url.HOST, signIn.start());
            IZTLibBase.getUserInfo().set("config.ip.pay.sdk.example", payOrder.start());
            IZTLibBase.getUserInfo().set("config.ip." + ZTActiveConstants.NEEDACTIVEURIHOST, activation.start());
            System.out.println("  stand-ins: sign-in " + signIn.address() + ", pay order " + payOrder.address()
                    + ", activation " + activation.address());
            sdk.loginQuadaNia("1", "一区", false);
            // With waitMs 0 ledTo still makes one pass: it idles the main looper once, sleeps 20
            // ms and stops, because the loop condition is checked only after the first pass.
            ledTo("loginQuadaNia(\"1\", \"一区\", false)", 0);
            // In GiantSdkApi.login a null map becomes an empty map, so type 0 takes the guest
            // branch with no account, captcha id or captcha input. The 5000 ms wait covers the
            // network round trip.
            sdk.login(0, null);
            ledTo("login(0, null): guest login without a screen", 5000);
            // The accid read here is the one checkActived receives further down, so that call only
            // makes sense after this login.
            System.out.println("  isLogined " + sdk.isLogined() + ", accid " + sdk.getLoginUserInfo().getAccid());

            Map<String, Object> extra = new HashMap<String, Object>();
            extra.put("vip", "0");
            // extra carries one game field, vip "0". createRoleQuadaNia below passes null instead,
            // so both forms are exercised.
            sdk.loginOkQuadaNia("r1", "勇者", "1", "1", "一区", extra);
            sdk.createRoleQuadaNia("r1", "勇者", "1", "1", "一区", null);
            sdk.roleLevelUpQuadaNia("r1", "勇者", "1", "一区", "2", null);
            ledTo("role events: loginOkQuadaNia, createRoleQuadaNia, roleLevelUpQuadaNia", 0);

            // payInfo(1, …) builds an order with viewtype 1. The second call differs only in
            // viewtype 2, and the third keeps viewtype 1 but leaves out the sign key entirely.
            sdk.payQuadaNia(payInfo(1, "game-sign"));
            ledTo("payQuadaNia: Alipay order", 5000);
            sdk.payQuadaNia(payInfo(2, "game-sign"));
            ledTo("payQuadaNia: WeChat order", 5000);
            sdk.payQuadaNia(payInfo(1, null));
            ledTo("payQuadaNia: order without sign", 5000);

            ZTActive.getInstance().checkActived(sdk.getLoginUserInfo().getAccid(), "1", "player1");
            ledTo("ZTActive.checkActived", 5000);
            ZTActive.getInstance().showActiveView();
            ledTo("ZTActive.showActiveView", 0);

            GAShareParams share = new GAShareParams();
            share.setTitle("示例游戏");
            share.setText("一起来玩");
            MShareSDK.getInstance().doShare(activity, GAShareType.ACTION_WX_SHARE, share, GAShareType.GAShareTypeText);
            ledTo("MShareSDK.doShare: WeChat friends, text", 0);

            sdk.enterCenterQuadaNia();
            ledTo("enterCenterQuadaNia", 0);
            sdk.toolBarQuadaNia();
            ledTo("toolBarQuadaNia", 0);
            sdk.hideToolBar();
            ledTo("hideToolBar", 0);
            sdk.switchAccountQuadaNia();
            ledTo("switchAccountQuadaNia", 0);

            // The sensor object is driven in the order a Unity caller uses: init with the
            // Activity, onResume before reading the angle, then onPause.
            CallSensorMethod compass = CallSensorMethod.Instance();
            System.out.println("-> Unity: CallSensorMethod.Instance().init(activity) " + compass.init(activity));
            compass.onResume();
            System.out.println("  getMagneticAngle() " + compass.getMagneticAngle() + " (720: no sensor event yet)");
            compass.onPause();
            System.out.println("-> Unity: yangapi.API.init(activity) " + API.init(activity));

            // isLogined is printed after logout to show the state that logoutQuadania leaves
            // behind.
            sdk.logoutQuadania();
            ledTo("logoutQuadania", 0);
            System.out.println("  isLogined " + sdk.isLogined());
            sdk.quitQuadaNia();
            ledTo("quitQuadaNia", 0);
            // pause, stop and destroy run GameActivity's onPause and onDestroy, which forward
            // onPauseQuadaNia and destroyQuadaNia. ledTo afterwards reports anything those calls
            // led to.
            controller.pause().stop().destroy();
            ledTo("onPauseQuadaNia, destroyQuadaNia (onPause, onDestroy)", 0);
        } finally {
            // Runs whether or not a step failed, so no server is left running after the test.
            signIn.stop();
            payOrder.stop();
            activation.stop();
        }
    }

    /** A game's pay info; viewtype 1 Alipay, 2 WeChat; no sign when sign is null. */
    private static ZTPayInfo payInfo(int viewtype, String sign) throws Exception {
        // timestamp is whole seconds since the epoch, as a string, and viewtype is the only
        // numeric field. putOpt skips a null value, so payInfo(1, null) yields an order with no
        // "sign" key at all rather than an empty one.
        JSONObject order = new JSONObject().put("appid", "1001").put("pid", "p1")
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                .put("notify", "https://game.example/notify").put("uid", "u1").put("fee", "6")
                .put("order3rd", "game-order-1").put("viewtype", viewtype).put("v", "1")
                .put("subject", "60钻石").putOpt("sign", sign);
        ZTPayInfo info = new ZTPayInfo();
        info.setJsonExtra(order);
        return info;
    }

    /**
     * Prints the game's call, idles the main looper until a new message arrives (waitMs at most)
     * and prints the screens, dialog and toasts the call led to.
     */
    private void ledTo(String call, long waitMs) throws InterruptedException {
        System.out.println("-> " + call);
        // Example: with waitMs 5000 the loop idles, checks received, sleeps 20 ms and repeats for
        // up to about 5 s. It breaks immediately after the idle pass that delivered a message, so
        // a fast reply costs no extra sleep.
        int before = received;
        long end = System.currentTimeMillis() + waitMs;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (received > before) {
                break;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        Intent started;
        // Drains the whole queue of started activities, so every screen the call started is
        // printed once. An Intent without a component, that is an implicit one, is shown by its
        // action.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("  screen started: " + (started.getComponent() != null
                    ? started.getComponent().getClassName() : started.getAction()));
        }
        // Only the most recent dialog is examined. If a call shows two dialogs, only the last is
        // printed, and only when it is still showing and differs from the one printed before.
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest != null && latest != dialog && latest.isShowing()) {
            System.out.println("  dialog shown: " + latest.getClass().getSimpleName());
            dialog = latest;
        }
        // When several toasts appear in one step, only the latest is printed. The stored count
        // then jumps to the new total, so the skipped ones are never printed later. A custom-view
        // toast is read through texts instead of its plain text.
        if (ShadowToast.shownToastCount() > toasts) {
            Toast toast = ShadowToast.getLatestToast();
            System.out.println("  toast: " + (toast.getView() == null ? ShadowToast.getTextOfLatestToast()
                    : texts(toast.getView())));
            toasts = ShadowToast.shownToastCount();
        }
    }

    /** The texts of a custom toast's view. */
    private static String texts(View view) {
        // A TextView ends the recursion. A view that is neither a TextView nor a ViewGroup yields
        // "", because the loop condition fails at once.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        // Children are walked depth-first and joined with single spaces, with no space before the
        // first text. Example: a group holding an ImageView, TextView "A" and TextView "B" yields
        // "", then "A", then " B", giving "A B". An empty child between two texts would leave a
        // double space, which trim does not remove.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(sb.length() == 0 ? "" : " ").append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString().trim();
    }
}
