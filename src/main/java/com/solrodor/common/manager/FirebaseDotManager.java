package com.solrodor.common.manager;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs tracking events ("dots") through Firebase Analytics. Like DataCenter, every getInstance
 * call replaces the context the shared instance uses.
 */
public class FirebaseDotManager {
    private static FirebaseDotManager firebaseDotManager;

    private Context mContext;

    public static synchronized FirebaseDotManager getInstance(Context context) {
        if (firebaseDotManager == null) {
            firebaseDotManager = new FirebaseDotManager();
        }
        Context appContext = context.getApplicationContext();
        firebaseDotManager.mContext = appContext != null ? appContext : context;
        return firebaseDotManager;
    }

    public void dot(String eventName) {
        FirebaseAnalytics.getInstance(mContext).logEvent(eventName, new Bundle());
    }
}
