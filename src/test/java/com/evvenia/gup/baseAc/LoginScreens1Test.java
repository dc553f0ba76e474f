/*
 * Robolectric tests that drive the login screens, the account-switch screen and the auto-login
 * progress screen the way a user would, using the `game`, `server` and `saveAccount` members
 * inherited from TestGame.WithSignIn. Each test starts through `open`, which calls the SDK login
 * entry point, takes the activity intent it queued and builds that screen from the same intent.
 * Views are found by resource name through ResourceUtil, so one helper set serves both activities
 * and dialogs. Network-backed steps are awaited by polling: `pause` runs pending main-thread work
 * and then sleeps briefly, and the await helpers repeat it up to a bound before the assertions
 * run. `click` also advances the main looper by one second after every tap, so repeated taps in a
 * test are never dropped by the one-second tap guard.
 */
package com.evvenia.gup.baseAc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantCountTimer;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.ui.AccountMobileActivity;
import com.evvenia.gup.ui.AccountSwitchActivity;
import com.evvenia.gup.ui.AccountVerificationActivity;
import com.evvenia.gup.ui.LoginPassportActivity;
import com.evvenia.gup.ui.MainGiantActivity;
import com.evvenia.gup.ui.ProgressActivity;
import com.evvenia.gup.view.GiantCaptchaDialog;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.quadania.mobileappsdk.TestGame;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainGiant, AccountSwitch and Progress screens driven as a user would, against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreens1Test extends TestGame.WithSignIn {

    /** A bare screen on the base activity, to reach its countdown. */
    public static class Probe extends EVVENIABaseActivity<MvpView, MvpBasePresenter<MvpView>> implements MvpView {
        /**
         * The presenter is a bare MvpBasePresenter, so the probe adds no behaviour of its own to
         * the base activity.
         */
        public MvpBasePresenter<MvpView> createPresenter() {
            return new MvpBasePresenter<MvpView>();
        }

        /**
         * Layout id 0 and the empty init hooks give the probe no views of its own; the countdown
         * test creates its own TextView instead.
         */
        protected int setLayout() {
            return 0;
        }

        protected void initView() {
        }

        protected void initData() {
        }
    }

    /**
     * Login is started with the given auto flag, the intent the SDK queued on the game activity is
     * checked against `cls`, and `cls` is then built from that same intent so its extras reach the
     * screen; `setup()` runs create, start and resume. In these tests, auto=true with a saved
     * account leads to ProgressActivity, and auto=false leads to the main or switch screen.
     */
    private <T extends Activity> T open(Class<T> cls, boolean auto) {
        game.sdk.loginQuadaNia("1", "zone", auto);
        // getNextStartedActivity removes the intent from the shadow's queue, so later start checks
        // on game.activity only see starts made after this one.
        Intent intent = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * A Dialog resolves the id through its own context and anything else is cast to Activity, so
     * passing any other type throws ClassCastException.
     */
    private static View view(Object screen, String id) {
        return screen instanceof Dialog ? ((Dialog) screen).findViewById(ResourceUtil.getId(((Dialog) screen).getContext(), id))
                : ((Activity) screen).findViewById(ResourceUtil.getId((Activity) screen, id));
    }

    private static String text(Object screen, String id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    /** A tap, then a second passes (taps on one view closer than that are dropped). */
    private static void click(Object screen, String id) {
        view(screen, id).performClick();
        // Advancing the clock a full second runs the posted click work and puts the next tap on
        // the same view outside the one-second window; `repeatedTapWithinASecondIsDropped` relies
        // on a bare performClick to stay inside that window.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Opens the guest dialog and presses its start button; the guest entry is the view with id
     * evvenia_gup_login_by_visitor while the default first page of login ways is shown.
     */
    private static void guestStart(Activity main) {
        click(main, "evvenia_gup_login_by_visitor");
        click(ShadowDialog.getLatestDialog(), "evvenia_gup_visitor_dialog_start");
    }

    /**
     * TestGame.idle drains posted work, and the 10 ms sleep lets background network threads make
     * progress, so 1000 rounds bound a wait at roughly 10 s.
     */
    private static void pause() throws InterruptedException {
        TestGame.idle();
        Thread.sleep(10);
    }

    /** The next screen the activity starts (permission requests skipped), waiting up to 10 s. */
    private static Intent awaitStart(Activity a, int waits) throws InterruptedException {
        // With waits=1 there is only one pause and one drain of the queue, which suits starts that
        // happen straight after the tap; network-dependent starts pass 1000.
        for (int n = 0; n < waits; n++) {
            pause();
            // Every queued start is drained within a round; intents with no component (implicit
            // ones such as permission requests) are skipped, and the first explicit intent is
            // returned. If none appears after `waits` rounds, the method returns null.
            for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null) {
                    return i;
                }
            }
        }
        return null;
    }

    /** The captcha dialog showing after the old one, once its image id has come (10 s at most). */
    private static Dialog awaitCaptcha(Field id, Dialog old) throws Exception {
        id.setAccessible(true);
        // Stops once the latest dialog is a GiantCaptchaDialog, is not `old`, and has a non-null
        // mCaptchaId, or after 1000 pauses. The latest dialog is returned either way, so a timeout
        // surfaces in the caller's assertions. With `old` null, the first captcha dialog
        // qualifies.
        for (int n = 0; n < 1000 && !(ShadowDialog.getLatestDialog() instanceof GiantCaptchaDialog
                && ShadowDialog.getLatestDialog() != old && id.get(ShadowDialog.getLatestDialog()) != null); n++) {
            pause();
        }
        return ShadowDialog.getLatestDialog();
    }

    private static void assertIcon(Activity a, String drawable, String id) {
        // Compares the drawable resource the ImageView was created from with the named drawable,
        // so it checks which icon is shown rather than only whether one is set.
        assertEquals(ResourceUtil.getDrawableId(a, drawable), shadowOf(((ImageView) view(a, id)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void guestLoginFromMainScreenRemembersVisitor() {
        MainGiantActivity main = open(MainGiantActivity.class, false);
        // "2,0,1,3,4": the second slot is the guest
        click(main, "evvenia_gup_login_by_visitor");
        // Cancelling the guest dialog closes it without starting a login; the test then reopens
        // the dialog and logs in.
        click(ShadowDialog.getLatestDialog(), "evvenia_gup_visitor_dialog_cancel");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        guestStart(main);
        ZTMessage msg = game.waitFor(1);
        assertEquals(0, msg.errcode);
        assertNotNull(msg.get("account"));
        // The account the game receives is the same value the SDK stored under
        // giant_visitor_login_info, so the next guest login can reuse it.
        assertEquals(msg.get("account"), ZTSharedPrefs.getString(main, "giant_visitor_login_info"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void moreArrowPagesToTheFifthLoginWay() {
        MainGiantActivity main = open(MainGiantActivity.class, false);
        // On the first page the phone slot shows its icon; the more arrow then pages, so the
        // visitor slot shows the next way's icon, hides the passport slot and shows the left
        // arrow, and the left arrow restores page one.
        assertIcon(main, "evvenia_gup_phone_main_btn", "evvenia_gup_login_by_phone_img");
        click(main, "evvenia_gup_login_by_more");
        assertIcon(main, "evvenia_gup_qq_main_btn", "evvenia_gup_login_by_visitor");
        assertEquals(View.INVISIBLE, view(main, "evvenia_gup_login_by_passport").getVisibility());
        assertEquals(View.VISIBLE, view(main, "evvenia_gup_login_by_left").getVisibility());
        click(main, "evvenia_gup_login_by_left");
        assertIcon(main, "evvenia_gup_visitor_main_btn", "evvenia_gup_login_by_visitor");
        assertEquals(View.VISIBLE, view(main, "evvenia_gup_login_by_passport").getVisibility());
    }

    @Test
    public void failedLoginsToastThenCaptchaRetryIsChecked() throws Exception {
        MainGiantActivity main = open(MainGiantActivity.class, false);
        // Storing the visitor id "ghost" makes each guest login send an account the server does
        // not know, so every attempt fails with errcode 1 and a toast.
        ZTSharedPrefs.putPair(main, "giant_visitor_login_info", "ghost");
        // Three failed attempts are made first; the fourth guest start then brings up the captcha
        // dialog instead of a plain failure.
        for (int i = 0; i < 3; i++) {
            guestStart(main);
            assertEquals(1, game.waitFor(1).errcode);
            assertEquals("游客账号不存在", ShadowToast.getTextOfLatestToast());
        }
        guestStart(main);
        // The captcha id is private, so it is read by reflection; it is non-null once an image id
        // has come back from the server.
        Field id = GiantCaptchaDialog.class.getDeclaredField("mCaptchaId");
        Dialog captcha = awaitCaptcha(id, null);
        Object first = id.get(captcha);
        // Submitting with an empty field is refused locally with a toast before any request is
        // made.
        click(captcha, "evvenia_gup_btn_captcha_finish");
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        click(captcha, "evvenia_gup_tv_refresh_captcha");
        // A refresh is checked by polling until the id is set and then requiring it to differ from
        // the first id, so the image was actually replaced.
        for (int n = 0; n < 1000 && id.get(captcha) == null; n++) {
            pause();
        }
        assertNotEquals(first, id.get(captcha));
        // the retry sends the (empty) visitor from the file: a wrong text is still refused
        ((EditText) view(captcha, "evvenia_gup_et_captcha_card")).setText("x" + server.captchaAnswer((String) id.get(captcha)));
        click(captcha, "evvenia_gup_btn_captcha_finish");
        // A refused answer brings up a fresh captcha dialog, so the wait excludes the current one,
        // and the retry below must use the new dialog's id.
        captcha = awaitCaptcha(id, captcha);
        assertEquals("图片验证码错误(428)", ShadowToast.getTextOfLatestToast());
        assertEquals(3, game.messages.size());
        ((EditText) view(captcha, "evvenia_gup_et_captcha_card")).setText(server.captchaAnswer((String) id.get(captcha)));
        // The correct answer for the current id closes the dialog and completes the guest login
        // with errcode 0.
        click(captcha, "evvenia_gup_btn_captcha_finish");
        assertFalse(captcha.isShowing());
        assertEquals(0, game.waitFor(1).errcode);
    }

    @Test
    public void switchScreenSelectsAndDeletesSavedAccounts() {
        // `beta` is saved after `alpha` and is the one shown in the account field, so the most
        // recently saved account is selected when the switch screen opens.
        saveAccount("alpha", 1, "");
        saveAccount("beta", 2, "13800000009");
        AccountSwitchActivity sw = open(AccountSwitchActivity.class, false);
        assertEquals("beta", text(sw, "evvenia_gup_tv_downlist_account"));
        assertIcon(sw, "evvenia_gup_input_phone_icon", "evvenia_gup_img_acc_login_type");
        click(sw, "evvenia_gup_ll_downlist_layout");
        // The account list lives in the popup window opened by the drop-down, so it is taken from
        // the application's latest PopupWindow rather than from the activity.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(ResourceUtil.getId(sw, "evvenia_gup_pop_account_listview"));
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is `alpha`; clicking it replaces the shown account and switches the login-type
        // icon to that account's kind.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("alpha", text(sw, "evvenia_gup_tv_downlist_account"));
        assertIcon(sw, "evvenia_gup_input_txz_icon", "evvenia_gup_img_acc_login_type");
        int del = ResourceUtil.getId(sw, "evvenia_gup_pop_img_del");
        // Deleting row 0 removes `beta` from the adapter and from the database, leaving `alpha` as
        // the only row.
        list.getAdapter().getView(0, null, list).findViewById(del).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("alpha", DBManager.getInstance(sw).queryAll().get(0).getView_name());
        // Deleting the last account empties the database, so the screen opens the main login
        // screen and finishes.
        list.getAdapter().getView(0, null, list).findViewById(del).performClick();
        assertTrue(DBManager.getInstance(sw).queryAll().isEmpty());
        assertEquals(MainGiantActivity.class.getName(), shadowOf(sw).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sw.isFinishing());
    }

    @Test
    public void switchScreenPagesToTheFourthWayAndRebuildsPageOneAfterDelete() throws Exception {
        // Setting only four login ways, with the phone way (3) in fourth place, makes the second
        // page hold a single way, which the right arrow reaches.
        IZTLibBase.getUserInfo().set("config.login_ways", "2,0,1,3");
        saveAccount("alpha", 1, "");
        saveAccount("beta", 2, "13800000009");
        // the saved login is of an account this device no longer holds
        ZTSharedPrefs.putPair(game.activity, GiantConsts.UserInfo.GIANT_USER_UID, "99999");
        AccountSwitchActivity sw = open(AccountSwitchActivity.class, false);
        assertEquals(View.VISIBLE, view(sw, "evvenia_gup_login_way_right").getVisibility());
        click(sw, "evvenia_gup_login_way_right");
        assertIcon(sw, "evvenia_gup_wx_switch_btn", "evvenia_gup_login_by_visitor_switch");
        click(sw, "evvenia_gup_ll_downlist_layout");
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(ResourceUtil.getId(sw, "evvenia_gup_pop_account_listview"));
        // Deleting row 0 (`beta`) rebuilds the switch screen's login ways; TestGame.idle lets that
        // rebuild run before the visibility checks.
        list.getAdapter().getView(0, null, list).findViewById(ResourceUtil.getId(sw, "evvenia_gup_pop_img_del")).performClick();
        TestGame.idle();
        // After the rebuild, paging is back on page one: the left arrow is hidden and the visitor
        // slot shows the phone icon again, so tapping it opens the mobile login screen.
        assertEquals(View.INVISIBLE, view(sw, "evvenia_gup_login_way_left").getVisibility());
        assertIcon(sw, "evvenia_gup_phone_switch_btn", "evvenia_gup_login_by_visitor_switch");
        click(sw, "evvenia_gup_login_by_visitor_switch");
        assertEquals(AccountMobileActivity.class.getName(), awaitStart(sw, 1).getComponent().getClassName());
    }

    @Test
    public void switchScreenOneTapLogin() {
        AccountBean bean = saveAccount("gamer", 1, "");
        // The saved account is selected by default, so one tap on the login button is enough; the
        // reported accid matches the saved bean's uid.
        click(open(AccountSwitchActivity.class, false), "evvenia_gup_tv_login");
        ZTMessage msg = game.waitFor(1);
        assertEquals(0, msg.errcode);
        assertEquals(bean.getUid(), msg.get("accid"));
    }

    @Test
    public void switchScreenExpiredPassportAuthOpensVerificationThenGuestLogsIn() throws Exception {
        // The saved account's auth code is expired on the server, so the one-tap login fails and
        // the screen opens re-verification for that account's mobile.
        server.expireAuth(saveAccount("old", 1, "13700000007").getAuthCode());
        AccountSwitchActivity sw = open(AccountSwitchActivity.class, false);
        click(sw, "evvenia_gup_tv_login");
        Intent next = awaitStart(sw, 1000);
        assertEquals(AccountVerificationActivity.class.getName(), next.getComponent().getClassName());
        // The mobile stored with the account is passed to the verification screen as the
        // login_mobile extra.
        assertEquals("13700000007", next.getStringExtra("login_mobile"));
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        // "2,0,1,3,4" with no visitor saved: the second slot is the guest
        click(sw, "evvenia_gup_login_by_passport_switch");
        click(ShadowDialog.getLatestDialog(), "evvenia_gup_visitor_dialog_start");
        assertEquals(0, game.waitFor(1).errcode);
        // One auth request was made (the expired one) and one guest login; the guest path does not
        // retry auth first.
        assertEquals(1, server.requestCount("/api/login/guest"));
        assertEquals(1, server.requestCount("/api/login/auth"));
    }

    @Test
    public void autoLoginFailureFallsBackToSwitchScreen() throws Exception {
        // The only saved account has an expired auth code, so auto login on the progress screen
        // fails and falls back to the switch screen, finishing the progress screen.
        server.expireAuth(saveAccount("visitor1", 0, "").getAuthCode());
        ProgressActivity progress = open(ProgressActivity.class, true);
        assertEquals(AccountSwitchActivity.class.getName(), awaitStart(progress, 1000).getComponent().getClassName());
        assertTrue(progress.isFinishing());
        // a typed account goes to re-verification; leaving it with the back key ends there too
        server.expireAuth(saveAccount("typed1", 1, "").getAuthCode());
        progress = open(ProgressActivity.class, true);
        Intent verify = awaitStart(progress, 1000);
        assertEquals(AccountVerificationActivity.class.getName(), verify.getComponent().getClassName());
        // Returning RESULT_CANCELED from verification, which is what the back key gives, makes the
        // progress screen open the switch screen and finish.
        shadowOf(progress).receiveResult(verify, Activity.RESULT_CANCELED, null);
        assertEquals(AccountSwitchActivity.class.getName(), awaitStart(progress, 1).getComponent().getClassName());
        assertTrue(progress.isFinishing());
    }

    @Test
    public void status412ShowsCheckSupportWithoutLoginMessage() throws Exception {
        // The server refuses channel_id "0" with status 412, as `responseCallbackRouting` in
        // SignInTest also shows, so the guest login gets the check-support tips.
        IZTLibBase.getUserInfo().set("config.channel_id", "0");
        MainGiantActivity main = open(MainGiantActivity.class, false);
        guestStart(main);
        String tips = main.getString(ResourceUtil.getStringId(main, "evvenia_gup_check_support_tips"));
        // String.valueOf turns a missing toast into "null", so the prefix test works before any
        // toast exists.
        for (int n = 0; n < 1000 && !String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(tips); n++) {
            pause();
        }
        assertEquals(tips + "：当前渠道暂不支持此登录，请更新游戏(0)", ShadowToast.getTextOfLatestToast());
        // A 412 reply only produces the toast; no message reaches the game.
        assertTrue(game.messages.isEmpty());
        // the auto-login screen closes after the tips
        saveAccount("someone", 1, "");
        ProgressActivity progress = open(ProgressActivity.class, true);
        // With the same channel setting, the auto-login progress screen finishes after the tips
        // and starts no other screen, which the null from awaitStart confirms.
        for (int n = 0; n < 1000 && !progress.isFinishing(); n++) {
            pause();
        }
        assertTrue(progress.isFinishing());
        assertNull(awaitStart(progress, 1));
    }

    @Test
    public void repeatedTapWithinASecondIsDropped() {
        MainGiantActivity main = open(MainGiantActivity.class, false);
        // A bare performClick leaves the clock where it is, so the following click falls inside
        // the one-second window and is dropped; only one start is queued.
        view(main, "evvenia_gup_login_by_passport").performClick();
        click(main, "evvenia_gup_login_by_passport");
        assertEquals(LoginPassportActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedActivity());
        // The previous click advanced the clock by one second, so this tap is accepted and starts
        // the passport screen again.
        click(main, "evvenia_gup_login_by_passport");
        assertEquals(LoginPassportActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void countdownLocksSendButtonAndNotifiesAtEnd() {
        // The probe provides a real activity on the base class, so its countdown can run against a
        // standalone TextView.
        Probe probe = Robolectric.buildActivity(Probe.class).setup().get();
        TextView send = new TextView(probe);
        final long[] ended = {0};
        // A 3-second countdown disables the button and shows the remaining seconds. After 2 s the
        // callback has not fired; after 4 s it has fired with a positive end time and the button
        // is enabled and relabelled. A later 1-second run with a null callback must still
        // re-enable the button.
        probe.sendCaptchaSucc(3, send, new GiantCountTimer.TimeOverNotify() {
            @Override
            public void notify(long endtime) {
                ended[0] = endtime;
            }
        });
        TestGame.idle();
        assertEquals("3秒后重发", send.getText().toString());
        assertFalse(send.isEnabled());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, ended[0]);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ended[0] > 0);
        assertTrue(send.isEnabled());
        assertEquals("获取验证码", send.getText().toString());
        probe.sendCaptchaSucc(1, send, null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(send.isEnabled());
    }
}
