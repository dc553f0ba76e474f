package com.quadania.mobileappsdk;

import android.app.Activity;
import android.os.Looper;

import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.sqlDb.DBManager;
import com.galbevel.stubs.SignInStandIn;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.mobileappsdk.common.ZTMessage;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: a game Activity under Robolectric that drives the SDK as a game does
 * (IZTLibBase.setActivity + initQuadaNia) and records every message its listener receives.
 */
public class TestGame {
    public static final String GAME_ID = "1";

    /** The game's own screen. */
    public static class GameActivity extends Activity {
    }

    /** One message the listener got. */
    public static class Received {
        public final int what;
        public final ZTMessage message;

        Received(int what, ZTMessage message) {
            this.what = what;
            this.message = message;
        }

        @Override
        public String toString() {
            return what + ":" + message;
        }
    }

    /**
     * Base of the tests against the sign-in service: before each test the game starts and the
     * sign-in host points at a new SignInStandIn, which is stopped after the test.
     */
    public abstract static class WithSignIn {
        protected SignInStandIn server;
        protected TestGame game;

        @Before
        public void startGameAndSignIn() throws Exception {
            server = new SignInStandIn();
            game = start();
            IZTLibBase.getUserInfo().set("config.ip." + GiantConsts.Url.HOST, server.start());
        }

        @After
        public void stopSignIn() {
            server.stop();
        }

        /** An account of the stand-in (password "secret") saved locally with a fresh auth, as a login leaves it. */
        protected AccountBean saveAccount(String name, int type, String mobile) {
            AccountBean bean = new AccountBean();
            bean.setUid(server.addAccount(name, "secret", mobile));
            bean.setAccount(name);
            bean.setView_name(name);
            bean.setMobile(mobile);
            bean.setType(type);
            bean.setAuthCode(server.issueAuth(bean.getUid()));
            DBManager.getInstance(game.activity).saveAccount(bean);
            return bean;
        }
    }

    public final Activity activity;
    public final IZTLibBase sdk;
    /** Every message received, in order (a test may clear it). */
    public final List<Received> messages = new ArrayList<Received>();
    private final Map<Received, Boolean> taken = new IdentityHashMap<Received, Boolean>();

    private TestGame() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        sdk = IZTLibBase.getInstance();
        sdk.setActivity(activity);
        sdk.initQuadaNia(GAME_ID, "TestGame", true, new IZTListener() {
            @Override
            public void onFinished(int what, ZTMessage message) {
                messages.add(new Received(what, message));
            }
        });
        idle();
    }

    /** Starts the game activity and inits the SDK through its real entry. */
    public static TestGame start() {
        return new TestGame();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until a message of this kind not returned before arrives (10 s at most).
     */
    public ZTMessage waitFor(int what) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            for (Received r : messages) {
                if (r.what == what && !taken.containsKey(r)) {
                    taken.put(r, Boolean.TRUE);
                    return r.message;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no message " + what + ", got " + messages);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
