// Stand-in for the Google Mobile Ads SDK (not available here): loads native ads. loadAds hands
// maxAds plain NativeAd objects to the OnNativeAdLoadedListener (or reports
// AdListener.onAdFailedToLoad once while MobileAds.failLoadsForTesting is set), on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

/**
 * Ignores the ad unit id, request and native options in this stub, and loadAds always delivers
 * exactly maxAds ads unless failing, unlike the Google Mobile Ads SDK, which fetches ads and may
 * return fewer.
 */
public class AdLoader {

    private final NativeAd.OnNativeAdLoadedListener onNativeAdLoadedListener;
    private final AdListener adListener;

    private AdLoader(NativeAd.OnNativeAdLoadedListener onNativeAdLoadedListener, AdListener adListener) {
        this.onNativeAdLoadedListener = onNativeAdLoadedListener;
        this.adListener = adListener;
    }

    public void loadAds(AdRequest adRequest, int maxAds) {
        boolean fail = MobileAds.failLoadsForTesting;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) {
                adListener.onAdFailedToLoad(new LoadAdError());
            } else {
                for (int i = 0; i < maxAds; i++) {
                    onNativeAdLoadedListener.onNativeAdLoaded(new NativeAd());
                }
            }
        });
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener onNativeAdLoadedListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener onNativeAdLoadedListener) {
            this.onNativeAdLoadedListener = onNativeAdLoadedListener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions nativeAdOptions) {
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(onNativeAdLoadedListener, adListener);
        }
    }
}
