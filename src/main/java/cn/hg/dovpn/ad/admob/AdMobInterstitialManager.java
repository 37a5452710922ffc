/*
 * Keeps at most one preloaded interstitial ad for an activity and shows it on request. loadAd
 * starts a request only when none is in flight and no fresh ad is held, and the load callback
 * stores the ad and its load time. An ad counts as available only while it is younger than a cache
 * time read from preferences; otherwise showAd does nothing. After the ad is shown, fails to show
 * or is dismissed, the reference is cleared, so the caller must call loadAd again to have another
 * ad ready. Each stage reports an event through DotSender, and showing or dismissing sets the
 * shared DataCenter showAd flag.
 */
package cn.hg.dovpn.ad.admob;

import android.app.Activity;

import cn.hg.dovpn.util.AdUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.solrodor.common.constant.DataCenter;
import com.solrodor.common.enums.AdBehaviorEnum;
import com.solrodor.common.enums.AdFormatEnum;
import com.solrodor.common.enums.AdTypeEnum;
import com.solrodor.common.http.sender.DotSender;
import com.solrodor.common.util.PreferencesUtils;

import java.util.Date;

public class AdMobInterstitialManager {

    private Activity activity;

    /**
     * Milliseconds since the epoch when the current ad loaded; the value is 0 until the first
     * load.
     */
    private long loadTime = 0;

    private InterstitialAd interstitialAd;

    /**
     * Set before the request and cleared in both load callbacks, so overlapping loadAd calls issue
     * only one request.
     */
    private boolean isLoading;

    public AdMobInterstitialManager(Activity activity) {
        this.activity = activity;
    }

    public void loadAd(String adUnitId) {
        // Do not load ad if there is an unused ad or one is already loading.
        if (isLoading) {
            return;
        } else if (isAdAvailable()) {
            return;
        }

        isLoading = true;
        AdRequest request = new AdRequest.Builder().build();

        DotSender.dotAdNormal(activity, "loadAd", AdTypeEnum.INTERSTITIAL, AdFormatEnum.INTERSTITIAL, null);

        InterstitialAd.load(
                activity,
                adUnitId,
                request,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The timestamp is taken on arrival, so freshness is measured from when
                        // the ad loaded, not from when it was requested.
                        loadTime = (new Date()).getTime();
                        DotSender.dotAdNormal(activity, "onAdLoaded", AdTypeEnum.INTERSTITIAL, AdFormatEnum.INTERSTITIAL, null);
                        AdMobInterstitialManager.this.interstitialAd = interstitialAd;
                        isLoading = false;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error.
                        isLoading = false;
                        DotSender.dotAdNormal(activity, "onAdFailedToLoad", AdTypeEnum.INTERSTITIAL, AdFormatEnum.INTERSTITIAL, null);
                    }
                });
    }

    /**
     * Check whether the loaded ad is still within the configured cache time (in seconds).
     */
    private boolean wasLoadTimeLessThanNHoursAgo() {
        // Age of the held ad in milliseconds.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerSecond = 1000;

        // The cache time is in seconds and defaults to 3600, which gives a limit of 3600 × 1000 =
        // 3,600,000 ms. An ad loaded 30 minutes ago (1,800,000 ms) is still fresh, while one
        // loaded 61 minutes ago is not. A stored 0 makes every ad stale.
        long interstitialAdCacheTime = PreferencesUtils.getInstance(activity).getLong("SP_KEY_INTERSTITIAL_AD_CACHE_TIME", 3600);

        return (dateDifference < (interstitialAdCacheTime * numMilliSecondsPerSecond));
    }

    private boolean isAdAvailable() {
        // A stale ad counts as absent, so loadAd will replace it and showAd will skip it.
        return interstitialAd != null && wasLoadTimeLessThanNHoursAgo();
    }


    public void showAd() {
        if (!isAdAvailable()) {
            return;
        }

        // The callback is attached before show so that every outcome of this display clears the
        // reference.
        interstitialAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Set the reference to null so isAdAvailable() returns false.
                        interstitialAd = null;
                        // Together with setShowAd(true) on show, this makes the flag mark the span
                        // from showing the ad to its dismissal.
                        DataCenter.getInstance(activity).setShowAd(false);

                        DotSender.dotAdNormal(activity, "onAdDismissedFullScreenContent", AdTypeEnum.INTERSTITIAL, AdFormatEnum.INTERSTITIAL, null);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Set the reference to null so isAdAvailable() returns false.
                        interstitialAd = null;

                        // The showAd flag is left unchanged here, since no ad appeared.
                        DotSender.dotAdNormal(activity, "onAdFailedToShowFullScreenContent", AdTypeEnum.INTERSTITIAL, AdFormatEnum.INTERSTITIAL, null);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        interstitialAd = null;
                        // The reference is cleared at show time rather than at dismissal, which
                        // lets loadAd fetch the next ad while this one is still on screen.
                        DataCenter.getInstance(activity).setShowAd(true);

                        DotSender.dotAd(activity, AdTypeEnum.INTERSTITIAL, AdBehaviorEnum.SHOW_SUCCESS, null, null);
                        DotSender.dotAdNormal(activity, "onAdShowedFullScreenContent", AdTypeEnum.INTERSTITIAL, AdFormatEnum.INTERSTITIAL, null);
                    }

                    @Override
                    public void onAdClicked() {
                        // Called when the ad is clicked.
                        DotSender.dotAdNormal(activity, "onAdClicked", AdTypeEnum.INTERSTITIAL, AdFormatEnum.INTERSTITIAL, null);
                        DotSender.dotAd(activity, AdTypeEnum.INTERSTITIAL, AdBehaviorEnum.CLICK, null, null);
                        // Records the click time through AdUtils, as the banner and native
                        // managers also do on a click.
                        AdUtils.setAdClickDate(activity);
                    }

                });
        interstitialAd.show(activity);
    }
}
