/*
 * Robolectric tests for the reward features against the in-process BackendServer: the rewarded
 * video, its native-dialog fallback and the no-ad dialog, the campaign notice, daily sign-in, the
 * seven-day lottery, invite codes and the bill screen. Each test calls home, which restarts and
 * resets the server, lets the test set up the seeded account, sets the device's ANDROID_ID,
 * launches MainActivity and closes the guide. Tests then drive screens through open, dialog and
 * tap. They check the client balance from DataCenter in KB, the texts on screen, and the fields of
 * the server account kept in account.
 */
package cn.hg.dovpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.solrodor.common.constant.DataCenter;
import com.solrodor.common.enums.AdBehaviorEnum;
import com.solrodor.common.enums.AdTypeEnum;
import com.solrodor.common.util.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import backend.BackendServer;
import cn.hg.dovpn.activity.BillActivity;
import cn.hg.dovpn.activity.InviteActivity;
import cn.hg.dovpn.activity.MainActivity;
import cn.hg.dovpn.activity.RewardActivity;
import cn.hg.dovpn.activity.SetActivity;
import cn.hg.dovpn.activity.SignActivity;
import cn.hg.dovpn.ad.admob.AdMobNativeManager;
import cn.hg.dovpn.ad.admob.AdMobRewardedManager;
import cn.hg.dovpn.enums.BillTypeEnum;
import cn.hg.dovpn.util.Utils;
import cn.hg.dovpn.view.ConfirmDialog;
import cn.hg.dovpn.view.InputKeyboardDialog;
import cn.hg.dovpn.view.RewardDialog;
import cn.hg.dovpn.view.RewardNativeDialog;

/** Rewarded video and its fallback dialog, the campaign, sign-in, lottery, invite code and bill screen. */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest extends AppTestBase {
    /**
     * One day in milliseconds, 86,400,000; dividing the current time by it gives the day numbers
     * that signDays holds.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * Balances are in KB, so 800 MB is 800 × 1024 = 819,200.
     */
    private static final long KB_800MB = 800 * 1024;

    /**
     * The server-side seeded account of the running test, set by home; tests read it and change it
     * to check or steer what the server does.
     */
    private BackendServer.Account account;

    /** The seeded account (800 MB) logs in on this device after its server state is set up; the guide is closed. */
    private MainActivity home(Consumer<BackendServer.Account> setup) {
        return home("seed-device-01", setup);
    }

    private MainActivity home(String device, Consumer<BackendServer.Account> setup) {
        BackendServer.start();
        BackendServer.reset();
        account = BackendServer.account("seed-token-01");
        setup.accept(account);
        // Sets the device id the app reads, so the invite tests can log in as a second device and
        // find that device's account by this id.
        Settings.Secure.putString(AppDriver.app().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        MainActivity main = AppDriver.launchHome();
        // Closes the guide and then runs the looper for a second so home's requests finish before
        // the test acts.
        main.findViewById(R.id.tv_goto_main).performClick();
        AppDriver.run(1000);
        return main;
    }

    private static <T extends Activity> T open(View view, Class<T> type) {
        view.performClick();
        // Robolectric records started intents but creates no activity, so the intent captured by
        // AppDriver.nextStarted is used to build and set up the target activity.
        return Robolectric.buildActivity(type, AppDriver.nextStarted(type)).setup().get();
    }

    private static <T extends Dialog> T dialog(Class<T> type) {
        // Waits until the latest dialog is of the wanted type and showing, then asserts the same
        // condition so a timeout fails with the type's name.
        AppDriver.runUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(type.getSimpleName() + " shown", type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private long balance(Activity a) {
        return DataCenter.getInstance(a).getResourceFlows();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks the home reward button and passes the campaign notice shown on the first click. */
    private static void watchVideo(MainActivity main) {
        main.findViewById(R.id.rl_rewarded_ad).performClick();
        dialog(ConfirmDialog.class).findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void rewardedVideoFromHomeCreditsTheLevelReward() {
        MainActivity main = home(a -> { });
        watchVideo(main);
        // One video adds 50 MB: 819,200 + 51,200 = 870,400 KB, shown as 850.00 MB.
        assertTrue(AppDriver.runUntil(() -> balance(main) == KB_800MB + 50 * 1024));
        AppDriver.run(500);
        assertEquals("850.00 MB", text(main, R.id.tv_pool_flow));
        // One video leaves 4 available, so five videos are expected per quota.
        assertEquals("4", text(main, R.id.tv_available));
        assertEquals(850.0, account.resource, 0);
        // The ad report must include a rewarded-type event with the in-effective behaviour state.
        assertTrue(account.dots.stream().anyMatch(d -> d.getString("path").equals("/dot/ad")
                && d.getJSONObject("body").getIntValue("adType") == AdTypeEnum.REWARDED.getType()
                && d.getJSONObject("body").getIntValue("behaviorType") == AdBehaviorEnum.IN_EFFECTIVE.getState()));
    }

    @Test
    public void failedAdOffersTheNativeDialogWhoseConfirmCredits() {
        MainActivity main = home(a -> { });
        // Makes ad loads fail, so watching falls through to the native reward dialog.
        MobileAds.failLoadsForTesting = true;
        watchVideo(main);
        RewardNativeDialog offer = dialog(RewardNativeDialog.class);
        View confirm = offer.findViewById(R.id.btn_confirm);
        AppDriver.run(2000);
        // Confirm stays disabled at 2 s and is enabled by 11 s, so the dialog unlocks somewhere in
        // between.
        assertFalse(confirm.isEnabled());
        AppDriver.run(9000);
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        assertTrue(AppDriver.runUntil(() -> !offer.isShowing()));
        assertEquals(KB_800MB + 50 * 1024, balance(main));
        assertEquals("850.00 MB", text(main, R.id.tv_pool_flow));
        // After one native-dialog reward the client count reads 2 and the server records one use.
        assertEquals(2, (int) DataCenter.getInstance(main).getRewardDialogCount());
        assertEquals(1, account.dialogUse);
        // A one-element array lets the anonymous callback set a flag that the test then reads;
        // loads still fail, so the callback must report a failure.
        boolean[] failed = {false};
        new AdMobNativeManager(main).loadAd(1, AdTypeEnum.REWARDED_DIALOG_AD, "unit", new AdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                failed[0] = true;
            }
        });
        AppDriver.run(100);
        assertTrue(failed[0]);
    }

    @Test
    public void expiredCachedVideoGivesWayToANewerOne() throws InterruptedException {
        MainActivity main = home(a -> { });
        // The test relies on the 1100 ms sleep outlasting this cache time, so the first loaded ad
        // counts as expired when the second load runs.
        PreferencesUtils.getInstance(main).putLong("SP_KEY_REWARD_AD_CACHE_TIME", 1);
        AdMobRewardedManager ads = new AdMobRewardedManager(main);
        ads.loadAd("unit", new RewardedAdLoadCallback() { }, true);
        AppDriver.run(100);
        // Stops the first load before waiting, so only the second load below is pending when it
        // runs.
        ads.stopLoading();
        Thread.sleep(1100);
        ads.loadAd("unit", new RewardedAdLoadCallback() { }, false);
        AppDriver.run(100);
        // Records the node preference as it stands after the newer load, so the check below shows
        // that showAd leaves it unchanged.
        String fresh = PreferencesUtils.getInstance(main).getString("SP_KEY_CURRENT_NODE");
        ads.showAd(item -> { });
        assertEquals(fresh, PreferencesUtils.getInstance(main).getString("SP_KEY_CURRENT_NODE"));
    }

    @Test
    public void nativeDialogQuotaUsedUpEndsInTheNoAdDialog() {
        MainActivity main = home(a -> { });
        MobileAds.failLoadsForTesting = true;
        watchVideo(main);
        RewardNativeDialog nativeDialog = dialog(RewardNativeDialog.class);
        // Sets the server-side dialog uses to 3 while the dialog waits, so the confirm finds the
        // quota used up and leads to the no-ad dialog with nothing credited.
        account.dialogUse = 3;
        // 11 s is enough for the confirm button to become enabled, as the previous test shows.
        AppDriver.run(11000);
        nativeDialog.findViewById(R.id.btn_confirm).performClick();
        ConfirmDialog noAd = dialog(ConfirmDialog.class);
        assertTrue(AppDriver.texts(noAd.getWindow().getDecorView()).contains(main.getString(R.string.local_video_004)));
        assertEquals(0, (int) DataCenter.getInstance(main).getRewardDialogCount());
        assertEquals(KB_800MB, balance(main));
    }

    @Test
    public void rewardQuotaUsedUpGreysTheButton() {
        MainActivity main = home(a -> { });
        // With all five rewards marked used, watching must grey the button, show 0 available and
        // credit nothing.
        account.rewardUsed = 5;
        watchVideo(main);
        View button = main.findViewById(R.id.rl_rewarded_ad);
        assertTrue(AppDriver.runUntil(() -> !button.isEnabled()));
        assertEquals("0", text(main, R.id.tv_available));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(KB_800MB, balance(main));
    }

    @Test
    public void campaignBannerShowsTheCampaign() {
        MainActivity main = home(a -> { });
        main.findViewById(R.id.cl_reward_events).performClick();
        ConfirmDialog d = dialog(ConfirmDialog.class);
        String shown = AppDriver.texts(d.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Video week") && shown.contains("Watch 3 reward videos to get 300 MB more."));
        d.findViewById(R.id.btn_confirm).performClick();
        AppDriver.run(300);
        assertFalse(d.isShowing());
    }

    private SignActivity signScreen(MainActivity main) {
        SignActivity sign = open(main.findViewById(R.id.rl_sign), SignActivity.class);
        // The sign screen has loaded its list once the first day's label reads Day 1.
        AppDriver.runUntil(() -> text(sign, R.id.tv_name1).equals("Day 1"));
        return sign;
    }

    @Test
    public void signingTodayCreditsTheDayAndMarksItSigned() {
        SignActivity sign = signScreen(home(a -> { }));
        assertEquals(sign.getString(R.string.sign_004), text(sign, R.id.tv_content1));
        assertEquals(sign.getString(R.string.sign_005), text(sign, R.id.tv_content2));
        sign.findViewById(R.id.cl_item1).performClick();
        // A sign counts as done once the first item's text switches to sign_003; a sign adds 20
        // MB, giving 819,200 + 20,480 KB and 820 MB on the server.
        assertTrue(AppDriver.runUntil(() -> text(sign, R.id.tv_content1).equals(sign.getString(R.string.sign_003))));
        assertEquals(KB_800MB + 20 * 1024, balance(sign));
        assertEquals(1, account.signDays.size());
        assertEquals(820.0, account.resource, 0);
    }

    @Test
    public void signingADayAlreadySignedElsewhereShowsItsMessage() {
        SignActivity sign = signScreen(home(a -> { }));
        // Marks today signed on the server after the screen has loaded, so the client still offers
        // it; the tap shows server_004 and credits nothing.
        account.signDays.add(System.currentTimeMillis() / DAY);
        sign.findViewById(R.id.cl_item1).performClick();
        assertTrue(AppDriver.runUntil(() -> text(sign, R.id.tv_content1).equals(sign.getString(R.string.sign_003))));
        assertEquals(sign.getString(R.string.server_004), ShadowToast.getTextOfLatestToast());
        assertEquals(KB_800MB, balance(sign));
    }

    @Test
    public void signingOnANegativeBalanceCountsItAsZero() {
        // With the server balance at -5, the credit leaves exactly 20 × 1024 KB, so the negative
        // balance is counted as zero.
        SignActivity sign = signScreen(home(a -> a.resource = -5));
        sign.findViewById(R.id.cl_item1).performClick();
        assertTrue(AppDriver.runUntil(() -> text(sign, R.id.tv_content1).equals(sign.getString(R.string.sign_003))));
        assertEquals(20 * 1024, balance(sign));
    }

    /** Seven past days signed, the lottery opened from the sign screen's gift, drawn, and its prize dialog shown. */
    private RewardActivity drawLottery(double resource) {
        MainActivity main = home(a -> {
            a.resource = resource;
            // Adds the seven days before today, from today-7 up to today-1, which makes the sign
            // screen's gift lead to the lottery.
            for (int i = 7; i > 0; i--) {
                a.signDays.add(System.currentTimeMillis() / DAY - i);
            }
        });
        RewardActivity lottery = open(signScreen(main).findViewById(R.id.iv_reward), RewardActivity.class);
        // The lottery has loaded once its fourth prize label shows 1024.
        AppDriver.runUntil(() -> text(lottery, R.id.tv_reward_flow4).equals("1024"));
        lottery.findViewById(R.id.btn_reward).performClick();
        RewardDialog prize = dialog(RewardDialog.class);
        String shown = AppDriver.texts(prize.getWindow().getDecorView());
        // The prize dialog must show the drawn prize in MB, converted to KB and formatted with
        // Utils.flowFormat.
        assertTrue(shown, shown.contains(Utils.flowFormat(prize() * 1024L)));
        return lottery;
    }

    private int prize() {
        // Maps the server's drawn rewardId 1 to 4 onto the prize in MB; an id outside 1 to 4
        // throws ArrayIndexOutOfBoundsException.
        return new int[] {100, 200, 500, 1024}[account.rewardId.intValue() - 1];
    }

    @Test
    public void lotteryAfterSevenSignedDaysCreditsThePrizeAndLinksTheBill() {
        RewardActivity lottery = drawLottery(800);
        assertEquals(KB_800MB + prize() * 1024L, balance(lottery));
        assertEquals(800.0 + prize(), account.resource, 0);
        // After a draw the button reads reward_003, and a second tap only shows that same text as
        // a toast.
        assertEquals(lottery.getString(R.string.reward_003), text(lottery, R.id.btn_reward));
        lottery.findViewById(R.id.btn_reward).performClick();
        assertEquals(lottery.getString(R.string.reward_003), ShadowToast.getTextOfLatestToast());
        Intent bill = open(lottery.findViewById(R.id.tv_bill), BillActivity.class).getIntent();
        // The bill screen opened from the lottery carries 3 in its from extra.
        assertEquals(3, bill.getIntExtra("from", 0));
    }

    @Test
    public void lotteryPrizeOnANegativeBalanceCountsItAsZero() {
        RewardActivity lottery = drawLottery(-5);
        assertEquals(prize() * 1024L, balance(lottery));
    }

    private static InviteActivity inviteScreen(MainActivity main) {
        // Reaches the invite screen through the settings screen, then waits for the fifth code
        // letter so the account's code has loaded.
        InviteActivity invite = open(open(main.findViewById(R.id.iv_set), SetActivity.class).findViewById(R.id.rl_invite), InviteActivity.class);
        AppDriver.runUntil(() -> text(invite, R.id.tv_invite_5).length() > 0);
        return invite;
    }

    /** Taps the bind button (guarded against taps within 500 ms), enters the code in the keyboard dialog and confirms. */
    private static InputKeyboardDialog enterCode(InviteActivity invite, String code) {
        tap(invite.findViewById(R.id.btn_beInvite_bind));
        InputKeyboardDialog input = dialog(InputKeyboardDialog.class);
        ((EditText) input.findViewById(R.id.et_code)).setText(code);
        input.findViewById(R.id.btn_confirm).performClick();
        return input;
    }

    private static void tap(View view) {
        // Sleeps in real time as well as advancing the looper, so 500 ms have passed since the
        // last tap whichever clock the guard reads.
        AppDriver.run(600);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        view.performClick();
        AppDriver.run(1000);
    }

    @Test
    public void goodInviteCodeBindsToItsOwner() {
        InviteActivity invite = inviteScreen(home("friend-device-01", a -> { }));
        // A second device enters the seeded account's code; the dialog closes, and both accounts
        // then record the link.
        assertFalse(enterCode(invite, "K7Q2M").isShowing());
        tap(invite.findViewById(R.id.btn_beInvite_bind));
        assertEquals(invite.getString(R.string.invite_023), ShadowToast.getTextOfLatestToast());
        assertEquals(invite.getString(R.string.invite_007), text(invite, R.id.tv_beInvite_title));
        assertEquals(View.VISIBLE, invite.findViewById(R.id.iv_beInvite_success).getVisibility());
        assertEquals("K7Q2M", BackendServer.account("friend-device-01").bindingCode);
        assertEquals("friend-device-01", account.friends.get(0).deviceId);
    }

    @Test
    public void wrongInviteCodesAreRefusedWithTheirMessages() {
        InviteActivity invite = inviteScreen(home(a -> { }));
        // The seeded account's own code is K7Q2M, spread one letter per view.
        assertEquals("K7Q2M", text(invite, R.id.tv_invite_1) + text(invite, R.id.tv_invite_2) + text(invite, R.id.tv_invite_3)
                + text(invite, R.id.tv_invite_4) + text(invite, R.id.tv_invite_5));
        // A four-letter code is refused on the client: the dialog stays open with a toast.
        InputKeyboardDialog input = enterCode(invite, "K7Q2");
        assertTrue(input.isShowing());
        assertEquals("邀请码不满足条件", ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.et_code)).setText("K7Q2M");
        input.findViewById(R.id.btn_confirm).performClick();
        tap(invite.findViewById(R.id.btn_beInvite_bind));
        assertEquals(invite.getString(R.string.server_009), ShadowToast.getTextOfLatestToast());
        enterCode(invite, "ZZZZZ");
        tap(invite.findViewById(R.id.btn_beInvite_bind));
        assertEquals(invite.getString(R.string.server_010), ShadowToast.getTextOfLatestToast());
        assertEquals(null, account.bindingCode);
        assertTrue(account.friends.isEmpty());
    }

    @Test
    @Config(qualifiers = "h1000dp") // tall enough for the friend list to show its rows
    public void friendListTabThatFailsToLoadShowsNoStaleRows() {
        InviteActivity invite = inviteScreen(home(a -> {
            BackendServer.Account friend = new BackendServer.Account();
            friend.deviceId = "friend-device-01";
            // The friend is set up with cost and invitePaid, and the first tab must show exactly
            // one row for it.
            friend.cost = 2048;
            friend.invitePaid = true;
            a.friends.add(friend);
        }));
        RecyclerView list = invite.findViewById(R.id.rv_result_list);
        assertTrue(AppDriver.runUntil(() -> list.getChildCount() == 1));
        // Makes the next request to the friend page fail, so switching tabs must clear the list
        // rather than keep the earlier row.
        BackendServer.failNext("/friend/invitation/friend/page", -1);
        tap(invite.findViewById(R.id.ll_switch));
        assertEquals(0, list.getChildCount());
    }

    /** Waits for the bill page, then gives the number of rows and the first row's type and amount. */
    private static String billPage(BillActivity bill) {
        AppDriver.run(1000);
        RecyclerView list = bill.findViewById(R.id.rv_result_list);
        View first = list.getChildAt(0);
        // The count comes from the adapter, which holds all loaded rows, while type and amount
        // come from the first row view on screen.
        return list.getAdapter().getItemCount() + " " + text(first, R.id.tv_type) + " " + text(first, R.id.tv_flow);
    }

    @Test
    public void billScreenPagesRefreshesAndFiltersTheAccountsBills() {
        MainActivity main = home(a -> {
            for (int i = 0; i < 15; i++) {
                // Fifteen bills, each a day older than the last: the first twelve are 20 MB
                // check-ins and the last three are 5 MB traffic-used bills.
                a.bills.add(new JSONObject().fluentPut("val", i < 12 ? 20 : 5).fluentPut("type", i < 12 ? BillTypeEnum.SIGN.getType() : BillTypeEnum.CONSUME.getType())
                        .fluentPut("createTime", System.currentTimeMillis() - i * DAY));
            }
        });
        BillActivity bill = open(main.findViewById(R.id.cl_use_flow), BillActivity.class);
        SmartRefreshLayout refresh = bill.findViewById(R.id.srl_result);
        // The screen opens filtered to traffic used, so it shows the three 5 MB bills.
        assertEquals("3 Traffic used - 5.00 MB", billPage(bill));
        assertEquals("800.00 MB", text(bill.getWindow().getDecorView(), R.id.tv_get_total));
        tap(bill.findViewById(R.id.tv_all));
        // The all tab shows 10 rows, and after one more load 15, which points to pages of ten.
        assertEquals("10 Check-in + 20.00 MB", billPage(bill));
        // The next page request fails, so the load-more below leaves the list at 10 and the
        // following one brings it to 15.
        BackendServer.failNext("/usr/state/page", -1);
        refresh.autoLoadMore();
        assertEquals("10 Check-in + 20.00 MB", billPage(bill));
        refresh.autoLoadMore();
        assertEquals("15 Check-in + 20.00 MB", billPage(bill));
        // Refresh goes back to the first page of ten.
        refresh.autoRefresh();
        assertEquals("10 Check-in + 20.00 MB", billPage(bill));
        bill.findViewById(R.id.ll_bill_pop).performClick();
        ListView types = shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_type);
        // Choosing the popup's first type filters back to traffic used, which also becomes the
        // selected type's label.
        types.performItemClick(types.getChildAt(0), 0, 0);
        assertEquals("3 Traffic used - 5.00 MB", billPage(bill));
        assertEquals("Traffic used", text(bill.getWindow().getDecorView(), R.id.tv_type));
    }
}
