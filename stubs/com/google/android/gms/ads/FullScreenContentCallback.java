// Stand-in for the Google Mobile Ads SDK (not available here): full-screen ad events. The
// stand-in's show() calls onAdShowedFullScreenContent and then onAdDismissedFullScreenContent.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
