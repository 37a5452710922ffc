// Stand-in for the Google Mobile Ads SDK (not available here): no ad network is contacted.
// Every load succeeds with a plain ad object, posted to the main looper, unless a test sets
// failLoadsForTesting, which makes every load fail with onAdFailedToLoad(LoadAdError).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    /** Set only by tests: while true, every ad load (app open, interstitial, rewarded, banner, native) fails. */
    public static volatile boolean failLoadsForTesting;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
    }
}
