// Stand-in for the Google Mobile Ads SDK (not available here): a banner is an empty FrameLayout.
// loadAd reports onAdLoaded (or onAdFailedToLoad while MobileAds.failLoadsForTesting is set) on
// the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        boolean fail = MobileAds.failLoadsForTesting;
        AdListener listener = adListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) {
                listener.onAdFailedToLoad(new LoadAdError());
            } else {
                listener.onAdLoaded();
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
