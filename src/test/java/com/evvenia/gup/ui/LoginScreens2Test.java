/*
 * Drives the passport, phone, SMS and re-verification screens under Robolectric through taps and
 * typed text, against the server object and game inherited from TestGame.WithSignIn. Screens are
 * built with open, views are found by resource name, and polling helpers (waitUntil, nextStarted,
 * smsCode) idle the looper until background work lands. A login result is read as game message 1
 * with error code 0 and the account name, and server.requestCount shows whether a request was held
 * back locally. Some tests chain screens by passing the intent one screen started into the next
 * screen's open.
 */
package com.evvenia.gup.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.view.TermsWebviewDialog;
import com.quadania.mobileappsdk.TestGame;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The passport, phone, SMS and re-verification screens driven as a user would, against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreens2Test extends TestGame.WithSignIn {

    /**
     * A condition that waitUntil polls; an anonymous class is used for it in place of a lambda.
     */
    private interface Check {
        boolean ok();
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup takes the screen through create, start and resume, so its views exist when the
        // helpers look them up.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static View view(Activity a, String id) {
        return a.findViewById(ResourceUtil.getId(a, id));
    }

    /** A tap, a second after the last one (taps on one view within a second are dropped). */
    private static void tap(Activity a, String id) {
        // Advancing the main looper's clock by 1100 ms puts each tap past the one-second window
        // and also runs pending main-thread tasks first.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        view(a, id).performClick();
    }

    private static void type(Activity a, String id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    /** Types the text one key at a time, as a user would. */
    private static void typeKeys(Activity a, String id, String text) {
        // Sets growing prefixes: "1234" is set as "1", "12", "123", then "1234", so text listeners
        // see each length, unlike type, which sets the whole text at once.
        for (int i = 1; i <= text.length(); i++) {
            type(a, id, text.substring(0, i));
        }
    }

    private static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    private static String str(Activity a, String name) {
        return a.getString(ResourceUtil.getStringId(a, name));
    }

    private static void waitUntil(Check check) throws Exception {
        // Fails with "timed out" after ten seconds; each pass idles the game's looper and sleeps
        // 10 ms so background replies can arrive.
        long end = System.currentTimeMillis() + 10000;
        while (!check.ok()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            TestGame.idle();
            Thread.sleep(10);
        }
    }

    private static Intent nextStarted(final Activity a) throws Exception {
        // A one-element array lets the anonymous Check store the intent it found for the caller to
        // return.
        final Intent[] next = new Intent[1];
        waitUntil(new Check() {
            public boolean ok() {
                // permission requests have no component: skip them
                next[0] = shadowOf(a).getNextStartedActivity();
                return next[0] != null && next[0].getComponent() != null;
            }
        });
        return next[0];
    }

    /**
     * The SMS code is sent by the screen's own request, so this waits until the server has
     * recorded a code for that number.
     */
    private String smsCode(final String mobile) throws Exception {
        waitUntil(new Check() {
            public boolean ok() {
                return server.lastSmsCode(mobile) != null;
            }
        });
        return server.lastSmsCode(mobile);
    }

    private void loggedIn(String account) {
        // Waits for message 1 (the login result) and checks both success and which account logged
        // in.
        ZTMessage m = game.waitFor(1);
        assertEquals(0, m.errcode);
        assertEquals(account, m.get("account"));
    }

    @Test
    public void passportLoginChecksInputThenLogsIn() {
        server.addAccount("player01", "secret1", "");
        LoginPassportActivity a = open(LoginPassportActivity.class, null);
        // An empty account, an empty password and the five-character "12345" are each rejected on
        // the screen with their own toast; the request count of zero shows none of them reached
        // the server.
        tap(a, "evvenia_gup_tv_login");
        assertEquals(str(a, "evvenia_gup_toast_input_account"), ShadowToast.getTextOfLatestToast());
        type(a, "evvenia_gup_et_passport", "player01");
        tap(a, "evvenia_gup_tv_login");
        assertEquals(str(a, "evvenia_gup_hint_input_password"), ShadowToast.getTextOfLatestToast());
        type(a, "evvenia_gup_et_input_password", "12345");
        tap(a, "evvenia_gup_tv_login");
        assertEquals(str(a, "evvenia_gup_giant_account_password_error"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requestCount("/api/login/passport"));
        type(a, "evvenia_gup_et_input_password", "secret1");
        tap(a, "evvenia_gup_tv_login");
        loggedIn("player01");
    }

    @Test
    public void wrongPasswordShowsServiceMessageThenCaptchaRetryLogsIn() throws Exception {
        server.addAccount("player02", "secret2", "");
        LoginPassportActivity a = open(LoginPassportActivity.class, null);
        type(a, "evvenia_gup_et_passport", "player02");
        type(a, "evvenia_gup_et_input_password", "wrong-pw");
        // Three wrong passwords each give error code 1 with the service's message as toast; the
        // fourth attempt brings up the image captcha dialog.
        for (int i = 0; i < 3; i++) {
            tap(a, "evvenia_gup_tv_login");
            assertEquals(1, game.waitFor(1).errcode);
            assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        }
        // the service now wants an image captcha
        tap(a, "evvenia_gup_tv_login");
        waitUntil(new Check() {
            public boolean ok() {
                return ShadowDialog.getLatestDialog() != null
                        && ShadowDialog.getLatestDialog().getClass().getSimpleName().equals("GiantCaptchaDialog");
            }
        });
        final Dialog captcha = ShadowDialog.getLatestDialog();
        // The captcha id is read by reflection and waited on, because the dialog shows before its
        // id is filled; the server then gives the answer for that id.
        final Field id = captcha.getClass().getDeclaredField("mCaptchaId");
        id.setAccessible(true);
        waitUntil(new Check() {
            public boolean ok() {
                try {
                    return id.get(captcha) != null;
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        });
        type(a, "evvenia_gup_et_input_password", "secret2");
        ((EditText) captcha.findViewById(ResourceUtil.getId(a, "evvenia_gup_et_captcha_card")))
                .setText(server.captchaAnswer((String) id.get(captcha)));
        captcha.findViewById(ResourceUtil.getId(a, "evvenia_gup_btn_captcha_finish")).performClick();
        loggedIn("player02");
    }

    @Test
    public void newNumberRegistersWithSmsCode() throws Exception {
        AccountMobileActivity phone = open(AccountMobileActivity.class, null);
        type(phone, "evvenia_gup_et_phone_number", "13900000001");
        tap(phone, "evvenia_gup_tv_mobile_next");
        Intent next = nextStarted(phone);
        assertEquals(AccountMobileRegisterActivity.class.getName(), next.getComponent().getClassName());

        AccountMobileRegisterActivity reg = open(AccountMobileRegisterActivity.class, next);
        String code = smsCode("13900000001");   // requested on entry
        TestGame.idle();
        // Right after entry the send button is disabled and its label shows the 60-second
        // countdown.
        assertFalse(view(reg, "evvenia_gup_tv_account_send").isEnabled());   // countdown runs
        assertTrue(text(reg, "evvenia_gup_tv_account_send").contains("60"));
        tap(reg, "evvenia_gup_tv_service_layout");
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms instanceof TermsWebviewDialog);
        WebView web = (WebView) terms.findViewById(ResourceUtil.getId(reg, "evvenia_gup_webview_content"));
        // The terms link opens a dialog whose web view loads TERMS_URL.
        assertEquals(GiantWebviewActivity.TERMS_URL, shadowOf(web).getLastLoadedUrl());
        terms.dismiss();

        // After one tap on the agreement image, entering the code shows the agree toast and sends
        // no mobile login; the second tap below lets the register button log in.
        tap(reg, "evvenia_gup_img_agree_disagree");
        type(reg, "evvenia_gup_ed_account_register_captcha", code);   // 6 characters submit
        assertEquals(str(reg, "evvenia_gup_text_agree"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requestCount("/api/login/mobile"));
        tap(reg, "evvenia_gup_img_agree_disagree");
        tap(reg, "evvenia_gup_tv_register_account");
        loggedIn("13900000001");
    }

    @Test
    public void knownNumberLogsInWithCodeOrPassword() throws Exception {
        // the screen sends the queried account's name as the mobile
        server.addAccount("lina_cool", "secret3", "13722223333");
        AccountMobileActivity phone = open(AccountMobileActivity.class, null);
        type(phone, "evvenia_gup_et_phone_number", "13722223333");
        tap(phone, "evvenia_gup_tv_mobile_next");
        Intent next = nextStarted(phone);
        assertEquals(AccountLoginSwitchActivity.class.getName(), next.getComponent().getClassName());
        // a query answer given as one account object leads there too
        phone.LoginQuerySuccess(new JSONObject().put("account", "lina_cool"), null);
        // The account given in the query answer is passed on as the next screen's account extra.
        assertEquals("lina_cool", nextStarted(phone).getStringExtra("account"));

        AccountLoginSwitchActivity sms = open(AccountLoginSwitchActivity.class, next);
        typeKeys(sms, "evvenia_gup_ed_login_captcha", smsCode("13722223333"));
        loggedIn("lina_cool");   // the first message: no failure sent before

        AccountLoginSwitchActivity pw = open(AccountLoginSwitchActivity.class, next);
        tap(pw, "evvenia_gup_tv_login_password");
        // Switching to password mode shows the password layout and hides the code layout; the eye
        // tap makes the password readable.
        assertEquals(View.VISIBLE, view(pw, "evvenia_gup_mobile_password_lay").getVisibility());
        assertEquals(View.GONE, view(pw, "evvenia_gup_mobile_verification_lay").getVisibility());
        tap(pw, "evvenia_gup_ac_eyes_lay");
        assertTrue(((EditText) view(pw, "evvenia_gup_et_login_password")).getTransformationMethod()
                instanceof HideReturnsTransformationMethod);
        type(pw, "evvenia_gup_et_login_password", "secret3");
        tap(pw, "evvenia_gup_tv_login_btn");
        loggedIn("lina_cool");
    }

    @Test
    public void wrongSmsCodesFailWithoutImageCaptcha() throws Exception {
        AccountLoginSwitchActivity sms = open(AccountLoginSwitchActivity.class, new Intent().putExtra("account", "13900000010"));
        String code = smsCode("13900000010");
        // Builds a code that differs only in its first digit, shifted by one mod 10: "482913"
        // becomes "582913" and "9..." becomes "0...".
        String wrong = (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1);
        // Each wrong six-character entry submits by itself and fails with code 1; after three
        // failures no captcha appears, and the right code typed key by key still logs in.
        for (int i = 0; i < 3; i++) {
            type(sms, "evvenia_gup_ed_login_captcha", wrong);
            assertEquals(1, game.waitFor(1).errcode);
            assertEquals("验证码错误或已失效", ShadowToast.getTextOfLatestToast());
        }
        typeKeys(sms, "evvenia_gup_ed_login_captcha", code);
        loggedIn("13900000010");
    }

    /** Auto-login with an expired auth opens re-verification (password or SMS mode by account type). */
    private Intent expiredLogin(int type, String account, String mobile) throws Exception {
        // The saved account's auth code is expired on the server, so ProgressActivity's auto-login
        // has to open AccountVerificationActivity; type 1 gives password mode and type 2 SMS mode.
        AccountBean bean = saveAccount(account, type, mobile);
        server.expireAuth(bean.getAuthCode());
        ProgressActivity progress = open(ProgressActivity.class,
                new Intent().putExtra("AccountBean", bean));
        Intent next = nextStarted(progress);
        assertEquals(AccountVerificationActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void reVerificationAfterExpiredAuth() throws Exception {
        Intent pwMode = expiredLogin(1, "player05", "13900000005");
        AccountVerificationActivity back = open(AccountVerificationActivity.class, pwMode);
        tap(back, "evvenia_gup_iv_back");
        // Back ends the screen with result code 2.
        assertEquals(2, shadowOf(back).getResultCode());
        assertTrue(back.isFinishing());

        AccountVerificationActivity pw = open(AccountVerificationActivity.class, pwMode);
        type(pw, "evvenia_gup_et_password", "secret");
        tap(pw, "evvenia_gup_tv_login");
        loggedIn("player05");

        AccountVerificationActivity sms = open(AccountVerificationActivity.class, expiredLogin(2, "player06", "13900000006"));
        // SMS mode shows the mobile section; the code is requested with the send button, then
        // entered and submitted.
        assertEquals(View.VISIBLE, view(sms, "evvenia_gup_ac_account_veri_mobile").getVisibility());
        tap(sms, "evvenia_gup_tv_recycle_send");
        type(sms, "evvenia_gup_et_card", smsCode("13900000006"));
        tap(sms, "evvenia_gup_tv_login");
        loggedIn("player06");   // the account holding the number
    }

    @Test
    public void helpLinksOpenTheWebPage() throws Exception {
        LoginPassportActivity a = open(LoginPassportActivity.class, null);
        type(a, "evvenia_gup_et_passport", "player07");
        tap(a, "evvenia_gup_tv_forget_password");
        // The forgot-password link starts the web page for a result; its URL begins with HELP_URL,
        // mode=1 and the account already typed.
        Intent forgot = shadowOf(a).getNextStartedActivityForResult().intent;
        GiantWebviewActivity page = open(GiantWebviewActivity.class, forgot);
        String url = shadowOf((WebView) view(page, "evvenia_gup_webview_content")).getLastLoadedUrl();
        assertTrue(url, url.startsWith(GiantWebviewActivity.HELP_URL + "?mode=1&account=player07"));
        assertEquals(str(a, "evvenia_gup_text_forget_password"), text(page, "evvenia_gup_webview_title"));

        Intent next = new Intent().putExtra("account", "13900000008");
        AccountLoginSwitchActivity sms = open(AccountLoginSwitchActivity.class, next);
        tap(sms, "evvenia_gup_tv_login_smscode_problem");
        Intent help = shadowOf(sms).getNextStartedActivityForResult().intent;
        // The SMS problem link passes its URL as an extra, with mode=6 and the screen's mobile.
        assertTrue(help.getStringExtra("url").startsWith(GiantWebviewActivity.HELP_URL + "?mode=6&mobile=13900000008"));
    }

    @Test
    public void inputRules() throws Exception {
        AccountMobileActivity phone = open(AccountMobileActivity.class, null);
        tap(phone, "evvenia_gup_tv_mobile_next");
        assertEquals(str(phone, "evvenia_gup_toast_input_phone_empty"), ShadowToast.getTextOfLatestToast());
        // An eleven-digit number starting with 2 is rejected as malformed, and no account query is
        // sent for either bad input.
        type(phone, "evvenia_gup_et_phone_number", "23900000009");
        tap(phone, "evvenia_gup_tv_mobile_next");
        assertEquals(str(phone, "evvenia_gup_toast_input_phone_error"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requestCount("/api/account/query"));

        // a 5-character code neither submits nor enables the button; 4 characters only enable
        // it, 6 submit
        AccountLoginSwitchActivity sms = open(AccountLoginSwitchActivity.class, new Intent().putExtra("account", "13900000009"));
        smsCode("13900000009");
        type(sms, "evvenia_gup_ed_login_captcha", "12345");
        TestGame.idle();
        assertFalse(view(sms, "evvenia_gup_tv_login_btn").isEnabled());
        type(sms, "evvenia_gup_ed_login_captcha", "1234");
        TestGame.idle();
        assertTrue(view(sms, "evvenia_gup_tv_login_btn").isEnabled());
        assertEquals(0, server.requestCount("/api/login/mobile"));
        type(sms, "evvenia_gup_ed_login_captcha", "123456");
        // The six-character entry submits on its own, so the test waits for exactly one mobile
        // login request.
        waitUntil(new Check() {
            public boolean ok() {
                return server.requestCount("/api/login/mobile") == 1;
            }
        });

        // masking: first 3 and last 2 of the name, 138****5678 for the number
        Intent i = new Intent().putExtra("login_type", 2).putExtra("login_view_name", "x")
                .putExtra("login_mobile", "13812345678");
        AccountVerificationActivity v = open(AccountVerificationActivity.class, i);
        // With login_type 2 the timeout line masks the mobile 13812345678 as 138****78 (first
        // three, last two), while the phone line shows 138****5678.
        assertEquals("账号：138****78登录已超时，请重新登录", text(v, "evvenia_gup_tv_acc_verifi_timeout"));
        assertEquals("138****5678", text(v, "evvenia_gup_tv_acc_verifi_phonenum"));
        i.putExtra("login_type", 1).putExtra("login_view_name", "abc");
        v = open(AccountVerificationActivity.class, i);
        // With login_type 1 the password-mode timeout line shows no account at all.
        assertEquals("登录已超时，请重新登录", text(v, "evvenia_gup_tv_acc_verifi_timeout_password"));
    }
}
