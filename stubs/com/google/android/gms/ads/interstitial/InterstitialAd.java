// Stand-in for the Google Mobile Ads SDK (not available here): interstitial ad. load() reports
// a plain ad (or a LoadAdError while MobileAds.failLoadsForTesting is set) on the main looper;
// show() then calls onAdShowedFullScreenContent and onAdDismissedFullScreenContent, in that
// order, on the main looper.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {

    private FullScreenContentCallback fullScreenContentCallback;

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
        AdLoadCallback.report(callback, new InterstitialAd());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    public void show(Activity activity) {
        FullScreenContentCallback.show(fullScreenContentCallback, null);
    }
}
