// Stand-in for the Google Mobile Ads SDK (not available here): banner and native ad events;
// every method is a no-op the app may override. The stand-in reports only load results.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }
}
