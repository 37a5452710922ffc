/*
 * Drives the settings screens through Robolectric: the version check and update prompt, the
 * notification switches and low-traffic warning, the per-app list, the help and privacy web pages,
 * and a smoke launch of every declared activity. Tests that need backend data call AppDriver.boot
 * first and use the in-process BackendServer; the served version is changed with
 * BackendServer.setVersion and restored in a finally block so later tests again see 2.4.7. A
 * screen started by a click is taken from AppDriver.nextStarted and then built from that intent,
 * so the helpers click first and build second. Notifications are read back from the shadow
 * NotificationManager.
 */
package cn.hg.dovpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.solrodor.common.constant.DataCenter;
import com.solrodor.common.util.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;
import cn.hg.dovpn.activity.AppListActivity;
import cn.hg.dovpn.activity.MainActivity;
import cn.hg.dovpn.activity.SetActivity;
import cn.hg.dovpn.activity.StartActivity;
import cn.hg.dovpn.activity.SystemActivity;
import cn.hg.dovpn.activity.UpdateActivity;
import cn.hg.dovpn.activity.WebActivity;
import cn.hg.dovpn.activity.WebPrivacyActivity;
import cn.hg.dovpn.util.NotificationUtils;
import cn.hg.dovpn.view.ConfirmDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    @Before
    public void ownIcon() {
        // Gives the app's own package an icon drawable, so code that loads it through the package
        // manager gets a drawable.
        shadowOf(AppDriver.app().getPackageManager()).setApplicationIcon("cn.hg.dovpn", new ColorDrawable());
    }

    @Test
    public void settingsShowVersionAndOfferNewerOne() {
        AppDriver.boot();
        SetActivity same = Robolectric.buildActivity(SetActivity.class).setup().get();
        // The version shown equals the one the backend serves by default, and the id row is "ID:"
        // followed by exactly eight characters.
        assertEquals("2.4.7", text(same, R.id.tv_version));
        assertTrue(text(same, R.id.tv_id).matches("ID:.{8}"));
        // performClick returns true when a listener ran, so each poll of runUntil clicks again
        // until the check finishes and a toast appears.
        assertTrue(AppDriver.runUntil(() -> same.findViewById(R.id.rl_version).performClick() && ShadowToast.shownToastCount() > 0));
        // With no newer version, the toast is set_008 and the red point stays hidden.
        assertEquals(same.getString(R.string.set_008), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, same.findViewById(R.id.iv_point).getVisibility());

        // Serves a newer, forced version; a fresh SetActivity must fetch it and show the red
        // point.
        BackendServer.setVersion("2.5.0", true);
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        try {
            assertTrue(AppDriver.runUntil(() -> set.findViewById(R.id.iv_point).getVisibility() == View.VISIBLE));
        } finally {
            // Restored even if the wait fails, so later tests are not offered the update.
            BackendServer.setVersion("2.4.7", false);
        }
        // The click now starts UpdateActivity carrying the version, the forced flag and the
        // content text served by the backend.
        set.findViewById(R.id.rl_version).performClick();
        Intent update = AppDriver.nextStarted(UpdateActivity.class);
        assertEquals("2.5.0", update.getStringExtra("version"));
        assertTrue(update.getBooleanExtra("isForced", false));
        assertEquals("Faster connections and fixes.", update.getStringExtra("content"));
    }

    @Test
    public void updatePromptOpensStoreOrCloses() {
        // A non-forced prompt: the dialog shows the version and content extras passed in by
        // update.
        UpdateActivity later = update(false);
        Dialog prompt = ShadowDialog.getLatestDialog();
        String shown = AppDriver.texts(prompt.getWindow().getDecorView());
        assertTrue(shown, shown.contains("2.5.0") && shown.contains("Fixes."));
        // Confirm opens the store app's details page for this package and leaves the activity
        // running; cancel then finishes it.
        prompt.findViewById(R.id.btn_confirm).performClick();
        Intent store = shadowOf(later).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=cn.hg.dovpn", store.getDataString());
        assertFalse(later.isFinishing());
        prompt.findViewById(R.id.btn_cancel).performClick();
        assertTrue(later.isFinishing());

        // In a forced prompt, the cancel button is labelled update_dialog_004 and also finishes
        // the activity.
        UpdateActivity forced = update(true);
        TextView exit = ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel);
        assertEquals(forced.getString(R.string.update_dialog_004), exit.getText().toString());
        exit.performClick();
        assertTrue(forced.isFinishing());
    }

    @Test
    public void switchesStoreChoiceAndSilenceReminders() {
        SystemActivity system = Robolectric.buildActivity(SystemActivity.class).setup().get();
        CheckBox flow = system.findViewById(R.id.cb_flow_notify);
        CheckBox sign = system.findViewById(R.id.cb_sign_notify);
        // Both switches start checked; clicking them stores true under the NOT_NOTIFICATION keys,
        // so a stored true means the reminder is silenced.
        assertTrue(flow.isChecked() && sign.isChecked());
        flow.performClick();
        sign.performClick();
        PreferencesUtils prefs = PreferencesUtils.getInstance(system);
        assertTrue(prefs.getBoolean("SP_KEY_FLOW_NOT_NOTIFICATION") && prefs.getBoolean("SP_KEY_SIGN_NOT_NOTIFICATION"));

        // With both flags set, neither the low-traffic warning nor the sign reminder posts any
        // notification.
        lowTraffic(system);
        NotificationUtils.sendSignNotification(system, "sign");
        assertTrue(notifications().isEmpty());
        system.findViewById(R.id.iv_back).performClick();
        assertTrue(system.isFinishing());
    }

    @Test
    public void lowTrafficWarnsOncePerBand() {
        // A plain Activity is enough as the context for the notification calls.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        lowTraffic(home);
        Notification warning = notifications().get(0);
        // The warning text is notification_001 filled with "50M", and tapping it opens
        // MainActivity.
        assertEquals(home.getString(R.string.notification_001, "50M"), warning.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(warning.contentIntent).getSavedIntent().getComponent().getClassName());
        // Once the first warning is cleared, calling noticeNotification again at the same 40 MB
        // balance posts nothing, so each band warns once.
        manager().cancelAll();
        NotificationUtils.noticeNotification(home);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void appListStoresUncheckedApp() throws Exception {
        // Adds a launcher activity for another package with an icon, so it is the only app the
        // list can show.
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
        ShadowPackageManager pm = shadowOf(AppDriver.app().getPackageManager());
        pm.addActivityIfNotPresent(notes);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(notes, launcher);
        pm.setApplicationIcon("com.example.notes", new ColorDrawable());

        AppListActivity apps = Robolectric.buildActivity(AppListActivity.class).setup().get();
        String label = apps.getString(R.string.filter_002);
        // The header counts checked apps; the single listed app starts checked, giving label plus
        // "(1)".
        assertTrue(AppDriver.runUntil(() -> text(apps, R.id.tv_checked_app).equals(label + "(1)")));
        ListView list = apps.findViewById(R.id.lv_app);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("com.example.notes", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(((CheckBox) row.findViewById(R.id.cb_check)).isChecked());
        // Clicking the row unchecks it and stores the package names of unchecked apps as a JSON
        // array, and the header count drops to 0.
        list.performItemClick(row, 0, 0);
        assertEquals("[\"com.example.notes\"]", PreferencesUtils.getInstance(apps).getString("SP_KEY_APP_SHUNT"));
        assertEquals(label + "(0)", text(apps, R.id.tv_checked_app));
    }

    @Test
    public void helpPageLoadsItsUrlWithAd() {
        WebActivity web = openFromSettings(R.id.rl_description, WebActivity.class);
        // The help URL carries a fixed v=2.2.0 and the device language, and an ad view must be
        // added to fl_ad.
        assertEquals("https://www.vpnapp.example/FAQ?v=2.2.0&lang=" + Locale.getDefault().getLanguage(), loaded(web));
        assertTrue(AppDriver.runUntil(() -> ((ViewGroup) web.findViewById(R.id.fl_ad)).getChildCount() > 0));
        pageFinishedClosesTheLoadingDialog(web);
    }

    @Test
    public void privacyPageLoadsItsUrl() {
        WebPrivacyActivity privacy = openFromSettings(R.id.rl_privacy, WebPrivacyActivity.class);
        // The privacy page uses the same query shape as help but shows no ad.
        assertEquals("https://www.vpnapp.example/agreement/VPN?v=2.2.0&lang=" + Locale.getDefault().getLanguage(), loaded(privacy));
        pageFinishedClosesTheLoadingDialog(privacy);
    }

    @Test
    public void everyScreenOpensAndConfirmDialogInflates() throws Exception {
        // launchHome opens StartActivity and MainActivity first, so the loop skips both.
        MainActivity main = AppDriver.launchHome();
        Context app = AppDriver.app();
        StringBuilder failed = new StringBuilder();
        List<ActivityController<? extends Activity>> opened = new ArrayList<>();
        // Walks every activity declared for the package, building each from a plain intent.
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            if (type == StartActivity.class || type == MainActivity.class) {
                continue; // launchHome opened both from their intents
            }
            try {
                opened.add(Robolectric.buildActivity(type, new Intent(app, type)).setup());
            } catch (Throwable e) {
                // Failures are collected instead of thrown, so one broken screen does not hide the
                // others, and the final assertion lists them all.
                failed.append(info.name).append(": ").append(e).append('\n');
            }
        }
        // Lets the opened screens' async work run for three seconds before their lifecycles are
        // ended.
        AppDriver.run(3000);
        for (ActivityController<? extends Activity> screen : opened) {
            screen.pause().stop().destroy();
        }
        assertEquals("", failed.toString());

        ConfirmDialog dialog = new ConfirmDialog(main, R.style.ConfirmDialog);
        boolean[] confirmed = {false};
        dialog.setTitle("Title");
        dialog.setMessage("Message");
        dialog.setConfirmOnclickListener("Yes", () -> confirmed[0] = true);
        // With a null cancel listener the button still shows its text.
        dialog.setCancelOnclickListener("No", null);
        dialog.show();
        // The dialog text in view order is title, message, cancel label, then confirm label.
        assertEquals("Title\nMessage\nNo\nYes\n", AppDriver.texts(dialog.getWindow().getDecorView()));
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertTrue(confirmed[0]);
    }

    /**
     * Builds an UpdateActivity for version 2.5.0 with content "Fixes." and the given forced flag;
     * setup shows its prompt dialog.
     */
    private static UpdateActivity update(boolean forced) {
        Intent it = new Intent(AppDriver.app(), UpdateActivity.class).putExtra("version", "2.5.0")
                .putExtra("isForced", forced).putExtra("content", "Fixes.");
        return Robolectric.buildActivity(UpdateActivity.class, it).setup().get();
    }

    /**
     * Boots the backend, clicks row on a fresh SetActivity, then builds the target screen from the
     * intent that click started.
     */
    private static <T extends Activity> T openFromSettings(int row, Class<T> type) {
        AppDriver.boot();
        Robolectric.buildActivity(SetActivity.class).setup().get().findViewById(row).performClick();
        return Robolectric.buildActivity(type, AppDriver.nextStarted(type)).setup().get();
    }

    /**
     * The URL last passed to the page's WebView.
     */
    private static String loaded(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** A WebView before API 23 reports the loaded page only through onPageFinished. */
    private static void pageFinishedClosesTheLoadingDialog(Activity web) {
        // Taken before onPageFinished is called by hand; the loading dialog must be hidden
        // afterwards.
        Dialog loading = ShadowDialog.getLatestDialog();
        WebView page = web.findViewById(R.id.webview);
        shadowOf(page).getWebViewClient().onPageFinished(page, loaded(web));
        assertFalse(loading.isShowing());
    }

    /** The balance drops from the 100 MB band (60 MB) into the 50 MB band (40 MB) with the app in the background. */
    private static void lowTraffic(Activity activity) {
        MainActivity.isAppForeground = false;
        // Flows are given in KB: 60 * 1024 is 60 MB, recorded as the current band by
        // updateNotificationFlow, before 40 * 1024 (40 MB) drops into the lower band.
        DataCenter.getInstance(activity).setResourceFlows(60 * 1024);
        NotificationUtils.updateNotificationFlow(activity);
        DataCenter.getInstance(activity).setResourceFlows(40 * 1024);
        NotificationUtils.noticeNotification(activity);
    }

    private static NotificationManager manager() {
        return (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Every notification posted so far and not cancelled.
     */
    private static List<Notification> notifications() {
        return shadowOf(manager()).getAllNotifications();
    }

    /**
     * Text of the TextView with that id; any other view type throws ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
