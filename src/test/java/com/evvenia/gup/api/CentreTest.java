/*
 * Robolectric tests for the SDK's account-centre features: user-centre, real-name and bind-phone
 * pages, the floating toolbar and its overlay-permission flow, the two-button confirm dialog,
 * quitting, and offline login. Each test starts the test game, drives the SDK API, and checks what
 * the SDK leaves behind, such as the next started intent, the latest dialog, windows added over
 * the game, toasts, or messages delivered to the game. setUp and tearDown reset the shared state
 * the tests depend on.
 */
package com.evvenia.gup.api;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.ui.AccountSwitchActivity;
import com.evvenia.gup.ui.GiantWebviewActivity;
import com.quadania.mobileappsdk.TestGame;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.sdk.view.ConfirmTwoDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadow.api.Shadow.extract;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CentreTest {

    private TestGame game;
    private IZTLibBase sdk;

    @Before
    public void setUp() {
        game = TestGame.start();
        sdk = game.sdk;
        // Clears accid so every test starts with no logged-in account, whatever an earlier test
        // stored.
        IZTLibBase.getUserInfo().set("accid", "");
    }

    @After
    public void tearDown() {
        // Destroys the SDK after each test, so its singletons and windows do not carry over.
        sdk.destroyQuadaNia();
        // The overlay-permission flag lives in static shadow state, so it is reset here; otherwise
        // a later test would start already granted.
        ShadowSettings.setCanDrawOverlays(false);
    }

    /** A saved account as a login leaves it (DB row, last uid preference). */
    private void saveAccount(String uid, String auth) {
        // Writes the same two things a real login leaves behind: a database row holding the auth
        // code, and the last uid preference. Both tests that open pages and the offline-login test
        // read one or both of these.
        AccountBean bean = new AccountBean();
        bean.setUid(uid);
        bean.setAccount("acc" + uid);
        bean.setAuthCode(auth);
        DBManager.getInstance(game.activity).saveAccount(bean);
        ZTSharedPrefs.putPair(game.activity, GiantConsts.UserInfo.GIANT_USER_UID, uid);
    }

    private String startedUrl() {
        // Takes and consumes the next started intent, so two calls in one test check two separate
        // launches. It also fails the test unless the launch was the web-view screen.
        Intent intent = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(GiantWebviewActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    /** The toolbar's view over the game, or null. */
    private View toolbar() {
        WindowManager wm = (WindowManager) game.activity.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // Searches every view added through the window manager for the one that contains the
        // floating person view. If it is absent, the toolbar is not showing.
        List<View> views = ((ShadowWindowManagerImpl) extract(wm)).getViews();
        for (View v : views) {
            if (v.findViewById(ResourceUtil.getId(game.activity, "evvenia_gup_float_person")) != null) {
                return v;
            }
        }
        return null;
    }

    private ConfirmTwoDialog latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails the test unless the most recent dialog is a ConfirmTwoDialog that is still
        // showing.
        assertTrue(d instanceof ConfirmTwoDialog && d.isShowing());
        return (ConfirmTwoDialog) d;
    }

    /**
     * Clicks the first child of the confirm button's parent, which is the cancel button in this
     * dialog's layout.
     */
    private static void cancel(ConfirmTwoDialog d) {
        ((ViewGroup) d.getButtonView().getParent()).getChildAt(0).performClick();
    }

    @Test
    public void userCentreOpensPageOfLoggedInAccount() {
        sdk.enterCenterQuadaNia();
        // Without a login, the centre only shows the "请先登录" toast and starts no screen.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game.activity).getNextStartedActivity());

        saveAccount("u1", "auth-1");
        IZTLibBase.getUserInfo().set("accid", "u1");
        sdk.enterCenterQuadaNia();
        // With accid set to a saved account, the user-centre URL carries that account's auth code
        // as the auth parameter.
        assertEquals("https://passport.sdk.example/h5/usercenter?auth=auth-1", startedUrl());
    }

    @Test
    public void toolbarShowsWhenGrantedHidesWithGameAndOnHideToolBar() {
        // Grants the overlay permission up front, so the toolbar appears without the permission
        // dialog.
        ShadowSettings.setCanDrawOverlays(true);
        sdk.toolBarQuadaNia();
        View bar = toolbar();
        assertNotNull(bar);
        // 小球展开菜单，“退出”进入退出确认
        bar.findViewById(ResourceUtil.getId(game.activity, "evvenia_gup_float_empty_view")).performClick();
        View exit = bar.findViewById(ResourceUtil.getId(game.activity, "evvenia_gup_float_exit"));
        assertEquals(View.VISIBLE, exit.getVisibility());
        exit.performClick();
        // Cancelling the exit confirmation must leave the toolbar in place for the pause and
        // resume checks below.
        cancel(latestDialog());

        // Pausing the game removes the toolbar and resuming restores it, but after hideToolBar a
        // resume no longer brings it back.
        sdk.onPauseQuadaNia();
        assertNull(toolbar());
        sdk.onResumeQuadaNia();
        assertNotNull(toolbar());
        sdk.hideToolBar();
        assertNull(toolbar());
        sdk.onResumeQuadaNia();
        assertNull(toolbar());
    }

    @Test
    public void toolbarAsksForOverlayPermission() {
        sdk.toolBarQuadaNia();
        // Without the overlay permission, the toolbar first shows a confirm dialog. Confirming
        // opens the system overlay-permission screen for a result.
        latestDialog().getButtonView().performClick();
        ShadowActivity.IntentForResult asked = shadowOf(game.activity).getNextStartedActivityForResult();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", asked.intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // 其他请求码的结果不处理
        sdk.onActivityResultQuadaNia(asked.requestCode + 1, 0, null);
        assertNull(toolbar());
        sdk.onActivityResultQuadaNia(asked.requestCode, 0, null);
        assertNotNull(toolbar());

        sdk.hideToolBar();
        ShadowSettings.setCanDrawOverlays(false);
        sdk.toolBarQuadaNia();
        // Cancelling the permission dialog opens no settings screen and shows no toolbar.
        cancel(latestDialog());
        assertNull(shadowOf(game.activity).getNextStartedActivityForResult());
        assertNull(toolbar());
    }

    @Test
    public void confirmDialogDismissesBeforeCallback() {
        final ConfirmTwoDialog d = new ConfirmTwoDialog(game.activity, "内容");
        final StringBuilder calls = new StringBuilder();
        d.setDialogCallback(new ConfirmTwoDialog.ConfirmDialogCallback() {
            @Override
            public void onClickConfirmBtn(View view) {
                // Records whether the dialog is still showing when each callback runs. The
                // expected "ok:false cancel:false" means both buttons dismiss the dialog before
                // calling back.
                calls.append("ok:").append(d.isShowing()).append(' ');
            }

            @Override
            public void onClickCancelBtn(View view) {
                calls.append("cancel:").append(d.isShowing());
            }
        });
        d.show();
        d.getButtonView().performClick();
        d.show();
        cancel(d);
        assertEquals("ok:false cancel:false", calls.toString());
    }

    @Test
    public void quitAsksAndReportsTheChoice() {
        sdk.quitQuadaNia();
        latestDialog().getButtonView().performClick();
        // The game receives message 4 with errcode 0 after confirming quit, and 1 after
        // cancelling.
        assertEquals(0, game.waitFor(4).errcode);
        sdk.quitQuadaNia();
        cancel(latestDialog());
        assertEquals(1, game.waitFor(4).errcode);
    }

    @Test
    public void offlineLoginUsesLastSavedAccount() {
        sdk.offlineLogin();
        // With no saved account, offline login reports errcode -1 on message 1 and leaves the SDK
        // logged out.
        assertEquals(-1, game.waitFor(1).errcode);
        assertFalse(sdk.isLogined());

        saveAccount("u7", "auth-7");
        // Logs out first, so the offline login that follows must restore the saved account by
        // itself.
        sdk.logoutQuadania();
        sdk.offlineLogin();
        // The restored login is checked twice, in the message's accid and in getLoginUserInfo, and
        // both must be the saved uid u7.
        ZTMessage m = game.waitFor(1);
        assertEquals(0, m.errcode);
        assertEquals("u7", m.get("accid"));
        assertEquals("u7", sdk.getLoginUserInfo().getAccid());
        // the logout no longer holds: switch opens the switch screen
        sdk.switchAccountQuadaNia();
        assertEquals(AccountSwitchActivity.class.getName(), shadowOf(game.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void realNameAndBindPhonePagesOpen() {
        saveAccount("u2", "auth-2");
        IZTLibBase.getUserInfo().set("accid", "u2");
        // Real-name and bind-phone both open web pages authorised with the logged-in account's
        // auth code. Each page has its own path.
        sdk.realNameAuth();
        assertEquals("https://passport.sdk.example/h5/realname?auth=auth-2", startedUrl());
        ZTLibGiant.bindPhone(new HashMap<String, String>());
        assertEquals("https://passport.sdk.example/h5/bindphone?auth=auth-2", startedUrl());
    }
}
