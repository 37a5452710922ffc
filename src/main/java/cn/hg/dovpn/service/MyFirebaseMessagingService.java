/*
 * Receives push messages from Firebase Cloud Messaging. A message with a data payload becomes a
 * system notification built from its "title" and "description" entries. Its "type" entry is
 * relayed in a "RECEIVER_RETURN_NOTIFICATION" local broadcast. Messages without data entries are
 * only logged, and new registration tokens are only logged.
 */
package cn.hg.dovpn.service;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.hg.dovpn.util.NotificationUtils;

import com.alibaba.fastjson.JSON;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solrodor.common.util.LogUtils;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtils.logT("==remoteMessage===="+ JSON.toJSONString(remoteMessage));

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            // A missing key yields null from the map, and that null is passed straight on as the
            // title or text.
            NotificationUtils.sendReturnNotification(getApplicationContext(), data.get("title"), data.get("description"));

            Intent intent = new Intent("RECEIVER_RETURN_NOTIFICATION");
            intent.putExtra("type", data.get("type"));
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        }

    }

    @Override
    public void onNewToken(String token) {
        LogUtils.logT(TAG + "onNewToken：：：");
    }

}
