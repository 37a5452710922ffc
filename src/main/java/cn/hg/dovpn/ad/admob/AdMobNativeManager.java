/*
 * Requests native ads from AdMob and passes each loaded ad, or the load error, to the caller's
 * AdLoadCallback. Load, click, impression and close events are logged through DotSender. Requests
 * are gated by AdUtils.getCanLoadAd, except for the rewarded-dialog type, which bypasses the gate.
 * The manager holds only the activity and keeps no loaded ads, so whoever receives an ad must
 * destroy it, as WebActivity does.
 */
package cn.hg.dovpn.ad.admob;

import android.app.Activity;

import cn.hg.dovpn.util.AdUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.solrodor.common.enums.AdBehaviorEnum;
import com.solrodor.common.enums.AdFormatEnum;
import com.solrodor.common.enums.AdTypeEnum;
import com.solrodor.common.http.sender.DotSender;
import com.solrodor.common.util.LogUtils;

public class AdMobNativeManager {

    private Activity activity;

    public AdMobNativeManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * nums is how many ads are requested. The callback gets each NativeAd as Object, or the load
     * error. The manager keeps no reference, so the receiver must destroy each ad.
     */
    public void loadAd(int nums, AdTypeEnum adType, String adUnitId, AdLoadCallback adLoadCallback) {
        // When the gate is closed and the type is not REWARDED_DIALOG_AD, no request is sent and
        // neither callback method is invoked, so the caller gets no signal at all.
        boolean canLoad = AdUtils.getCanLoadAd(activity);
        if (canLoad || adType == AdTypeEnum.REWARDED_DIALOG_AD) {
            // Video ads start with sound on.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(false)
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            DotSender.dotAdNormal(activity, "loadAd", adType, AdFormatEnum.NATIVE, null);

            // The listeners below capture adType, so every event from this loader is reported
            // under the type passed to this call.
            AdLoader adLoader = new AdLoader.Builder(activity, adUnitId)
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            // This runs once per delivered ad, up to nums times for one request,
                            // and the caller's callback receives the ad before the load event is
                            // logged.
                            adLoadCallback.onAdLoaded(nativeAd);
                            DotSender.dotAdNormal(activity, "onNativeAdLoaded", adType, AdFormatEnum.NATIVE, null);
                        }
                    })
                    .withNativeAdOptions(adOptions)
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            DotSender.dotAdNormal(activity, "onAdFailedToLoad", adType, AdFormatEnum.NATIVE, null);
                            // The error is logged first and then forwarded unchanged to the
                            // caller.
                            adLoadCallback.onAdFailedToLoad(loadAdError);
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            DotSender.dotAdNormal(activity, "onAdClicked", adType, AdFormatEnum.NATIVE, null);
                            DotSender.dotAd(activity, adType, AdBehaviorEnum.CLICK, null, null);
                            // Stores the click time through AdUtils, as the banner and
                            // interstitial managers do.
                            AdUtils.setAdClickDate(activity);
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                            DotSender.dotAdNormal(activity, "onAdImpression", adType, AdFormatEnum.NATIVE, null);
                            DotSender.dotAd(activity, adType, AdBehaviorEnum.SHOW_SUCCESS, null, null);
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            DotSender.dotAdNormal(activity, "onAdClosed", adType, AdFormatEnum.NATIVE, null);
                        }
                    })
                    .build();

            // Asks for nums ads in a single request; WebActivity passes 1.
            adLoader.loadAds(new AdRequest.Builder().build(), nums);
        } else {
            // A rejected request is only logged locally, and nothing is sent through DotSender.
            LogUtils.logI("DO_VPN", "Limit advertising requests");
        }
    }

}
