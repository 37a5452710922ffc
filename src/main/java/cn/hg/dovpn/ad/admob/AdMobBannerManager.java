package cn.hg.dovpn.ad.admob;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

import cn.hg.dovpn.util.AdUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.solrodor.common.enums.AdBehaviorEnum;
import com.solrodor.common.enums.AdFormatEnum;
import com.solrodor.common.enums.AdTypeEnum;
import com.solrodor.common.http.sender.DotSender;

/**
 * Builds anchored adaptive banners, reports their events through DotSender and records whether the
 * last load succeeded.
 */
public class AdMobBannerManager {

    private Activity activity;

    // admob广告是否加载成功
    private boolean isLoadSuccess;

    /**
     * One listener is shared by every AdView from loadBanner, so isLoadSuccess reflects whichever
     * banner reported last.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClicked() {
            // Code to be executed when the user clicks on an ad.
            super.onAdClicked();
            DotSender.dotAd(activity, AdTypeEnum.BANNER, AdBehaviorEnum.CLICK, null, null);
            DotSender.dotAdNormal(activity, "onAdClicked", AdTypeEnum.BANNER, AdFormatEnum.BANNER, null);
            // Records the click time through AdUtils.
            AdUtils.setAdClickDate(activity);
        }

        @Override
        public void onAdClosed() {
            // Code to be executed when the user is about to return
            // to the app after tapping on an ad.
            super.onAdClosed();
            DotSender.dotAdNormal(activity, "onAdClosed", AdTypeEnum.BANNER, AdFormatEnum.BANNER, null);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            // Code to be executed when an ad request fails.
            super.onAdFailedToLoad(adError);
            DotSender.dotAdNormal(activity, "onAdFailedToLoad", AdTypeEnum.BANNER, AdFormatEnum.BANNER, null);
            isLoadSuccess = false;
        }

        @Override
        public void onAdImpression() {
            // Code to be executed when an impression is recorded
            // for an ad.
            super.onAdImpression();
            DotSender.dotAdNormal(activity, "onAdImpression", AdTypeEnum.BANNER, AdFormatEnum.BANNER, null);
            DotSender.dotAd(activity, AdTypeEnum.BANNER, AdBehaviorEnum.SHOW_SUCCESS, null, null);
        }

        @Override
        public void onAdLoaded() {
            // Code to be executed when an ad finishes loading.
            super.onAdLoaded();
            DotSender.dotAdNormal(activity, "onAdLoaded", AdTypeEnum.BANNER, AdFormatEnum.BANNER, null);
            isLoadSuccess = true;
        }

    };

    public AdMobBannerManager(Activity activity) {
        this.activity = activity;
    }

    public boolean isLoadSuccess() {
        return isLoadSuccess;
    }

    public void setLoadSuccess(boolean loadSuccess) {
        isLoadSuccess = loadSuccess;
    }

    /**
     * The returned view is not attached to any layout. The caller must add it, and loading is
     * already under way.
     */
    public AdView loadBanner(String id) {
        AdView mAdView = new AdView(activity);
        mAdView.setAdUnitId(id);
        mAdView.setAdSize(getAdSize());
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.setAdListener(adListener);

        DotSender.dotAdNormal(activity, "loadAd", AdTypeEnum.BANNER, AdFormatEnum.BANNER, null);
        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);
        return mAdView;
    }

    /**
     * Uses the full default display width, with no insets subtracted.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The adaptive size API takes dp. For example, 1080 px at density 2.75 is 392.7, truncated
        // to 392.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

}
