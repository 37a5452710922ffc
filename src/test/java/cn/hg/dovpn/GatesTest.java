/*
 * Checks the app's gates under Robolectric against the local BackendServer: no network, failed or
 * refused login, a banned account, a forced update, and how HttpSender hands server answers to
 * callbacks. Each test queues failures with BackendServer.failNext before the request it targets.
 * It then drives the main looper with runUntil until the expected dialog, toast, callback or exit
 * appears. Exits are counted in StartHomeTest.exits.
 */
package cn.hg.dovpn;

import static cn.hg.dovpn.AppDriver.app;
import static cn.hg.dovpn.AppDriver.runUntil;
import static cn.hg.dovpn.StartHomeTest.account;
import static cn.hg.dovpn.StartHomeTest.dialog;
import static cn.hg.dovpn.StartHomeTest.splash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.solrodor.common.constant.Constant;
import com.solrodor.common.http.HttpCallBackHandler;
import com.solrodor.common.http.HttpConstant;
import com.solrodor.common.http.HttpSender;
import com.solrodor.common.util.DeviceUtils;
import com.solrodor.common.util.PreferencesUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import cn.hg.dovpn.activity.MainActivity;
import cn.hg.dovpn.activity.StartActivity;
import okhttp3.Call;

@RunWith(RobolectricTestRunner.class)
public class GatesTest extends AppTestBase {

    /**
     * A token the backend accepts; a test that sends an unknown token instead gets
     * HTTP_USER_TOKEN_EXPIRE.
     */
    private static final String SEED_TOKEN = "seed-token-01";

    @Before
    public void setUp() {
        StartHomeTest.guard();
        BackendServer.start();
    }

    @After
    public void tearDown() {
        StartHomeTest.cleanUp();
    }

    /** Sends through HttpSender and returns what reached the callback, in order. */
    private static List<String> send(boolean post, String path, String token) {
        List<String> log = new ArrayList<>();
        // Each callback appends one tag, so a test checks both which callbacks fired and their
        // order; a success logs start, ok with the data, then finish.
        HttpCallBackHandler callBack = new HttpCallBackHandler() {
            @Override
            public void onStart() {
                log.add("start");
            }

            @Override
            public void onFinish() {
                log.add("finish");
            }

            @Override
            public void onResponse(String data) {
                log.add("ok " + data);
            }

            @Override
            public void onError(int status, String msg) {
                log.add("error " + status);
                // Calling super keeps HttpCallBackHandler's default handling for the status, so
                // its effects, such as toasts or exits, still happen here.
                super.onError(status, msg);
            }

            @Override
            public void onHttpError(int status, String msg) {
                log.add("http " + status);
            }
        };
        Map<String, String> headers = new HashMap<>();
        headers.put("unionkey", token);
        String url = HttpConstant.getHttpHostUrl() + path;
        if (post) {
            HttpSender.sendPost(app(), url, "{}", headers, callBack);
        } else {
            HttpSender.sendGet(app(), url, headers, null, callBack);
        }
        // finish comes last in every sequence these tests expect; runUntil returns false after
        // 1000 steps, about 20 s of real time, and the assert then fails.
        assertTrue(runUntil(() -> log.contains("finish")));
        return log;
    }

    private static String string(int id) {
        return app().getString(id);
    }

    @Test
    public void noNetworkShowsQuitDialog() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<StartActivity> start = splash();
        dialog(null, string(R.string.common_001)).findViewById(R.id.btn_confirm).performClick();
        assertTrue(start.get().isFinishing());
        // run(1000) moves the looper ten 100 ms steps; no backend account for this device
        // afterwards shows that no login was sent.
        AppDriver.run(1000);
        assertNull(BackendServer.account(DeviceUtils.getDeviceId(app())));
    }

    @Test
    public void loginErrorsShowQuitDialog() {
        BackendServer.failNext("/usr/contact", Constant.HTTP_SERVICE_UPGRADE);
        splash();
        Dialog upgrade = dialog(null, string(R.string.common_005));
        assertTrue(ShadowToast.showedToast(string(R.string.common_005)));
        // -1 reaches onHttpError rather than onError, and this time the dialog shows common_002.
        BackendServer.failNext("/usr/contact", -1);
        splash();
        dialog(upgrade, string(R.string.common_002));
        // An empty string is what PreferencesUtils returns for a missing key, so neither failed
        // login stored a token.
        assertTrue(PreferencesUtils.getInstance(app()).getString("SP_KEY_USER_TOKEN").isEmpty());
    }

    @Test
    public void bannedUserQuitsAtLogin() {
        ActivityController<StartActivity> first = splash();
        assertTrue(runUntil(() -> account() != null));
        StartHomeTest.quit(first);
        // Uses the BackendServer class object as the lock, the same one its static synchronized
        // methods hold.
        synchronized (BackendServer.class) {
            account().authorityFlag = 4;
        }
        splash();
        // runUntil can end through the guard's exception rather than by returning, so the exit
        // count is checked after the try.
        try {
            runUntil(() -> StartHomeTest.exits > 0);
        } catch (SecurityException exited) {
            // the app's System.exit, which the test guard turns into this
        }
        assertEquals(1, StartHomeTest.exits);
        assertTrue(ShadowToast.showedToast(string(R.string.common_003)));
    }

    @Test
    public void forcedUpdateOffersStoreOrExit() {
        BackendServer.setVersion("9.9.9", true);
        MainActivity main = StartHomeTest.home();
        Dialog update = dialog(null, "9.9.9");
        assertEquals(string(R.string.update_dialog_004), StartHomeTest.text(update, R.id.btn_cancel));
        update.findViewById(R.id.btn_confirm).performClick();
        // Confirm starts an intent for the Play Store package and leaves the update dialog
        // showing.
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertTrue(update.isShowing());
        update.findViewById(R.id.btn_cancel).performClick();
        assertTrue(main.isFinishing());
        StartHomeTest.quit(StartHomeTest.opened.get(StartHomeTest.opened.size() - 1));
        assertEquals(1, StartHomeTest.exits);
    }

    @Test
    public void httpSenderHandsEnvelopeToCallbacks() {
        // onResponse gets only the inner data object, starting {"config":, while the raw
        // StringCallback below gets the whole answer, starting {"status":.
        List<String> get = send(false, "/sys/config", SEED_TOKEN);
        assertEquals(3, get.size());
        assertTrue(get.get(1).startsWith("ok {\"config\":"));
        assertTrue(send(true, "/usr/state/page", SEED_TOKEN).get(1).startsWith("ok {\"total\":"));
        BackendServer.failNext("/sys/config", Constant.HTTP_USER_SIGNED);
        assertEquals(Arrays.asList("start", "error " + Constant.HTTP_USER_SIGNED, "finish"), send(false, "/sys/config", SEED_TOKEN));
        BackendServer.failNext("/usr/state/page", Constant.HTTP_SERVICE_UPGRADE);
        assertEquals(Arrays.asList("start", "error " + Constant.HTTP_SERVICE_UPGRADE, "finish"), send(true, "/usr/state/page", SEED_TOKEN));
        assertTrue(ShadowToast.showedToast(string(R.string.common_005)));
        BackendServer.failNext("/sys/config", -1);
        assertEquals(Arrays.asList("start", "http -1", "finish"), send(false, "/sys/config", SEED_TOKEN));
        String[] body = new String[1];
        // This overload takes no Context and a plain StringCallback, so the body arrives as the
        // server sent it.
        HttpSender.sendGet(HttpConstant.getHttpHostUrl() + "/sys/config", null, null, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                body[0] = response;
            }
        });
        assertTrue(runUntil(() -> body[0] != null));
        assertTrue(body[0].startsWith("{\"status\":"));
        assertEquals(0, StartHomeTest.exits);
    }

    @Test
    public void exitStatusesEndTheProcess() {
        assertTrue(send(true, "/usr/state/page", "no-such-token").contains("error " + Constant.HTTP_USER_TOKEN_EXPIRE));
        assertEquals(1, StartHomeTest.exits);
        // Unlike 1001 and 1008, HTTP_USER_FLAG and HTTP_USER_TOKEN_EXPIRE each end the process, so
        // the count rises from 1 to 2.
        BackendServer.failNext("/usr/state/page", Constant.HTTP_USER_FLAG);
        assertTrue(send(true, "/usr/state/page", SEED_TOKEN).contains("error " + Constant.HTTP_USER_FLAG));
        assertEquals(2, StartHomeTest.exits);
    }

    @Test
    public void homeShowsServerErrors() {
        BackendServer.failNext("/vpn/suggest/list", 500);
        BackendServer.failNext("/sys/version", -1);
        MainActivity main = StartHomeTest.open().get();
        assertTrue(runUntil(() -> ShadowToast.showedToast("failed for the test") && ShadowToast.showedToast(string(R.string.common_002))));
        // with no suggestion the home screen stops waiting and lets the user connect
        assertTrue(runUntil(main.findViewById(R.id.iv_vpn)::isEnabled));
        assertTrue(PreferencesUtils.getInstance(app()).getString("SP_KEY_VPN_SERVER").isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
