/*
 * Posts the app's three kinds of system notification: remaining-traffic warnings, sign reminders
 * and push-message notifications. updateNotificationFlow and noticeNotification share a tier
 * marker stored in DataCenter. The first sets the marker from the current resource balance; the
 * second posts a warning when the balance has fallen below the marker's tier, then lowers the
 * marker. Each sender builds its own PendingIntent and channel, and all three post under
 * notification id 1, so a newer notification replaces whatever is showing.
 */
package cn.hg.dovpn.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import cn.hg.dovpn.R;
import cn.hg.dovpn.activity.MainActivity;
import cn.hg.dovpn.activity.NotificationActivity;

import com.solrodor.common.constant.DataCenter;
import com.solrodor.common.util.PreferencesUtils;

public class NotificationUtils {


    /**
     * Sets the marker to the tier holding the current balance. Up to 10240 gives 0, up to 51200
     * gives 10, up to 102400 gives 50, and anything above gives 100. Each non-zero label times
     * 1024 is its tier's lower bound; for example, a balance of 60000 gives 50.
     */
    public static void updateNotificationFlow(Context context) {
        if (DataCenter.getInstance(context).getResourceFlows() <= 10240) {
            DataCenter.getInstance(context).setCurrentNotificationFlow(0);
        } else if (DataCenter.getInstance(context).getResourceFlows() <= 51200) {
            DataCenter.getInstance(context).setCurrentNotificationFlow(10);
        } else if (DataCenter.getInstance(context).getResourceFlows() <= 102400) {
            DataCenter.getInstance(context).setCurrentNotificationFlow(50);
        } else {
            DataCenter.getInstance(context).setCurrentNotificationFlow(100);
        }
    }

    public static void noticeNotification(Activity context) {
        // A balance of zero or below posts "0" on every call and leaves the marker alone.
        if (DataCenter.getInstance(context).getResourceFlows() > 0) {
            // Each branch fires only when the marker still names the tier just above. If the
            // marker is 50 and the balance drops to 40000, "50" is posted and the marker falls to
            // 10, so the next call in that tier posts nothing.
            if (DataCenter.getInstance(context).getResourceFlows() <= 10240) {
                if (DataCenter.getInstance(context).getCurrentNotificationFlow() == 10) {
                    showNotification(context, DataCenter.getInstance(context).getCurrentNotificationFlow() + "");
                    DataCenter.getInstance(context).setCurrentNotificationFlow(0);
                }
            } else if (DataCenter.getInstance(context).getResourceFlows() <= 51200) {
                if (DataCenter.getInstance(context).getCurrentNotificationFlow() == 50) {
                    showNotification(context, DataCenter.getInstance(context).getCurrentNotificationFlow() + "");
                    DataCenter.getInstance(context).setCurrentNotificationFlow(10);
                }
            } else if (DataCenter.getInstance(context).getResourceFlows() <= 102400) {
                // In this tier the warning fires only from marker 100. A balance above 102400
                // matches no branch, so nothing is posted and the marker is kept.
                if (DataCenter.getInstance(context).getCurrentNotificationFlow() == 100) {
                    showNotification(context, DataCenter.getInstance(context).getCurrentNotificationFlow() + "");
                    DataCenter.getInstance(context).setCurrentNotificationFlow(50);
                }
            }
        } else {
            showNotification(context, "0");
        }
    }


    private static void showNotification(Activity context, String leftFlows) {
        // Posts only while MainActivity reports the app as not in the foreground and the flow
        // opt-out flag is unset. Otherwise nothing appears, though noticeNotification still lowers
        // the marker afterwards.
        if (!MainActivity.isAppForeground && !PreferencesUtils.getInstance(context).getBoolean("SP_KEY_FLOW_NOT_NOTIFICATION")) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Tapping opens MainActivity. Request code 0 keeps this PendingIntent apart from the
            // sign reminder's code 1.
            Intent intent = new Intent(context, MainActivity.class);
            PendingIntent pendingIntent;
            // Android 12 设置 PendingIntent 的可变性标志
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            }else {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            NotificationCompat.Builder mNotification;
            // 适配 Android 8.0，创建通知渠道
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel that already exists keeps the user's settings for it, so
                // repeating this on every post does no harm.
                NotificationChannel notificationChannel = new NotificationChannel("my_channel_id_01", "Notifications", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // 构建通知对象
            mNotification = new NotificationCompat.Builder(context, "my_channel_id_01");
            // One PendingIntent serves both the full-screen intent and the tap action, so both
            // open MainActivity.
            mNotification.setFullScreenIntent(pendingIntent, true);
            mNotification.setDefaults(NotificationCompat.DEFAULT_ALL);  //提醒设置为默认
            mNotification.setPriority(NotificationCompat.PRIORITY_HIGH);//设置优先级
            mNotification.setContentIntent(pendingIntent);
            mNotification.setAutoCancel(true);

            mNotification.setTicker("悬浮");
            // 设置通知 消息 大图标
            mNotification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_logo_yuan));
            // 设置通知 小图标
            mNotification.setSmallIcon(R.mipmap.icon_logo_small);
            // 设置通知内容
            mNotification.setContentText(context.getResources().getString(R.string.notification_001, leftFlows + "M"));

            // 锁屏
            mNotification.setCategory(NotificationCompat.CATEGORY_MESSAGE);
            // VISIBILITY_PRIVATE hides the content text on a secure lock screen.
            mNotification.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
            // 构建通知实例
            Notification notification = mNotification.build();
            // Id 1 is shared with the other two senders, so this replaces any sign or push
            // notification still showing.
            notificationManager.notify(1, notification);
        }
    }


    public static void sendSignNotification(Context context, String text) {
        // Skipped entirely when the sign opt-out flag is set. Unlike showNotification, it posts
        // whether or not the app is in the foreground.
        if (!PreferencesUtils.getInstance(context).getBoolean("SP_KEY_SIGN_NOT_NOTIFICATION")) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Tapping opens NotificationActivity through request code 1, separate from the flow
            // warning's code 0.
            Intent intent = new Intent(context, NotificationActivity.class);
            PendingIntent pendingIntent;
            // Android 12 设置 PendingIntent 的可变性标志
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_IMMUTABLE);
            }else {
                pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            NotificationCompat.Builder mNotification;
            // 适配 Android 8.0，创建通知渠道
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A separate channel id, so sign reminders can be configured apart from flow
                // warnings.
                NotificationChannel notificationChannel = new NotificationChannel("sign_id_01", "Notifications", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // 构建通知对象
            mNotification = new NotificationCompat.Builder(context, "sign_id_01");

            mNotification.setFullScreenIntent(pendingIntent, true);
            mNotification.setDefaults(NotificationCompat.DEFAULT_ALL);  //提醒设置为默认
            mNotification.setPriority(NotificationCompat.PRIORITY_HIGH);//设置优先级
            mNotification.setContentIntent(pendingIntent);
            mNotification.setAutoCancel(true);
            // 设置通知 消息 大图标
            mNotification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_logo_yuan));
            // 设置通知 小图标
            mNotification.setSmallIcon(R.mipmap.icon_logo_small);
            // 设置通知内容
            mNotification.setContentText(text);
            // 锁屏
            mNotification.setCategory(NotificationCompat.CATEGORY_MESSAGE);
            mNotification.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
            // 构建通知实例
            Notification notification = mNotification.build();
            // Same id 1 as the other senders, so a newer notification of any kind replaces this
            // one.
            notificationManager.notify(1, notification);
        }
    }

    public static void sendReturnNotification(Context context, String title, String description) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The launcher intent for this package. NEW_TASK lets it start from a non-activity context
        // such as the messaging service.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent contentIntent;
        // Android 12 设置 PendingIntent 的可变性标志
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            // The request code is a random value from 1 to 5, taken from Utils.random.
            contentIntent = PendingIntent.getActivity(context, Utils.random(5), intent, PendingIntent.FLAG_IMMUTABLE);
        }else {
            contentIntent = PendingIntent.getActivity(context, Utils.random(5), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationCompat.Builder mNotification;
        // 适配 Android 8.0，创建通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Uses its own channel id, distinct from the flow and sign channels.
            NotificationChannel notificationChannel = new NotificationChannel("return_id_01", "Notifications", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // 构建通知对象
        mNotification = new NotificationCompat.Builder(context, "return_id_01");

        mNotification.setFullScreenIntent(contentIntent, true);
        mNotification.setDefaults(NotificationCompat.DEFAULT_ALL);  //提醒设置为默认
        mNotification.setPriority(NotificationCompat.PRIORITY_HIGH);
        mNotification.setContentIntent(contentIntent);
        mNotification.setAutoCancel(true);
        // 设置通知 消息 大图标
        mNotification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_logo_yuan));
        // 设置通知 小图标
        mNotification.setSmallIcon(R.mipmap.icon_logo_small);
        // 设置通知内容
        mNotification.setContentText(description);
        // 标题
        mNotification.setContentTitle(title);

        // 锁屏
        mNotification.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        mNotification.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        // 构建通知实例
        Notification notification = mNotification.build();
        // Also posts under id 1. Unlike the other two senders, it has no foreground or opt-out
        // check.
        notificationManager.notify(1, notification);
    }

}
