/*
 * Robolectric tests for push notifications, the sign-in reminder and the notification landing
 * screen. One test hands a data message to MyFirebaseMessagingService. Two fire SignUpdateReceiver
 * with intents taken from the alarms the home screen scheduled. One builds NotificationActivity
 * with no other activity and then after a SystemActivity. The helpers share no state: alarm reads
 * the alarm manager's shadow, listen records local broadcasts by action, and notifications reads
 * what the notification manager's shadow holds, while AppDriver runs the main looper between
 * steps.
 */
package cn.hg.dovpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.google.firebase.messaging.RemoteMessage;
import com.solrodor.common.util.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import cn.hg.dovpn.activity.NotificationActivity;
import cn.hg.dovpn.activity.SignActivity;
import cn.hg.dovpn.activity.StartActivity;
import cn.hg.dovpn.activity.SystemActivity;
import cn.hg.dovpn.receiver.SignUpdateReceiver;
import cn.hg.dovpn.service.MyFirebaseMessagingService;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest extends AppTestBase {

    @Test
    public void pushMessagePostsNotificationAndBroadcastsType() {
        // The listener must be registered before the message arrives, or the broadcast it records
        // would be missed.
        Map<String, Intent> heard = listen("RECEIVER_RETURN_NOTIFICATION");
        Map<String, String> data = new HashMap<>();
        data.put("title", "Gift");
        data.put("description", "100 MB for you");
        data.put("type", "2");
        // The service is built and created through Robolectric, so onCreate has run before
        // onMessageReceived is called directly.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        // Advances the looper by 100 ms so work posted by the service has finished before the
        // notification is read.
        AppDriver.run(100);
        Notification push = notifications().get(0);
        assertEquals("Gift", push.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("100 MB for you", push.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent saved in the notification's PendingIntent must target StartActivity.
        assertEquals(StartActivity.class.getName(), shadowOf(push.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("2", heard.get("RECEIVER_RETURN_NOTIFICATION").getStringExtra("type"));
    }

    @Test
    public void eveningAlarmRemindsToSign() {
        // Launching home first lets the home screen schedule the alarms that alarm() looks up;
        // without it alarm() throws an AssertionError.
        AppDriver.launchHome();
        new SignUpdateReceiver().onReceive(AppDriver.app(), alarm("sign_notification_alarm"));
        // runUntil returns false if the condition never held, so assertTrue turns a timeout into a
        // test failure.
        assertTrue(AppDriver.runUntil(() -> !notifications().isEmpty()));
        Notification reminder = notifications().get(0);
        assertEquals("sign_id_01", reminder.getChannelId());
        assertEquals(AppDriver.app().getString(R.string.notification_002), reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(NotificationActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void signReceiverForwardsListAndSkipsReminderOnceSigned() {
        // Lets the shadow alarm manager report that exact alarms may be scheduled, ahead of the
        // receiver setting a new sign alarm.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        AppDriver.launchHome();
        Map<String, Intent> heard = listen("RECEIVER_USER_SIGN", "RECEIVER_SET_SIGN_ALARM");
        Context app = AppDriver.app();
        new SignUpdateReceiver().onReceive(app, alarm("sign_list"));
        assertTrue(AppDriver.runUntil(() -> heard.containsKey("RECEIVER_USER_SIGN")));
        // The forwarded JSON payload must carry exactly seven sign-list entries.
        assertEquals(7, JSON.parseObject(heard.get("RECEIVER_USER_SIGN").getStringExtra("jsonData")).getJSONArray("signList").size());

        // Marks today signed on the fake server for the account whose token is stored in
        // preferences; the day number is millis divided by 86,400,000, so 172,800,000 ms is day 2.
        BackendServer.account(PreferencesUtils.getInstance(app).getString("SP_KEY_USER_TOKEN")).signDays.add(System.currentTimeMillis() / 86400000L);
        new SignUpdateReceiver().onReceive(app, alarm("sign_notification_alarm"));
        assertTrue(AppDriver.runUntil(() -> heard.containsKey("RECEIVER_SET_SIGN_ALARM")));
        // The extra 2 s gives the receiver time to post a reminder, so the empty list shows none
        // is posted once today is signed.
        AppDriver.run(2000);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void notificationLandingStartsAppOrOpensSignIn() {
        // With no other activity created, the landing screen must start StartActivity and finish
        // itself.
        NotificationActivity cold = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        Intent launch = shadowOf(cold).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(cold.isFinishing());

        // With a SystemActivity created first, the same landing screen instead opens SignActivity
        // with a true from extra.
        Robolectric.buildActivity(SystemActivity.class).setup();
        NotificationActivity warm = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        Intent sign = shadowOf(warm).getNextStartedActivity();
        assertEquals(SignActivity.class.getName(), sign.getComponent().getClassName());
        assertTrue(sign.getBooleanExtra("from", false));
        assertTrue(warm.isFinishing());
    }

    /** The intent of the alarm the home screen scheduled for this action. */
    private static Intent alarm(String action) {
        // Walks every scheduled alarm and returns the saved intent of the first whose action
        // matches.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) AppDriver.app().getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent it = shadowOf(a.operation).getSavedIntent();
            if (action.equals(it.getAction())) {
                return it;
            }
        }
        throw new AssertionError("no alarm for " + action);
    }

    private static Map<String, Intent> listen(String... actions) {
        // The receiver keeps the last intent per action, so a repeated broadcast of one action
        // overwrites the earlier one.
        Map<String, Intent> heard = new HashMap<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(AppDriver.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.put(intent.getAction(), intent);
            }
        }, filter);
        return heard;
    }

    private static List<Notification> notifications() {
        // Returns all notifications the shadow has recorded; the tests read index 0 as the one
        // just posted.
        return shadowOf((NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
