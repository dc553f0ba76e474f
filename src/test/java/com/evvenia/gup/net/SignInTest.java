/*
 * Robolectric tests of the SDK's public sign-in calls (login, auto login, switch account, logout,
 * interface login, SMS code, account list and delete) against the `server` and `game` provided by
 * TestGame.WithSignIn. A second group posts directly through RetrofitManager with a Recorder, a
 * ResponseCallback that logs which method fired with which status, to check how server replies and
 * network failures are routed. The last test creates the switch presenter's own callback by
 * reflection and feeds it network exceptions to check the error code each one reports to the game.
 */
package com.evvenia.gup.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantRequest;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.presenter.AccountSwitchPresenter;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.ui.AccountSwitchActivity;
import com.evvenia.gup.ui.MainGiantActivity;
import com.evvenia.gup.ui.ProgressActivity;
import com.quadania.mobileappsdk.TestGame;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.sdk.GiantUserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends TestGame.WithSignIn {

    private Intent nextScreen() {
        // This consumes the queued start from the shadow, so a second call returns null unless
        // another screen was started.
        return shadowOf(game.activity).getNextStartedActivity();
    }

    @Test
    public void loginWithoutSavedAccountOpensMainScreen() {
        // With no account saved, even an auto login opens the main login screen rather than the
        // progress screen.
        game.sdk.loginQuadaNia("1", "zone", true);
        assertEquals(MainGiantActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void autoLoginEndsInLoginMessage() {
        AccountBean bean = saveAccount("tester", 1, "13800000001");
        game.sdk.loginQuadaNia("1", "zone", true);
        Intent intent = nextScreen();
        assertEquals(ProgressActivity.class.getName(), intent.getComponent().getClassName());
        // Building the progress screen from the SDK's intent is what runs the auto login; its
        // result then arrives as a game message.
        Activity progress = Robolectric.buildActivity(ProgressActivity.class, intent).setup().get();

        ZTMessage msg = game.waitFor(1);
        assertEquals(0, msg.errcode);
        assertEquals(bean.getUid(), msg.get("accid"));
        GiantUserInfo info = game.sdk.getLoginUserInfo();
        assertEquals(bean.getUid(), info.getAccid());
        assertFalse(info.getToken().isEmpty());
        assertTrue(progress.isFinishing());
        // The welcome toast uses a custom layout, so its text is read from the
        // evvenia_gup_toast_txt view inside the toast.
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(
                ResourceUtil.getId(game.activity, "evvenia_gup_toast_txt"));
        assertEquals("tester，欢迎进入游戏", toast.getText().toString());
    }

    @Test
    public void noNetworkShowsToastAndNoScreen() {
        ConnectivityManager cm = (ConnectivityManager) game.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the SDK treat the device as offline, so login stops at a
        // toast and starts no screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        game.sdk.loginQuadaNia("1", "zone", true);
        TestGame.idle();
        assertEquals("网络异常，请稍后重试(20007)", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen());
    }

    @Test
    public void switchOpensSwitchScreenUntilLastAccountDeletedAndLoggedOut() {
        AccountBean bean = saveAccount("switcher", 1, "");
        // Setting accid marks the saved account as the logged-in one, so switch account opens the
        // switch screen.
        IZTLibBase.getUserInfo().set("accid", bean.getUid());
        game.sdk.switchAccountQuadaNia();
        assertEquals(AccountSwitchActivity.class.getName(), nextScreen().getComponent().getClassName());

        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", bean.getUid());
        ZTLibGiant.deleteAccountByUid(map);
        // After the only account is deleted and the user logs out, switch account starts nothing.
        game.sdk.logoutQuadania();
        game.sdk.switchAccountQuadaNia();
        assertNull(nextScreen());
    }

    @Test
    public void interfaceLoginAndSmsCodeReportAsMessageOne() {
        // Type 0 with an empty map reaches the guest endpoint exactly once and reports errcode 0.
        game.sdk.login(0, new HashMap<String, String>());
        assertEquals(0, game.waitFor(1).errcode);
        assertEquals(1, server.requestCount("/api/login/guest"));

        String mobile = "13900000002";
        game.sdk.sendMobileCode(mobile, new HashMap<String, String>());
        assertEquals("60", game.waitFor(1).get("lock_time"));
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", mobile);
        // The server keeps the last code it issued per mobile, so the test logs in with the code
        // the SDK requested.
        map.put("code", server.lastSmsCode(mobile));
        game.sdk.login(2, map);
        ZTMessage msg = game.waitFor(1);
        assertEquals(0, msg.errcode);
        assertEquals(mobile, msg.get("account"));
    }

    @Test
    public void accountListAndDelete() throws Exception {
        AccountBean first = saveAccount("first", 1, "");
        AccountBean second = saveAccount("second", 1, "");
        // The account list comes back as a JSON array string with the most recently saved account
        // first.
        JSONArray list = new JSONArray(game.sdk.getGaAccountList());
        assertEquals(2, list.length());
        assertEquals(second.getUid(), list.getJSONObject(0).getString("uid"));

        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", second.getUid());
        ZTLibGiant.deleteAccountByUid(map);
        List<AccountBean> rows = DBManager.getInstance(game.activity).queryAll();
        assertEquals(1, rows.size());
        assertEquals(first.getUid(), rows.get(0).getUid());
    }

    /** Records which callback got which status. */
    private static class Recorder extends ResponseCallback<ResponseBody> {
        final List<String> calls = new ArrayList<String>();

        @Override
        public void onSuccess(int statusCode, JSONObject json, String auth) {
            // Only whether an auth value came back is recorded, so the expected strings do not
            // depend on the token.
            calls.add("success " + statusCode + " " + (auth != null));
        }

        @Override
        public void onFailure(int statusCode, String content) {
            calls.add("failure " + statusCode);
        }

        @Override
        public void onFailure(int statusCode, String content, JSONObject extra) {
            // The three-argument failure also records the phonenum from the extra JSON, which is
            // how the 401 case carries the account's mobile.
            calls.add("failure " + statusCode + " " + extra.optString("phonenum"));
        }

        @Override
        public void onNetErrorResponse(Call<ResponseBody> call, Throwable t) {
            calls.add("net " + t.getClass().getSimpleName());
        }

        @Override
        public void onVerification(int code, JSONObject json) {
            calls.add("verification " + code);
        }

        /**
         * Polls idle work and sleeps 10 ms for at most 10 s, then removes and returns the first
         * recorded call, or "none" on timeout.
         */
        String await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (calls.isEmpty() && System.currentTimeMillis() < end) {
                TestGame.idle();
                Thread.sleep(10);
            }
            return calls.isEmpty() ? "none" : calls.remove(0);
        }
    }

    private String post(String url, Map<String, Object> form, String auth) throws InterruptedException {
        Recorder r = new Recorder();
        // Requests without auth pass null to requestHeader; the recorder's first entry is
        // returned.
        RetrofitManager.post(url, form, GiantRequest.requestHeader(auth), r);
        return r.await();
    }

    @Test
    public void responseCallbackRouting() throws Exception {
        Map<String, Object> form = GiantRequest.commonForm();
        assertEquals("success 200 true", post(GiantConsts.Url.REQ_URL_POST_GUEST_LOGIN, form, null));

        String uid = server.addAccount("routing", "pw", "13700000003");
        String auth = server.issueAuth(uid);
        server.expireAuth(auth);
        // An expired auth returns 401 through the failure overload that carries extra data.
        assertEquals("failure 401 13700000003", post(GiantConsts.Url.REQ_URL_POST_AUTH, form, auth));

        form.put("account", "routing");
        form.put("password", "wrong");
        // Three wrong passwords each give a plain 400; the fourth attempt is routed to
        // onVerification with 428.
        for (int i = 0; i < 3; i++) {
            assertEquals("failure 400", post(GiantConsts.Url.REQ_URL_POST_PASSPORT_LOGIN, form, null));
        }
        assertEquals("verification 428", post(GiantConsts.Url.REQ_URL_POST_PASSPORT_LOGIN, form, null));

        // channel_id "0" is refused with 412, even on the guest endpoint that succeeded above.
        form.put("channel_id", "0");
        assertEquals("failure 412", post(GiantConsts.Url.REQ_URL_POST_GUEST_LOGIN, form, null));

        // Once the server is stopped, the post fails at connect time and reaches
        // onNetErrorResponse with a ConnectException.
        server.stop();
        assertEquals("net ConnectException", post(GiantConsts.Url.REQ_URL_POST_GUEST_LOGIN, form, null));
    }

    @Test
    public void autoLoginAuthNetworkErrorMessages() throws Exception {
        Throwable[] errors = {new SocketTimeoutException(), new ConnectException(), new SocketException(),
                new UnknownHostException(), new IOException()};
        // Codes pair with errors by index, for example SocketTimeoutException gives 20003 and
        // UnknownHostException gives 20001.
        String[] codes = {"20003", "20007", "20002", "20001", "20004"};
        // the presenter's own callback for an interface auto-login
        Class<?> cls = Class.forName(AccountSwitchPresenter.class.getName() + "$1");
        // The first declared constructor is used with the enclosing presenter and
        // GiantInvocation.INTERFACE as its arguments, so the anonymous class must capture exactly
        // those two.
        Constructor<?> ctor = cls.getDeclaredConstructors()[0];
        ctor.setAccessible(true);
        @SuppressWarnings("unchecked")
        ResponseCallback<ResponseBody> cb = (ResponseCallback<ResponseBody>) ctor.newInstance(
                new AccountSwitchPresenter(), GiantInvocation.INTERFACE);
        for (int i = 0; i < errors.length; i++) {
            // A null Call is passed because only the exception decides the message; each error
            // must produce a game message whose error text ends in its code.
            cb.onNetErrorResponse(null, errors[i]);
            assertEquals("网络异常，请稍后重试(" + codes[i] + ")", game.waitFor(1).get("error"));
        }
    }
}
