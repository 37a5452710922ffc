// Stand-in for Firebase Cloud Messaging (not available here): a plain Service base class. No
// push service exists here, so nothing calls onMessageReceived or onNewToken except tests
// (service.onMessageReceived(new RemoteMessage(data))).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
