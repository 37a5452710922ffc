// Stand-in for the Google Mobile Ads SDK (not available here): load result callback; both
// methods are no-ops the app may override. report() is the stand-in's one load of a full-screen
// ad: the ad, or a LoadAdError while MobileAds.failLoadsForTesting is set, on the main looper.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class AdLoadCallback<AdT> {

    public static <AdT> void report(AdLoadCallback<AdT> callback, AdT ad) {
        boolean fail = MobileAds.failLoadsForTesting;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) {
                callback.onAdFailedToLoad(new LoadAdError());
            } else {
                callback.onAdLoaded(ad);
            }
        });
    }

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
