/*
 * Posts a notification with fixed title and text that opens MainActivity when tapped. It has no
 * state beyond a constant id.
 */
package cn.hg.dovpn.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.hg.dovpn.R;
import cn.hg.dovpn.activity.MainActivity;

public class TimeNotification {

    /**
     * The id is fixed, so each call replaces the notification already shown instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 1;

   public static void createNotificationForNormal(Context context){
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, MainActivity.class);
        // Request code 0 and flags 0. Every call builds an equivalent PendingIntent for
        // MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.mipmap.icon_app_logo)
                .setContentTitle("My notification")
                .setContentText("Hello World!")
                .setContentIntent(pendingIntent)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }

}
