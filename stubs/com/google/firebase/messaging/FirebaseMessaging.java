// Stand-in for Firebase Cloud Messaging (not available here): getToken() completes with a
// random token made once per install and kept in the app's own preferences file
// "firebase_messaging_standin". getInstance() takes no Context, so the Application is obtained
// from the framework's android.app.ActivityThread.currentApplication() (by reflection, as it is
// not public API); if that fails the task completes unsuccessfully with the exception.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            SharedPreferences prefs = context.getSharedPreferences("firebase_messaging_standin", Context.MODE_PRIVATE);
            String token = prefs.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs.edit().putString("token", token).apply();
            }
            source.setResult(token);
        } catch (Exception e) {
            source.setException(e);
        }
        return source.getTask();
    }
}
