/*
 * Runs the splash-to-home flow end to end against the in-process BackendServer, checking what the
 * home screen shows, the ad and tracking dots the app posts, and the dialogs shown on restart.
 * Each activity built here goes into the static opened list so tearDown can end it through quit.
 * Before each test, guard installs a SecurityManager that counts System.exit calls instead of
 * letting them end the JVM; cleanUp removes it and resets the served version. Most tests start
 * from home(): splash builds StartActivity from the launch intent, open builds the MainActivity it
 * started, and runUntil waits for the connect button to be enabled. Backend account fields are
 * read and written under the BackendServer class lock, as the app's threads change them too.
 */
package cn.hg.dovpn;

import static cn.hg.dovpn.AppDriver.app;
import static cn.hg.dovpn.AppDriver.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.ads.MobileAds;
import com.solrodor.common.constant.DataCenter;
import com.solrodor.common.enums.AccessBehaviorEnum;
import com.solrodor.common.enums.AdTypeEnum;
import com.solrodor.common.util.PreferencesUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import backend.BackendServer;
import cn.hg.dovpn.activity.BillActivity;
import cn.hg.dovpn.activity.LevelActivity;
import cn.hg.dovpn.activity.MainActivity;
import cn.hg.dovpn.activity.SetActivity;
import cn.hg.dovpn.activity.SignActivity;
import cn.hg.dovpn.activity.StartActivity;
import cn.hg.dovpn.activity.WebActivity;
import cn.hg.dovpn.enums.BillTypeEnum;
import cn.hg.dovpn.enums.StartTargetEnum;
import cn.hg.dovpn.util.APKVersionInfoUtils;
import cn.hg.dovpn.util.Utils;
import cn.hg.dovpn.vpn.Server;

@RunWith(RobolectricTestRunner.class)
public class StartHomeTest extends AppTestBase {

    /**
     * Exit attempts seen by the guard in the current test; reset by guard.
     */
    static volatile int exits;
    /**
     * Controllers still alive, in creation order; open and quit keep it current, and cleanUp ends
     * whatever is left.
     */
    static final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        guard();
    }

    @After
    public void tearDown() {
        cleanUp();
    }

    /** System.exit only counts (the app's exit paths would end the test JVM). */
    static void guard() {
        exits = 0;
        // The empty checkPermission overrides allow every other check, so only exit is stopped.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                exits++;
                // Throwing blocks the exit; the exception reaches whoever triggered it, which is
                // why quit catches it.
                throw new SecurityException("exit " + status);
            }
        });
    }

    /** Ends the screens still open, as the system would before the process ends. */
    static void cleanUp() {
        try {
            // Lets pending work settle for one second before the screens are torn down.
            AppDriver.run(1000);
            // Iterates a copy, because quit removes each controller from opened.
            for (ActivityController<?> c : new ArrayList<>(opened)) {
                quit(c);
            }
        } finally {
            // In finally, so the next test starts with an empty list, the default version and no
            // security manager even if a quit fails.
            opened.clear();
            // The app's own version name, not forced, so no update prompt is left for the next
            // test.
            BackendServer.setVersion(APKVersionInfoUtils.getVersionName(app()), false);
            System.setSecurityManager(null);
        }
    }

    /** Ends the screen as the system would (MainActivity's onDestroy then tries to exit). */
    static void quit(ActivityController<?> c) {
        opened.remove(c);
        // Reads the current state so only the missing steps run: a screen already paused or
        // stopped is not paused or stopped again.
        Lifecycle.State s = state(c);
        try {
            if (s.isAtLeast(Lifecycle.State.RESUMED)) {
                c.pause();
            }
            if (s.isAtLeast(Lifecycle.State.STARTED)) {
                c.stop();
            }
            c.destroy();
        } catch (SecurityException expected) {
        }
    }

    private static Lifecycle.State state(ActivityController<?> c) {
        // The cast needs every activity handed to quit to implement LifecycleOwner.
        return ((LifecycleOwner) c.get()).getLifecycle().getCurrentState();
    }

    static ActivityController<StartActivity> splash() {
        // Boots only when nothing is open, so a second splash in the same test, as in the restart
        // test, keeps the backend account and its seeded changes.
        if (opened.isEmpty()) {
            AppDriver.boot();
        }
        // Launches with the package's launcher intent, as the system launcher would.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class, launch).setup();
        opened.add(c);
        return c;
    }

    /** Splash and login, then the home screen the splash starts. */
    static ActivityController<MainActivity> open() {
        ActivityController<StartActivity> start = splash();
        // MainActivity is built from the intent StartActivity started; the splash must be
        // finishing and is then ended.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, AppDriver.nextStarted(MainActivity.class)).setup();
        opened.add(main);
        assertTrue(start.get().isFinishing());
        quit(start);
        return main;
    }

    static MainActivity home() {
        MainActivity main = open().get();
        assertTrue(runUntil(() -> main.findViewById(R.id.iv_vpn).isEnabled()));
        return main;
    }

    static String text(Object screen, int id) {
        // Accepts only a Dialog or a MainActivity; any other screen throws ClassCastException.
        View v = screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((MainActivity) screen).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    static BackendServer.Account account() {
        // Looks up the backend account by the token the app stored at login.
        return BackendServer.account(PreferencesUtils.getInstance(app()).getString("SP_KEY_USER_TOKEN"));
    }

    /** Bodies of the dots the app posted to path for the logged-in account. */
    static List<Object> dots(String path) {
        // Holds the class lock, as the app's network threads append dots while the list is read.
        synchronized (BackendServer.class) {
            return account().dots.stream().filter(d -> path.equals(d.getString("path"))).map(d -> d.get("body")).collect(Collectors.toList());
        }
    }

    static long adLogs(String behavior, AdTypeEnum type) {
        // Counts ad-log bodies whose adBehavior and adType both match.
        return dots("/dot/ad/log").stream().map(b -> (JSONObject) b)
                .filter(b -> behavior.equals(b.getString("adBehavior")) && type.getType().equals(b.getInteger("adType"))).count();
    }

    static boolean splashDot(StartTargetEnum target) {
        // True once an access dot of type START_DOT reports the given splash target.
        return dots("/dot/access").stream().map(b -> (JSONObject) b).anyMatch(b -> AccessBehaviorEnum.START_DOT.getType().equals(b.getInteger("behaviorType"))
                && target.getType().equals(b.getInteger("target")));
    }

    /** The next dialog after previous, once it shows the text. */
    static Dialog dialog(Dialog previous, String text) {
        // A different dialog object is required, so a previous dialog that already shows the text
        // is not matched again; with null previous, any dialog showing the text qualifies.
        assertTrue(text, runUntil(() -> ShadowDialog.getLatestDialog() != previous
                && AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text)));
        return ShadowDialog.getLatestDialog();
    }

    static String traffic(double mb) {
        // MB to KB, then the app's own formatter, e.g. 30 becomes 30720 KB; screen texts are
        // compared with this output.
        return Utils.flowFormat((long) (mb * 1024));
    }

    /** A click past the app's 500 ms double-click guard. */
    private static void click(MainActivity main, int id) throws InterruptedException {
        Thread.sleep(550);
        main.findViewById(id).performClick();
    }

    /**
     * Clicks id after the double-click delay and returns the intent it started, which must target
     * type.
     */
    private static Intent click(MainActivity main, int id, Class<? extends Activity> type) throws InterruptedException {
        click(main, id);
        return AppDriver.nextStarted(type);
    }

    private static JSONObject reward(String title, double mb, int type) {
        // A pending reward as the backend serves it; the description is the title plus "!", which
        // is the text the reward dialog shows.
        return new JSONObject().fluentPut("title", title).fluentPut("description", title + "!").fluentPut("reward", mb).fluentPut("type", type);
    }

    private static void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(app()).sendBroadcast(intent);
    }

    @Test
    public void splashShowsOpenAdThenHome() {
        MainActivity main = home();
        // The HTTP client uses 15-second connect and read timeouts and does not retry on
        // connection failure.
        assertEquals(15000, OkHttpUtils.getInstance().getOkHttpClient().connectTimeoutMillis());
        assertEquals(15000, OkHttpUtils.getInstance().getOkHttpClient().readTimeoutMillis());
        assertFalse(OkHttpUtils.getInstance().getOkHttpClient().retryOnConnectionFailure());
        assertNotNull(account());
        // Login stores the backend's system settings: a VPN timeout of 15 and a reward cooldown of
        // 40.
        assertEquals(15, PreferencesUtils.getInstance(app()).getInt("SP_SYS_VPN_TIMEOUT"));
        assertEquals(40, PreferencesUtils.getInstance(app()).getLong("SP_KEY_REWARD_CD"));
        // The splash reports AD_SHOW and exactly one open ad shown, and never REQ_FAILURE.
        assertTrue(runUntil(() -> splashDot(StartTargetEnum.AD_SHOW)));
        assertEquals(1, adLogs("onAdShowedFullScreenContent", AdTypeEnum.OPEN));
        assertFalse(splashDot(StartTargetEnum.REQ_FAILURE));
        assertEquals(traffic(account().resource), text(main, R.id.tv_pool_flow));
    }

    @Test
    public void splashGoesHomeWhenAdFails() {
        // Makes every ad load fail, so the splash reports REQ_FAILURE and shows no open ad.
        MobileAds.failLoadsForTesting = true;
        home();
        assertTrue(runUntil(() -> splashDot(StartTargetEnum.REQ_FAILURE)));
        assertFalse(splashDot(StartTargetEnum.AD_SHOW));
        assertEquals(0, adLogs("onAdShowedFullScreenContent", AdTypeEnum.OPEN));
    }

    @Test
    public void openAdOnReturnToForeground() {
        home();
        ActivityController<?> main = opened.get(opened.size() - 1);
        DataCenter data = DataCenter.getInstance(app());
        long shown = adLogs("onAdShowedFullScreenContent", AdTypeEnum.OPEN);
        long loaded = adLogs("onAdLoaded", AdTypeEnum.OPEN);
        // Three background and foreground cycles, with the reward-shown flag set only on the
        // second.
        for (int i = 0; i < 3; i++) {
            data.setHasRewardShow(i == 1);
            main.pause();
            AppDriver.run(1000);
            main.stop().restart().resume();
            // i / 2 gives 0, 0, 1: no open ad is shown on the first two returns, and one on the
            // third.
            long expected = shown + i / 2;
            assertTrue(runUntil(() -> adLogs("onAdShowedFullScreenContent", AdTypeEnum.OPEN) == expected));
            AppDriver.run(1000);
            assertEquals(expected, adLogs("onAdShowedFullScreenContent", AdTypeEnum.OPEN));
            // The reward-shown flag is cleared after every return to the foreground.
            assertFalse(data.isHasRewardShow());
        }
        // Over the three cycles exactly one more open ad loads, and open-ad dots on /dot/ad total
        // shown plus one.
        assertEquals(loaded + 1, adLogs("onAdLoaded", AdTypeEnum.OPEN));
        assertEquals(shown + 1, dots("/dot/ad").stream().filter(b -> AdTypeEnum.OPEN.getType().equals(((JSONObject) b).getInteger("adType"))).count());
    }

    @Test
    public void homeShowsBackendAccount() {
        MainActivity main = home();
        BackendServer.Account a = account();
        // The first-open guide covers home until tv_goto_main hides it.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_first_open).getVisibility());
        main.findViewById(R.id.tv_goto_main).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.rl_first_open).getVisibility());
        assertEquals(traffic(a.resource), text(main, R.id.tv_pool_flow));
        // These values come from the seeded backend account: 0 of 7 sign-ins, 5 rewards left worth
        // 50 MB each, 3 events and an invite point.
        assertEquals("0/7", text(main, R.id.tv_sign_num));
        assertEquals("5", text(main, R.id.tv_available));
        assertEquals("+ 50 MB", text(main, R.id.btn_look));
        assertEquals("3", text(main, R.id.tv_events_count));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_point_invite).getVisibility());
        // Waits until the app has sent its push token and an access dot with that exact params
        // value.
        assertTrue(runUntil(() -> a.firebaseToken != null && dots("/dot/access").stream().anyMatch(b -> "首页切屏".equals(((JSONObject) b).getString("params")))));
    }

    @Test
    public void picksFastestPingedNode() {
        MainActivity main = home();
        assertTrue(runUntil(() -> !dots("/dot/log/save").isEmpty()));
        // The first /dot/log/save body is an array of five ping results: params1 is the ip,
        // params2 the time and params3 the node id.
        List<JSONObject> pings = ((JSONArray) dots("/dot/log/save").get(0)).toJavaList(JSONObject.class);
        assertEquals(5, pings.size());
        // A time of 0 means the ping failed, so the best node is the smallest positive time.
        JSONObject best = pings.stream().filter(p -> p.getDoubleValue("params2") > 0)
                .min(Comparator.comparingDouble(p -> p.getDoubleValue("params2"))).get();
        // The node saved in preferences must be that node, and its country names the node on
        // screen.
        Server saved = JSON.parseObject(PreferencesUtils.getInstance(app()).getString("SP_KEY_VPN_SERVER"), Server.class);
        assertEquals(best.getString("params1"), saved.getIp());
        assertEquals(best.getLong("params3"), saved.getVpnId());
        assertEquals(saved.getCountry(), text(main, R.id.tv_node_name));
        assertEquals(main.getString(R.string.main_007), text(main, R.id.tv_connect));
        assertTrue(main.findViewById(R.id.iv_vpn).isEnabled());
    }

    @Test
    public void homeClicksOpenTheirScreens() throws Exception {
        MainActivity main = home();
        // Each home control paired with the screen its click must start.
        Object[][] targets = {{R.id.iv_set, SetActivity.class}, {R.id.iv_vip, LevelActivity.class},
                {R.id.rl_sign, SignActivity.class}, {R.id.cl_use_flow, BillActivity.class}};
        Intent last = null;
        for (Object[] t : targets) {
            last = click(main, (Integer) t[0], (Class<? extends Activity>) t[1]);
        }
        // The last target, the bill screen, is told it was opened from home with from=1.
        assertEquals(1, last.getIntExtra("from", 0));
    }

    @Test
    public void helpPagesOpenFromHome() throws Exception {
        MainActivity main = home();
        String lang = "&v=2.2.0&lang=" + Locale.getDefault().getLanguage();
        // While idle, a click on the connect label starts nothing.
        click(main, R.id.tv_connect);
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals("https://www.help.example/FAQ?index=traffic" + lang, click(main, R.id.tv_rule, WebActivity.class).getStringExtra("url"));
        assertEquals("https://www.help.example/FAQ?index=rules" + lang, click(main, R.id.ll_pool_flow, WebActivity.class).getStringExtra("url"));
        // After a connect-error broadcast the label changes to main_005, and clicking it opens the
        // solve page.
        broadcast(new Intent("connectionState").putExtra("state", "RECEIVER_CONNECT_ERROR"));
        assertTrue(runUntil(() -> text(main, R.id.tv_connect).equals(main.getString(R.string.main_005))));
        assertEquals("https://www.help.example/FAQ?index=solve" + lang, click(main, R.id.tv_connect, WebActivity.class).getStringExtra("url"));
    }

    @Test
    public void restartCollectsRewardsThenShowsUpdateAndLevelDialogs() {
        home();
        BackendServer.Account a = account();
        // Seeds, under the lock, a pending reward, a higher cost and an older stored version, plus
        // two bills newest first: a lottery bill of 128 now and a consume bill of 30 a minute ago.
        synchronized (BackendServer.class) {
            a.pending.add(reward("Welcome back", 200, 6));
            a.cost = 2000;
            a.version = "2.4.6";
            a.bills.add(0, new JSONObject().fluentPut("val", 30).fluentPut("type", BillTypeEnum.CONSUME.getType()).fluentPut("createTime", System.currentTimeMillis() - 60000));
            a.bills.add(0, new JSONObject().fluentPut("val", 128).fluentPut("type", BillTypeEnum.LOTTERY.getType()).fluentPut("createTime", System.currentTimeMillis()));
        }
        BackendServer.setVersion("9.9.9", false);
        // Taken before the restart so dialog() waits only for dialogs shown after it.
        Dialog before = ShadowDialog.getLatestDialog();
        MainActivity main = home();
        // Used traffic shows the consume bill's 30 MB, not the newer lottery bill.
        assertTrue(runUntil(() -> traffic(30).equals(text(main, R.id.tv_use_flow))));
        // The dialogs come in order: reward, update, app upgrade with 100 MB, then level 2; each
        // is waited for before the previous one is dismissed.
        Dialog d = dialog(before, "Welcome back!");
        d.findViewById(R.id.btn_confirm).performClick();
        d = dialog(d, "9.9.9");
        // A non-forced update dialog labels its cancel button update_dialog_003.
        assertEquals(main.getString(R.string.update_dialog_003), text(d, R.id.btn_cancel));
        d.findViewById(R.id.btn_cancel).performClick();
        d = dialog(d, main.getString(R.string.upgrade_app_dialog_002) + traffic(100));
        d.findViewById(R.id.btn_confirm).performClick();
        dialog(d, main.getString(R.string.upgrade_level_dialog_002) + 2);
        // Cancelling the update stores 9.9.9 as the version not to prompt again, and the red point
        // stays visible.
        assertEquals("9.9.9", PreferencesUtils.getInstance(app()).getString("SP_UPDATE_NO_TIPS"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_point).getVisibility());
        // The pool shows the backend balance, which must also equal 800 MB.
        assertEquals(traffic(a.resource), text(main, R.id.tv_pool_flow));
        assertEquals(traffic(800), text(main, R.id.tv_pool_flow));
    }

    @Test
    public void backKeyGoesHomeAndDestroyExits() {
        MainActivity main = home();
        // Back is consumed and sends the user to the home screen without finishing the activity.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent home = shadowOf(app()).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
        // Destroying MainActivity makes exactly one exit attempt, counted by the guard.
        quit(opened.get(opened.size() - 1));
        assertEquals(1, exits);
    }

    @Test
    public void bannerLoadsAfterGuide() {
        MainActivity main = home();
        ViewGroup banner = main.findViewById(R.id.fl_banner_container);
        // No banner loads while the first-open guide is shown.
        AppDriver.run(1500);
        assertEquals(0, banner.getChildCount());
        main.findViewById(R.id.tv_goto_main).performClick();
        assertTrue(runUntil(() -> banner.getChildCount() == 1 && adLogs("onAdLoaded", AdTypeEnum.BANNER) == 1));
        // With the click count at 3 and the click cooldown an hour ahead, the banner must hide.
        PreferencesUtils.getInstance(app()).putInt("SP_KEY_AD_CLICK_CURRENT_COUNT", 3);
        PreferencesUtils.getInstance(app()).putLong("SP_KEY_AD_CLICK_TIMEOUT_CD", System.currentTimeMillis() + 3600 * 1000);
        assertTrue(runUntil(() -> banner.getVisibility() == View.GONE));
    }

    @Test
    public void pushCollectsPendingReward() {
        MainActivity main = home();
        BackendServer.Account a = account();
        synchronized (BackendServer.class) {
            // Added under the lock, as the app reads pending rewards from its own threads.
            a.pending.add(reward("Friend bonus", 300, 2));
        }
        boolean[] invite = {false};
        BroadcastReceiver inviteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                invite[0] = true;
            }
        };
        LocalBroadcastManager.getInstance(app()).registerReceiver(inviteReceiver, new IntentFilter("RECEIVER_INVITE_NOTIFICATION"));
        // A push of type "2" must forward an invite broadcast and collect the pending reward,
        // shown in a dialog.
        broadcast(new Intent("RECEIVER_RETURN_NOTIFICATION").putExtra("type", "2"));
        assertTrue(runUntil(() -> invite[0]));
        LocalBroadcastManager.getInstance(app()).unregisterReceiver(inviteReceiver);
        dialog(null, "Friend bonus!");
        assertEquals(traffic(a.resource), text(main, R.id.tv_pool_flow));
        assertEquals(traffic(800), text(main, R.id.tv_pool_flow));
    }

    @Test
    public void tickerCountsDownCooldownAndRefreshesQuota() {
        MainActivity main = home();
        // With the 40-second cooldown and a timer set 35 seconds ago, about 5 seconds remain: the
        // button shows a seconds countdown and is disabled until it returns to "+ 50 MB".
        PreferencesUtils.getInstance(app()).putLong("SP_KEY_REWARD_CD_TIMER", System.currentTimeMillis() - 35 * 1000);
        assertTrue(runUntil(() -> text(main, R.id.btn_look).matches("\\d+s")));
        assertFalse(main.findViewById(R.id.rl_rewarded_ad).isEnabled());
        assertTrue(runUntil(() -> text(main, R.id.btn_look).equals("+ 50 MB")));
        assertTrue(main.findViewById(R.id.rl_rewarded_ad).isEnabled());
        synchronized (BackendServer.class) {
            account().rewardUsed = 2;
        }
        // Two rewards used out of 5 and a timer 16 minutes old make the refreshed quota show 3,
        // and the VIP icon is animated.
        DataCenter.getInstance(app()).setRewardCdTimerTimestamp(System.currentTimeMillis() - 16 * 60 * 1000);
        assertTrue(runUntil(() -> text(main, R.id.tv_available).equals("3")));
        assertNotNull(main.findViewById(R.id.iv_vip).getAnimation());
    }
}
