// Stand-in for the Google Mobile Ads SDK (not available here): full-screen ad events. The
// stand-in's show() calls onAdShowedFullScreenContent and then onAdDismissedFullScreenContent.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenContentCallback {

    /** The stand-in's show of a full-screen ad: showed, then whileShown (may be null), then dismissed, on the main looper. */
    public static void show(FullScreenContentCallback callback, Runnable whileShown) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(callback::onAdShowedFullScreenContent);
        if (whileShown != null) {
            handler.post(whileShown);
        }
        handler.post(callback::onAdDismissedFullScreenContent);
    }

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
